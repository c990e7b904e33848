package com.adobe.flexide.communityhelp;

/**
 * This is the helper class which declares method signatures for
 * native methods defined in the HIL_JNILib library.
 *
 */
public class HelpIntegrationLibraryNatives {
    /**
     * Calls the Adobe Help Client library's initialization function.
     *
     * @param helpCfg input helpcfg filename, may be null.
     * @param lang locale of the help to load.
     *
     * @return ordinal of an AdobeHelpClientInitResult value
     */
    public static final native int InitializeAdobeHelpClient( String helpCfg, String lang);
    
    /**
     * Tells the Adobe Help Client library to open Adobe Help page related to the id.
     *
     * @param id id of the Help page to display on the screen.
     *
     * @return ordinal of an AdobeHelpClientDisplayPageResult value
     */
    public static final native int DisplayAdobeHelpClientPage ( String id);
    
    /**
     * Tells the Adobe Help Client library to search the help for a term.
     *
     * @param inHelpConfig name of the help configuration file.
     * @param localeId locale of the help to search.
     * @param inSearchTerm term to search for.
     *
     * @return ordinal of an AdobeHelpClientSearchHelpReturnCode value
     */
    public static final native int SearchHelp ( String inHelpConfig, String localeId, String inSearchTerm);

    
    /**
     * Ordinals must match the native return codes in order. SUCCESS must stay first because
     * callers compare against its ordinal.
     */
    public enum AdobeHelpClientDisplayPageResult {
    	ADOBE_HELP_DISPLAY_SUCCESS,
    	ADOBE_HELP_DISPLAY_FAILURE_HELP_APPLICATION_LAUNCH_FAILURE,
    	ADOBE_HELP_DISPLAY_FAILURE_DEFAULT_BROWSER_LAUNCH_FAILURE,
    	ADOBE_HELP_DISPLAY_FAILURE_INVALID_ARGUMENT,
    	ADOBE_HELP_DISPLAY_FAILURE_MISSING_CONFIG,
    	ADOBE_HELP_DISPLAY_FAILURE_INVALID_CONFIG,
    	ADOBE_HELP_DISPLAY_FAILURE_INVALID_INITIALIZATION,
    	ADOBE_HELP_DISPLAY_FAILURE_PAGEID_DOES_NOT_EXIST,
    	ADOBE_HELP_DISPLAY_FAILURE_INVALID_ONLINE_URL_PREFIX,
    	ADOBE_HELP_DISPLAY_FAILURE_NOT_ALLOWED_TO_GO_ONLINE,
    	ADOBE_HELP_DISPLAY_FAILURE_NOT_ONLINE,
    	ADOBE_HELP_DISPLAY_FAILURE_UNEXPECTED_RESULT
    }
    
    /**
     * Ordinals must match the native init codes in order. Moving or inserting a constant changes
     * which code counts as success and which name gets logged.
     */
    public enum AdobeHelpClientInitResult {
    	ADOBE_HELP_INIT_SUCCESS,
    	ADOBE_HELP_INIT_FAILURE_INVALID_ARGUMENT,
    	ADOBE_HELP_INIT_FAILURE_MISSING_HELPMAP,
    	ADOBE_HELP_INIT_FAILURE_INVALID_HELPMAP,
    	ADOBE_HELP_INIT_FAILURE_MISSING_ONLINE_URL_PREFIX,
    	ADOBE_HELP_INIT_FAILURE_INVALID_ONLINE_URL_PREFIX,
    	ADOBE_HELP_INIT_FAILURE_MISSING_CONFIG,
    	ADOBE_HELP_INIT_FAILURE_INVALID_CONFIG
    }
    
    /**
     * Ordinals must match the native search codes in order. SUCCESS must stay at ordinal 0 for
     * searchHelp's check to hold.
     */
    public enum AdobeHelpClientSearchHelpReturnCode {
    	ADOBE_HELP_SEARCH_SUCCESS,
    	ADOBE_HELP_SEARCH_BROWSER_LAUNCH_FAILURE,
    	ADOBE_HELP_SEARCH_APPLICATION_LAUNCH_FAILURE,
    	ADOBE_HELP_SEARCH_FAILURE_INVALID_ARGUMENT,
    	ADOBE_HELP_SEARCH_HELPCFG_NOT_FOUND,
    	ADOBE_HELP_SEARCH_HELPCFG_INVALID,
    	ADOBE_HELP_SEARCH_OFFLINE_SEARCH_PAGE_NOT_FOUND,
    	ADOBE_HELP_SEARCH_ONLINE_SEARCH_PAGE_NOT_FOUND,
    	ADOBE_HELP_SEARCH_HELPCFG_NOT_SPECIFIED
    }

}
