/*
 * Forwards a debug port and stops that forwarding; the port manager keeps a forwarder only when
 * canStopPortForwarding returns true.
 */
package com.adobe.flexide.launching.multiplatform;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IMultiplatformPortForwarder {

	boolean canStopPortForwarding();

	void forwardPort(IProgressMonitor monitor) throws CoreException;

	void stopForwardPort() throws CoreException;

}
