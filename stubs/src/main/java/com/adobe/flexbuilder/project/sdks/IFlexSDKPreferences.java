package com.adobe.flexbuilder.project.sdks;

/**
 * Stand-in for the IDE's SDK model: the SDKs installed on the machine and the workspace defaults.
 * Answers the installed SDKs, one by name, and the default Flex and Flash SDKs.
 */
public interface IFlexSDKPreferences
{
	/** The installed SDKs, in preference order. */
	IFlexSDK[] getItems();

	/**
	 * The installed SDK of that name; the empty name stands for the workspace default Flex SDK.
	 * Null if no installed SDK has the name.
	 */
	IFlexSDK getItem(String name);

	/** The workspace default Flex SDK, or null if no SDK is installed. */
	IFlexSDK getDefaultFlexSDK();

	/** The workspace default Flash (AIR) SDK, or null if no SDK is installed. */
	IFlexSDK getDefaultFlashSDK();
}
