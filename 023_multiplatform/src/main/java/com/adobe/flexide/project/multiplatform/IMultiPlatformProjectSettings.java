package com.adobe.flexide.project.multiplatform;

/**
 * The settings of a Flex mobile project.
 */
public interface IMultiPlatformProjectSettings extends IMultiPlatformActionScriptProjectSettings
{
}
