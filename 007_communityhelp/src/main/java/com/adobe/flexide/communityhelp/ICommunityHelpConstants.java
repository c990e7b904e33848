/*
 * Constant command parameter names, help page identifiers and help configuration names used by the
 * community help command handlers.
 */
package com.adobe.flexide.communityhelp;

public interface ICommunityHelpConstants {
	
	String SEARCH_HELP_QUERY_PARAM_ID		= "com.adobe.flexide.communityhelp.searchHelpQuery"; //$NON-NLS-1$
	
	String LAUNCH_HELP_PAGE_PARAM_ID		= "pageID"; //$NON-NLS-1$
	
	String HELP_CONFIG_FILE_PARAM_ID	= "productHelpConfig"; //$NON-NLS-1$
	
	/**
	 * Same string as LAUNCH_HELP_PAGE_PARAM_ID, so both constants read the same command parameter.
	 */
	String LAUNCH_SUPPORT_PAGE_CENTER_PARAM_ID	= "pageID"; //$NON-NLS-1$
	
	String HOME_PAGE_ID		= "AH_HOME";
	
	String SUPPORT_CENTER_PAGE_ID	= "AH_RESOURCES";
	
	String FLASH_BUILDER_CONFIG = "FlashBuilder_4.6";
	
	String FLASH_CATALYST_CONFIG = "FlashCatalyst_1.5";

}
