package com.adobe.flexide.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Brings the launch configurations of a removed project up to date: when the project was renamed
 * they are pointed at the new name, when it was deleted they are deleted.
 */
public class LaunchCleanupJob extends Job
{
	private final String fOldProjectName;
	private final String fNewProjectName;

	/**
	 * @param oldProjectName name of the removed project
	 * @param newProjectName the project's new name, or null when it was deleted
	 */
	public LaunchCleanupJob(String oldProjectName, String newProjectName)
	{
		super(MessageFormat.format(Messages.getString("LaunchCleanupJob.name"), oldProjectName)); //$NON-NLS-1$
		fOldProjectName = oldProjectName;
		fNewProjectName = newProjectName;
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		List<ILaunchConfiguration> configs = FlexLaunchUtils.findAllLaunchConfigurations(fOldProjectName, null);
		for (ILaunchConfiguration config : configs)
		{
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			try
			{
				if (fNewProjectName == null)
				{
					config.delete();
				}
				else
				{
					ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
					new FlexLaunchConfigurationWorkingCopy(wc).setProjectName(fNewProjectName);
					wc.doSave();
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}
		}
		return Status.OK_STATUS;
	}
}
