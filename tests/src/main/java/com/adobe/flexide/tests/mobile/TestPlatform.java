/*
 * Implements the test platform hp7.platformA with fixed answers: no platform libraries, no
 * export-release handler, an "hp7" package extension, and an OK answer whenever an application
 * descriptor is created. Its chrome deltas give 38 pixels in height and none in width, in both
 * orientations. validateProjectSettings is its only check. MobileProjectTest reaches it by
 * validating settings whose device target names a native SDK folder that does not exist, and
 * expects this platform's message before any other error.
 */
package com.adobe.flexide.tests.mobile;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexide.project.multiplatform.AbstractPlatform;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

/**
 * The platform hp7.platformA of tests/plugin.xml (short name "HP7"). It refuses a project whose "device"
 * build target names a native SDK folder that does not exist.
 */
public class TestPlatform extends AbstractPlatform {
	public String getPlatformId() { return "hp7.platformA"; }
	public String getName() { return "HP7 Platform A"; }
	public String getShortName() { return "HP7"; }
	/**
	 * With a 38-pixel height delta, an 800-pixel-high portrait screen leaves 762 usable pixels and
	 * a 480-pixel-high landscape screen leaves 442. These are the sizes MobileHelpers.addDevice
	 * sets.
	 */
	public int getDeviceChromeHeightDelta() { return 38; }
	public int getDeviceChromeWidthDelta() { return 0; }
	public int getDeviceChromeHeightDeltaLandscape() { return 38; }
	public int getDeviceChromeWidthDeltaLandscape() { return 0; }
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings) { }
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings) { }
	public Set<String> getBuildAutoExcludeExtensions() { return Set.of(); }
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler() { return null; }
	public String getPackageExtension() { return "hp7"; }
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings settings) { return List.of(); }
	public boolean hasPlatformSpecificLibraries() { return false; }
	public boolean validateFileName(String fileName) { return true; }
	public Object getDefaultAdditionalSettingsData() { return null; }
	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String topic) { return null; }
	public String getNativeExtensionPlatformName() { return "HP7"; }
	public boolean doesSupportMultiplePlatformNames() { return false; }
	public String[] getMultipleNativeExtensionPlatformNames() { return null; }

	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter writer, List<IPlatformPermissions> permissions, Object additionalData) {
		return Status.OK_STATUS;
	}

	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings) {
		// A missing "device" target and a target with no SDK path both pass. Only a given path
		// that is not a directory is refused, so a path naming a plain file is refused too. For
		// example, "/nonexistent/hp7sdk" gives "The HP7 SDK folder /nonexistent/hp7sdk does not
		// exist."
		IMultiPlatformBuildTargetSettings device = settings.getPlatformBuildTargetSettings(getPlatformId(), "device");
		String sdk = device == null ? null : device.getNativeSDKPathString();
		if (sdk != null && !new File(sdk).isDirectory())
			return Status.error("The HP7 SDK folder " + sdk + " does not exist.");
		return Status.OK_STATUS;
	}
}
