/*
 * Launch shortcut for multi-platform projects. A new configuration gets the project defaults, the
 * chosen application, the project's first target platform, an adl launch handler and a default
 * virtual device taken from the device preferences. Existing configurations are offered to the
 * user in a single-choice dialog, and problems creating a configuration are shown and logged
 * through the status manager.
 */
package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexide.launching.AbstractFlexLaunchShortcut;
import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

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
 * simulates it on the desktop with adl, on the platform's first virtual device.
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
		// Project defaults go in first, so the application, platform, handler and device set below
		// are written after them.
		IMultiPlatformLaunchConfigurationWorkingCopy config = new MultiPlatformLaunchConfigurationWorkingCopy(wc);
		config.populateDefaultLaunchConfiguration(actionScriptProject);
		// With a null application no application is set here, and the defaults stay as they are.
		if (application != null)
			config.setApplication(application);
		// The platform is null when the project names none; it is still set.
		IPlatform platform = getTargetPlatform(actionScriptProject);
		config.setPlatform(platform);
		config.setLaunchHandler(new MultiPlatformADLLaunchHandler());
		// A null platform makes getDefaultDevice fall back to the first device; with no devices at
		// all, no device name is set.
		IVirtualDevice device = getDefaultDevice(platform);
		if (device != null)
			config.setDeviceName(device.getName());
	}

	/**
	 * The virtual device adl simulates by default: the first (by name) of the device preferences
	 * whose platform is the given one, else the first of them; null when there are none.
	 */
	private static IVirtualDevice getDefaultDevice(IPlatform platform)
	{
		IVirtualDevice[] devices = MultiPlatformPlugin.getDefault().getDevicePreferences().getItems();
		// Example: devices [A on iOS, B on Android] with the Android platform return B; with a
		// null platform nothing matches and A is returned. Devices with no platform never match.
		for (IVirtualDevice device : devices)
		{
			if (platform != null && device.getPlatform() != null
					&& platform.getPlatformId().equals(device.getPlatform().getPlatformId()))
				return device;
		}
		// A platform with no matching device also falls back to the first device.
		return devices.length > 0 ? devices[0] : null;
	}

	/**
	 * The first platform the project targets, or null when it names none.
	 */
	private static IPlatform getTargetPlatform(IActionScriptProject actionScriptProject)
	{
		IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();
		// Settings of any other kind give no platform.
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
		// A null project is never claimed.
		return actionScriptProject != null && MultiPlatformProjectCore.isMultiPlatformProject(actionScriptProject);
	}

	@Override
	protected ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration> launchConfigurations, String mode)
	{
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		try
		{
			// The dialog is parented on the default display's active shell, and the debug model
			// presentation labels the configurations.
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), labelProvider);
			dialog.setElements(launchConfigurations.toArray());
			dialog.setTitle(Messages.getString("MultiPlatformLaunchShortcut.chooseTitle")); //$NON-NLS-1$
			dialog.setMessage(Messages.getString("MultiPlatformLaunchShortcut.chooseMessage")); //$NON-NLS-1$
			dialog.setMultipleSelection(false);
			// Cancelling or closing the dialog returns null.
			if (dialog.open() == Window.OK)
				return (ILaunchConfiguration)dialog.getFirstResult();
			return null;
		}
		finally
		{
			// Disposed in finally, so the label provider is released whether a choice is made, the
			// dialog is cancelled or it throws.
			labelProvider.dispose();
		}
	}

	@Override
	protected void handleProblemCreatingConfiguration(CoreException e)
	{
		// The exception's status is both shown to the user and written to the log.
		StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
	}
}
