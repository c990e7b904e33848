/*
 * Contract that each target platform fulfils. A platform names itself and reports device chrome
 * width and height deltas for portrait and landscape. It also sets up and reloads build-target
 * settings and lists file extensions and folders to leave out of builds. It supplies platform
 * libraries and an export-release handler, validates settings and file names, and writes platform
 * content into the application descriptor from the given permissions. Finally, it declares its
 * supported build targets, the default target, the targets exportable for release, and the
 * packaging parameter names that apply.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public interface IPlatform {
    String ANY_BUILD_TARGET = "any";

    String getPlatformId();

    String getName();

    int getDeviceChromeHeightDelta();

    int getDeviceChromeWidthDelta();

    int getDeviceChromeHeightDeltaLandscape();

    int getDeviceChromeWidthDeltaLandscape();

    String getShortName();

    void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings);

    void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings);

    Set<String> getBuildAutoExcludeExtensions();

	Set<String> getBuildAutoExcludeFolders();

    IMultiPlatformExportReleaseHandler getExportReleaseHandler();

    String getPackageExtension();

    List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings settings);

    boolean hasPlatformSpecificLibraries();

    IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings);

    boolean validateFileName(String fileName);

    IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project, IApplicationXMLModelWriter writer,
            List<IPlatformPermissions> permissions, Object additionalData);

    Object getDefaultAdditionalSettingsData();

    String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String topic);

    IStatus onProjectCreation(IMultiPlatformActionScriptProject project);

    String getDefaultBuildTargetName();

    String[] getSupportedBuildtargetNames();
    
    String[] getExportReleaseSupportedBuildTargetNames();
    
    boolean isReducedSizePackagingSupported();
    
    ArrayList<String> getSupportedPackagingParameterNames(IActionScriptProject project);
}
