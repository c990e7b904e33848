/*
 * One-method contract for starting an application on a given device, named by its application
 * identifier rather than by a package path.
 */
package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Starts an installed application on a device.
 */
public interface IMultiPlatformLauncher
{
	/**
	 * Failure is reported by throwing CoreException.
	 */
	void launch(IMultiPlatformActionScriptProject project, String appID, IDevice device, IProgressMonitor monitor)
			throws CoreException;
}
