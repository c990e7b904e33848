/*
 * Command parameter names, help page ids and help config names shared by the plug-in and its
 * command handlers.
 */
package com.adobe.flexide.communityhelp;

/**
 * Constants
 */
public interface ICommunityHelpConstants {
	static final String	SEARCH_HELP_QUERY_PARAM_ID         = "com.adobe.flexide.communityhelp.searchHelpQuery";
	/**
	 * Same value as LAUNCH_SUPPORT_PAGE_CENTER_PARAM_ID, so both launch handlers read the one
	 * "pageID" parameter.
	 */
	static final String LAUNCH_HELP_PAGE_PARAM_ID = "pageID";
	static final String HELP_CONFIG_FILE_PARAM_ID = "productHelpConfig";
	static final String LAUNCH_SUPPORT_PAGE_CENTER_PARAM_ID = "pageID";
	
	static final String HOME_PAGE_ID = "AH_HOME";
	static final String SUPPORT_CENTER_PAGE_ID = "AH_RESOURCES";
	
	static final String FLASH_BUILDER_CONFIG = "FlashBuilder_4.5";
	static final String FLASH_CATALYST_CONFIG = "FlashCatalyst_1.5";
}
