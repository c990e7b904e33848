/*
 * Eclipse UI plug-in that connects workbench help commands to a native help client reached over
 * JNI. A static initializer reads the trace debug option and loads the native libraries when the
 * class is first used. start and stop set and clear the shared instance that getDefault and both
 * log methods depend on. initializeHelp runs before showHelpPage or searchHelp, and each turns the
 * native integer result into a boolean, logging the matching enum name on failure.
 */
package com.adobe.flexide.communityhelp;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CommunityHelpPlugin extends AbstractUIPlugin {
	
	static private boolean sDebugging = false;

    // The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexide.communityHelp";
	
	static {
		// Tracing is on only when the option string is exactly "true"; a missing option leaves it
		// off.
		String optionStr = Platform.getDebugOption(PLUGIN_ID + "/Debug");//$NON-NLS-1$
        if (optionStr != null){
        	CommunityHelpPlugin.setTraceDebugging(optionStr.equals("true"));//$NON-NLS-1$
        }
         
        try
		{
			// On Mac only HIL_JNILib is loaded; elsewhere ahclient is loaded first, and if that
			// load throws, the catch runs and HIL_JNILib is not attempted.
			String os = System.getProperty("os.name");
			if (!os.startsWith("Mac")) //$NON-NLS-1$
				System.loadLibrary("ahclient"); //$NON-NLS-1$
			
			System.loadLibrary("HIL_JNILib"); //$NON-NLS-1$
		}
		catch(Throwable ex){
			// The shared instance is not set while the class loads, so fall back to standard error.
			if (CommunityHelpPlugin.getDefault() != null)
				CommunityHelpPlugin.log("Unable to find HIL_JNILib", ex);
			else
				ex.printStackTrace();
		}
	}
	
	// The shared instance
	private static CommunityHelpPlugin plugin;

	/**
	 * The constructor
	 */
	public CommunityHelpPlugin() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after the superclass start, so getDefault returns null until the bundle has started.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop, so getDefault returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static CommunityHelpPlugin getDefault() {
		return plugin;
	}
	
	public static String getHelpConfigLocalizationID(){
		return Platform.getNL();
	}
	
	public boolean initializeHelp(){
		return initializeHelp(null);
	}
	
	/**
	 * The help config may be null. Initialization is tried with the platform locale, then once
	 * more with en_US; false is returned only when both attempts fail, and each failure is logged.
	 */
	public boolean initializeHelp(String helpConfig){
		
		String localization = getHelpConfigLocalizationID();
				
		if (CommunityHelpPlugin.isTraceDebugging())
			System.out.println("Loading help for product: " + helpConfig + ", localization: " + localization) ;
		
		int result = HelpIntegrationLibraryNatives.InitializeAdobeHelpClient(helpConfig, localization);
		// The native call returns an enum ordinal, so success is 0 and the enum constant order
		// must match the native codes; for example a result of 2 is logged as
		// ADOBE_HELP_INIT_FAILURE_MISSING_HELPMAP before the en_US retry.
		if(result != HelpIntegrationLibraryNatives.AdobeHelpClientInitResult.ADOBE_HELP_INIT_SUCCESS.ordinal())
		{
			CommunityHelpPlugin.log("Unable to initialize Adobe Help Library for " + localization + ". Error = " + HelpIntegrationLibraryNatives.AdobeHelpClientInitResult.values()[result], null);
			
			CommunityHelpPlugin.log("Will retry with en_US", null);
			
			result = HelpIntegrationLibraryNatives.InitializeAdobeHelpClient(helpConfig, "en_US");
			if(result != HelpIntegrationLibraryNatives.AdobeHelpClientInitResult.ADOBE_HELP_INIT_SUCCESS.ordinal()){
				CommunityHelpPlugin.log("Unable to initialize Adobe Help Library. Error = " + HelpIntegrationLibraryNatives.AdobeHelpClientInitResult.values()[result], null);
				return false;
			}
		}
		return true;
	}
	
	public boolean showHelpPage(String inPageID)
	{
		// A null id falls back to the help home page.
		if (inPageID == null)
			inPageID = ICommunityHelpConstants.HOME_PAGE_ID;
			
		int result = HelpIntegrationLibraryNatives.DisplayAdobeHelpClientPage(inPageID);
		if(result != HelpIntegrationLibraryNatives.AdobeHelpClientDisplayPageResult.ADOBE_HELP_DISPLAY_SUCCESS.ordinal())
		{
			CommunityHelpPlugin.log("Unable to display help page. Error = " + HelpIntegrationLibraryNatives.AdobeHelpClientDisplayPageResult.values()[result], null);
			return false;
		}
		
		return true;
	}
	
	public boolean searchHelp(String inHelpConfig, String inSearchTerm){
		String cleanedTerm = inSearchTerm.trim();
		// A term that is empty or only whitespace skips the native search and reports success, so
		// the calling handler shows no error dialog.
		if(cleanedTerm.length() == 0){
			return true;
		}
		int result = HelpIntegrationLibraryNatives.SearchHelp(inHelpConfig, getHelpConfigLocalizationID(), cleanedTerm);
		if(result != HelpIntegrationLibraryNatives.AdobeHelpClientSearchHelpReturnCode.ADOBE_HELP_SEARCH_SUCCESS.ordinal())
		{
			CommunityHelpPlugin.log("Unable to search for help. Error = " + HelpIntegrationLibraryNatives.AdobeHelpClientSearchHelpReturnCode.values()[result], null);
			return false;
		}
		
		return true;
	}
	
	public static void log(String message, Throwable ex){
		CommunityHelpPlugin.log(IStatus.ERROR, message, ex);
	}
	
	public static void log(int severity, String message, Throwable ex){
		// Logs through the shared instance, so it needs the plug-in to be started.
		CommunityHelpPlugin.getDefault().getLog().log(new Status(severity, PLUGIN_ID, message, ex));
	}
	
	private static void setTraceDebugging(boolean equals) {
		sDebugging = equals;
	}

	/**
	 * Returns whether tracing debugging is enabled
	 */
	public static boolean isTraceDebugging() {
		return sDebugging;
	}

}
