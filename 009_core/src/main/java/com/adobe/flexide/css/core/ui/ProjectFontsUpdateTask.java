/*
 * Wraps one resource change event in a Runnable whose run passes that event's delta to
 * ProjectFontsManager.updateFromDelta, logging any CoreException rather than propagating it.
 */
package com.adobe.flexide.css.core.ui;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.CoreException;

final class ProjectFontsUpdateTask implements Runnable {

	final ProjectFontsManager.ProjectFontsListener listener;
	private final IResourceChangeEvent event;

	ProjectFontsUpdateTask( ProjectFontsManager.ProjectFontsListener listener, IResourceChangeEvent event)
	{
		this.listener = listener;
		this.event = event;
	}
	
	public void run() {
		try {
			ProjectFontsManager.updateFromDelta(event.getDelta());
		} catch (CoreException e) {
			// The exception stops here, so run always returns normally to its caller.
			GlobalLog.log("Error processing resource change", e);
		}
	}

}
