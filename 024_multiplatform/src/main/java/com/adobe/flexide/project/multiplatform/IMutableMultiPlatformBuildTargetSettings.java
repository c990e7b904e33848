/*
 * Writable counterpart of the multiplatform build target settings, adding setters for the platform
 * id, the enabled flag and platform library inclusion.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

public interface IMutableMultiPlatformBuildTargetSettings extends
		IMultiPlatformBuildTargetSettings, IMutableApolloBuildTargetSettings {

	void setPlatformID(String newPlatformID);

	void setEnabled(boolean newEnabledValue);

	void setIncludePlatformLibraries(boolean newValue);

}
