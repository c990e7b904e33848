package com.adobe.flexide.project.multiplatform;

/**
 * The settings of a Flex mobile project, open to change.
 */
public interface IMutableMultiPlatformProjectSettings extends IMutableMultiPlatformActionScriptProjectSettings,
		IMultiPlatformProjectSettings
{
}
