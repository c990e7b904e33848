/*
 * Gives target platforms a shared base: subclasses supply identity, device chrome sizes, settings
 * setup, validation, packaging and native-extension details through the abstract methods, and this
 * class supplies defaults for the rest of the IPlatform2 contract. By default device is the
 * default build target, device and desktop are the buildable targets, and device alone can be
 * exported for release. Reduced-size packaging is reported as unsupported. The packaging parameter
 * list is built in three steps: a fixed base list, then an add hook, then a remove hook.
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

public abstract class AbstractPlatform implements IPlatform2
    {
        /**
         * Build target names used by the default target lists below; the emulator value
         * "simulator" is not in any list this class returns.
         */
        public static final String BUILD_TARGET_DEVICE = "device";
    public static final String BUILD_TARGET_DESKTOP = "desktop";
    public static final String BUILD_TARGET_EMULATOR = "simulator";
    public static final String PLATFORM_DESKTOP = "Air - Desktop";
    public static final String NATIVE_EXTENSION_PLATFORM_OS = "os-based";

    
    public abstract String getPlatformId();

    
    public abstract String getName();

    
    public abstract int getDeviceChromeHeightDelta();

    
    public abstract int getDeviceChromeWidthDelta();

    
    public abstract int getDeviceChromeHeightDeltaLandscape();
    
    
    public abstract int getDeviceChromeWidthDeltaLandscape();
    
    
    public abstract String getShortName();

    
    public abstract void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings);

    
    public abstract void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings);

 
    public abstract Set<String> getBuildAutoExcludeExtensions();

   
    public abstract IMultiPlatformExportReleaseHandler getExportReleaseHandler();

   
    public abstract String getPackageExtension();


    
    public abstract List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings settings);

    
    public abstract boolean hasPlatformSpecificLibraries();

    
    public abstract IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings);

    
    public abstract boolean validateFileName(String fileName);

    
    public abstract IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project, IApplicationXMLModelWriter writer, List<IPlatformPermissions> permissions, Object additionalData);

    
    public abstract Object getDefaultAdditionalSettingsData();

    
    public abstract String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String topic);

    
    public abstract String getNativeExtensionPlatformName();

    
    public abstract boolean doesSupportMultiplePlatformNames();
    
    
    public abstract String[] getMultipleNativeExtensionPlatformNames();

    
    /**
     * Returns null by default, so no creation status is reported unless a subclass overrides this.
     */
    public IStatus onProjectCreation(IMultiPlatformActionScriptProject project)
    {
        return null;
    }
    
    public boolean isReducedSizePackagingSupported()       
    {
        return false;
    }

    public String getDefaultBuildTargetName()
    {
        return BUILD_TARGET_DEVICE;
    }

    /**
     * A new array is built on each call, so a caller that edits it does not change later results.
     */
    public String[] getSupportedBuildtargetNames()
    {
        return new String[]{BUILD_TARGET_DEVICE, BUILD_TARGET_DESKTOP};
    }
    
    /**
     * The build type is ignored here: every build type maps to the single name from the abstract
     * no-argument getNativeExtensionPlatformName().
     */
    public String getNativeExtensionPlatformName(String buildType)
    {
        return getNativeExtensionPlatformName();
    }
   
    public String[] getExportReleaseSupportedBuildTargetNames()
    {
        return new String[]{BUILD_TARGET_DEVICE};
    }

    /**
     * Callers get null here, not an empty set, when a subclass declares no excluded folders.
     */
    public Set<String> getBuildAutoExcludeFolders()
    {
        return null;
    }

    /**
     * Builds a fresh list on every call: the eight base names in fixed order, then whatever
     * addPackaginParameters appends for the given project, then whatever removePackaginParameters
     * drops. Because removal runs last, it can also strip names that the add hook inserted.
     */
    public ArrayList<String> getSupportedPackagingParameterNames(IActionScriptProject project) {

        ArrayList<String> packagingParmeters = new ArrayList<String>();

        packagingParmeters.add("-target");
        packagingParmeters.add("-provisioning-profile");
        packagingParmeters.add("-keystore");
        packagingParmeters.add("-storetype");
        packagingParmeters.add("-storepass");
        packagingParmeters.add("APP_DESCRIPTOR");
        packagingParmeters.add("APPLICATION");
        packagingParmeters.add("-extdir");
        
        addPackaginParameters(project,packagingParmeters);
        
        removePackaginParameters(packagingParmeters);
        return packagingParmeters;
    }
    
    /**
     * Hook that edits the list in place after the add hook has run; it does nothing here.
     */
    protected void removePackaginParameters(ArrayList<String> packagingParmeters)
    {
        
    }
    
    /**
     * Hook that appends project-specific names to the list in place; it does nothing here.
     */
    protected void addPackaginParameters(IActionScriptProject project, ArrayList<String> packagingParmeters)
    {
        
    }
    }
