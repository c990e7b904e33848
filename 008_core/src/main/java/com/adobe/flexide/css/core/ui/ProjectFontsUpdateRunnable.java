/*
 * Holds one resource change event so its delta can be passed to ProjectFontsManager later, on
 * whatever thread runs this.
 */
package com.adobe.flexide.css.core.ui;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.CoreException;

/* package */ class ProjectFontsUpdateRunnable implements Runnable
{
	final ProjectFontsManager.ProjectFontsListener listener;
	private final IResourceChangeEvent event;
	
	ProjectFontsUpdateRunnable(ProjectFontsManager.ProjectFontsListener lstnr, IResourceChangeEvent anEvent)
	{
		listener = lstnr;
		event = anEvent;
	}
	
	public void run()
	{
		try
		{
			ProjectFontsManager.updateFromDelta(event.getDelta());
		}
		catch (CoreException ce)
		{
			// Runnable.run cannot throw checked exceptions, so a CoreException from the update is
			// logged here and goes no further.
			GlobalLog.log("Error processing resource change", ce);
		}
	}
}
