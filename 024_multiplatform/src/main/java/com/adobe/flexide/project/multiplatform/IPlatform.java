/*
 * Contract for one target platform: its identity (id, name, short name), device chrome size deltas
 * in portrait and landscape, hooks that fill or adjust a build target's settings, project and file
 * name validation, library path and package extension, application descriptor writing and help
 * URLs. MultiPlatformManager looks platforms up by id, name or short name and asks them for help
 * URLs, while PlatformTargetProxy forwards every call to an implementation it creates on first
 * use.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public interface IPlatform {
	
	String getPlatformId();

	String getName();
	
	int getDeviceChromeHeightDelta();

	int getDeviceChromeWidthDelta();
	
	int getDeviceChromeHeightDeltaLandscape();

	int getDeviceChromeWidthDeltaLandscape();

	String getShortName();

	void initializeSettingsDefaults(
			IMutableMultiPlatformBuildTargetSettings buildSettings);

	void onProjectLoaded(
			IMutableMultiPlatformBuildTargetSettings buildSettings);

	Set<String> getBuildAutoExcludeExtensions();

	IMultiPlatformExportReleaseHandler getExportReleaseHandler();

	String getPackageExtension();
	
	List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context);
	
	boolean hasPlatformSpecificLibraries();

	IStatus validateProjectSettings(
			IMultiPlatformActionScriptProjectSettings projectSettings);

	boolean validateFileName(String fileName);

	IStatus onApplicationDescriptorCreation(
			IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter writer,
			List<IPlatformPermissions> permissions, Object additionalSettings);
	
	Object getDefaultAdditionalSettingsData();
	
	String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String keyword);
}
