/*
 * Writable counterpart of the multi-platform build-target settings, with a setter for each value
 * the read-only interface exposes; the ANE symbol-hiding option is set as an int, matching its
 * getter.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

public interface IMutableMultiPlatformBuildTargetSettings
        extends IMultiPlatformBuildTargetSettings, IMutableApolloBuildTargetSettings {
    public void setEnabled(boolean enabled);

    public void setIncludePlatformLibraries(boolean include);

    public void setNativeSDKPathString(String path);

    public void setReducedPackagingUsage(boolean used);
    
    public void setPlatformID(String platformId);

    public void setHideANELibSymbols(int option);
}
