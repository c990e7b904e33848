package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexide.launching.AbstractFlexLaunchShortcut;
import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Launch shortcut for mobile projects: the configuration targets the project's (first) platform and
 * simulates it on the desktop with adl.
 */
public class MultiPlatformLaunchShortcut extends AbstractFlexLaunchShortcut
{
	@Override
	public String getLaunchConfigType()
	{
		return IMultiPlatformLaunchConfiguration.MULTIPLATFORM_LAUNCH_CONFIG_TYPE;
	}

	@Override
	public void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			IActionScriptProject actionScriptProject, IFile application)
	{
		IMultiPlatformLaunchConfigurationWorkingCopy config = new MultiPlatformLaunchConfigurationWorkingCopy(wc);
		config.populateDefaultLaunchConfiguration(actionScriptProject);
		if (application != null)
			config.setApplication(application);
		config.setPlatform(getTargetPlatform(actionScriptProject));
		config.setLaunchHandler(new MultiPlatformADLLaunchHandler());
	}

	/**
	 * The first platform the project targets, or null when it names none.
	 */
	private static IPlatform getTargetPlatform(IActionScriptProject actionScriptProject)
	{
		IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();
		if (settings instanceof IMultiPlatformActionScriptProjectSettings)
		{
			IPlatform[] platforms = ((IMultiPlatformActionScriptProjectSettings)settings).getPlatforms();
			if (platforms != null && platforms.length > 0)
				return platforms[0];
		}
		return null;
	}

	@Override
	public boolean isRightLaunchTypeFor(IActionScriptProject actionScriptProject)
	{
		return actionScriptProject != null && MultiPlatformProjectCore.isMultiPlatformProject(actionScriptProject);
	}

	@Override
	protected ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration> launchConfigurations, String mode)
	{
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		try
		{
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), labelProvider);
			dialog.setElements(launchConfigurations.toArray());
			dialog.setTitle(Messages.getString("MultiPlatformLaunchShortcut.chooseTitle")); //$NON-NLS-1$
			dialog.setMessage(Messages.getString("MultiPlatformLaunchShortcut.chooseMessage")); //$NON-NLS-1$
			dialog.setMultipleSelection(false);
			if (dialog.open() == Window.OK)
				return (ILaunchConfiguration)dialog.getFirstResult();
			return null;
		}
		finally
		{
			labelProvider.dispose();
		}
	}

	@Override
	protected void handleProblemCreatingConfiguration(CoreException e)
	{
		StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
	}
}
