package com.adobe.flexbuilder.project.actionscript;

/**
 * Stand-in for the IDE's project model: editable settings of an ActionScript project.
 * Each setter changes what the matching getter of IActionScriptProjectSettings answers.
 */
public interface IMutableActionScriptProjectSettings extends IActionScriptProjectSettings
{
	/** Sets the SDK name; the empty string means the workspace default SDK. */
	void setFlexSDKName(String flexSDKName);

	/** Sets whether the project uses the Flash (AIR) SDK. */
	void setUseFlashSDK(boolean useFlashSDK);

	/** Sets whether the project is compiled with the AIR configuration. */
	void setUseAIRConfig(boolean useAIRConfig);

	/** Sets whether the project is compiled in Flex 3 compatibility mode. */
	void setFlex3CompatibilityMode(boolean flex3CompatibilityMode);

	/** Sets whether the legacy compiler is switched off for the project. */
	void setDisableLegacyCompiler(boolean disableLegacyCompiler);
}
