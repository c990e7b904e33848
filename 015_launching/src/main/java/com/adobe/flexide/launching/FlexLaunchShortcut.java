/*
 * Supplies the launch configuration type used for non-AIR ActionScript projects and fills new
 * configurations of that type. A project qualifies only when it is not set to use the AIR
 * configuration. A new working copy gets the project's defaults first, then the chosen
 * application. When several configurations match, the user picks one in a single-selection dialog,
 * and errors while creating a configuration are shown and logged.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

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
 * Launch shortcut for web applications (run in a browser or Flash Player).
 */
public class FlexLaunchShortcut extends AbstractFlexLaunchShortcut
{
	@Override
	public String getLaunchConfigType()
	{
		return IFlexLaunchConfiguration.FLASH_LAUNCH_CONFIG_TYPE;
	}

	@Override
	public void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			IActionScriptProject actionScriptProject, IFile application)
	{
		// Wraps the platform working copy so the Flex setters below write their attributes into
		// it.
		populate(new FlexLaunchConfigurationWorkingCopy(wc), actionScriptProject, application);
	}

	/**
	 * Fills in the project's defaults, then the chosen application (the default URLs follow it).
	 */
	protected static void populate(IFlexLaunchConfigurationWorkingCopy config, IActionScriptProject actionScriptProject,
			IFile application)
	{
		// The application is set last so the project defaults can't overwrite it; a null
		// application leaves the defaults as they are.
		config.populateDefaultLaunchConfiguration(actionScriptProject);
		if (application != null)
			config.setApplication(application);
	}

	@Override
	public boolean isRightLaunchTypeFor(IActionScriptProject actionScriptProject)
	{
		// A null project is refused, not dereferenced.
		return actionScriptProject != null && !actionScriptProject.getProjectSettings().useAIRConfig();
	}

	@Override
	protected ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration> launchConfigurations, String mode)
	{
		// The mode is ignored: run and debug offer the same choice.
		return choose(launchConfigurations);
	}

	/**
	 * Lets the user pick one of the configurations.
	 */
	protected static ILaunchConfiguration choose(List<ILaunchConfiguration> launchConfigurations)
	{
		// The presentation gives the dialog its labels; it is disposed in the finally block even
		// when the dialog throws.
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		try
		{
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), labelProvider);
			dialog.setElements(launchConfigurations.toArray());
			dialog.setTitle(Messages.getString("FlexLaunchShortcut.chooseTitle")); //$NON-NLS-1$
			dialog.setMessage(Messages.getString("FlexLaunchShortcut.chooseMessage")); //$NON-NLS-1$
			dialog.setMultipleSelection(false);
			// Cancelling or closing the dialog returns null, meaning no configuration was chosen.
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
		// SHOW and LOG together both tell the user and record the status in the log.
		StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
	}
}
