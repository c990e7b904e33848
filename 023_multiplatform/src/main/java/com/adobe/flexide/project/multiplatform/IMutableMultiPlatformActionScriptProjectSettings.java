/*
 * Writable multi-platform project settings, which add removal of a single platform entry chosen by
 * platform ID and build target name.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;

public interface IMutableMultiPlatformActionScriptProjectSettings extends IMutableApolloActionScriptProjectSettings,
        IMultiPlatformActionScriptProjectSettings {
    public void removePlatform(String platformId, String buildTargetName);

    // Removes all platform entries
    // for a particular platformID
    public void removeAllPlatformEntries(String platformId);
}
