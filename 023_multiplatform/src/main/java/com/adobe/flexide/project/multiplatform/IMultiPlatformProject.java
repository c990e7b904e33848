/*
 * Narrows both inherited settings getters to the Flex mobile settings types, sparing callers
 * casts.
 */
package com.adobe.flexide.project.multiplatform;

/**
 * A Flex mobile project.
 */
public interface IMultiPlatformProject extends IMultiPlatformActionScriptProject
{
	IMultiPlatformProjectSettings getMultiPlatformProjectSettings();

	IMutableMultiPlatformProjectSettings getMultiPlatformProjectSettingsClone();
}
