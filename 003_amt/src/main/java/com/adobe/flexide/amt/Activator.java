/*
 * OSGi activator for the bundle, which locates the native license library and drives it through
 * AMTLib. start records the shared instance and computes pluginPath and amtPath from the bundle's
 * resolved location, choosing amtPath by OS and by which other bundles are installed.
 * AMT_Initialize passes amtPath to AMTLib.initialize, and AMT_ObtainLicense passes it along with a
 * locale normalized by validateLocale. stop releases the license only if AMT_Initialize ran after
 * the latest start. Because amtPath is set in start, start must come before AMT_Initialize and the
 * license calls.
 */
package com.adobe.flexide.amt;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexide.amt"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	/**
	 * url, pluginPath and amtPath are filled by initURL during start and read by the static AMT_
	 * methods.
	 */
	public static URL url;
	public static IPath pluginPath;
	public static IPath amtPath;

	/**
	 * Reset in start, set by AMT_Initialize and read by stop to decide whether to release the
	 * license.
	 */
	private static boolean isAMTInitialized = false;
	/**
	 * Application bundle names joined into the non-Windows amtPath in initURL.
	 */
	public static final String AMT_FB4_APP_NAME = "Adobe Flash Builder 4.7";
	public static final String AMT_CATALYST_APP_NAME = "Adobe Flash Catalyst CS5.5";
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Clearing the flag on each start means stop releases the license only if this run
		// initialized it.
		isAMTInitialized = false;
		initURL();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
		
		// The release runs after super.stop and only when AMT_Initialize completed.
		if(isAMTInitialized) 
			AMTLib.ReleaseProductLicense();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Builds amtPath by appending relative steps to the resolved plugin directory. On Windows with
	 * the isFlexBuilder bundle the path goes three levels up, and with isThermo two levels up;
	 * that first branch wins if both bundles exist. Elsewhere, isThermo selects a path two levels
	 * up into one application bundle's Contents/Resources, and otherwise the path goes three
	 * levels up into the other.
	 */
	private void initURL () throws Exception{
		  
		IPath path = new Path("/");
	    URL url = FileLocator.find(getBundle(), path, null); 
	    try {
	      // If resolving fails, the exception is ignored and the unresolved bundle URL is kept.
	      url = FileLocator.resolve(url);
	    } catch (IOException ie) { 
	    }		 
	    Activator.url = url; 
	    pluginPath = new Path(Activator.url.getPath());
	    
	    if(isWin() && isFlexBuilder()){
	    	amtPath = new Path(pluginPath+"../../../");
	    }
	    else if (isWin() && isThermo()){
	    	amtPath = new Path(pluginPath+"../../");
	    }
	    else if(isThermo()){
	    	amtPath = new Path(pluginPath+"../../"+AMT_CATALYST_APP_NAME+".app/Contents/Resources/");
	    }
	    else{
		   	amtPath = new Path(pluginPath+"../../../"+AMT_FB4_APP_NAME+".app/Contents/Resources/");
	    }
	      
	}
	
	public static void AMT_Initialize() throws Exception{
		// Same OS test as isWin; it decides which native loading path AMTLib.initialize takes.
		boolean isWin = Platform.getOS().equals(Platform.OS_WIN32) ? true : false;
		AMTLib.initialize(isWin, amtPath.toOSString());
		isAMTInitialized = true;
	}
	
	public static int AMT_ObtainLicense(String sPrimaryFeatureName, String sSecondaryFeatureName, String sTertiaryFeatureName, int iMajorVersion, int iMinorVersion, boolean isHeadless) throws Exception {
			
			// The serial number is always passed as null, and the returned indicator is handed
			// back unchanged.
			String serialNumber = null;
		    int iExtendedActionIndicator = -1;
		    // Worked example: Platform.getNL "fr_CA" becomes "fr_FR", while "pt_BR" falls back to
		    // "en_US".
		    String localeToPass = validateLocale(Platform.getNL());
			    iExtendedActionIndicator = AMTLib.ObtainProductLicense(amtPath.toOSString(), serialNumber, sPrimaryFeatureName, sSecondaryFeatureName, sTertiaryFeatureName, iMajorVersion, iMinorVersion, localeToPass, isHeadless);
			    return iExtendedActionIndicator;
	}
	
	public static void AMT_ReleaseLicense() throws Exception {
		AMTLib.ReleaseProductLicense();
	}
	
	public static String AMT_GetSerialNumber() throws Exception {
		return AMTLib.GetSerialNumber();
	}
	
	/**
	 * Maps a locale string to one of seven full locales by testing each two-letter prefix with
	 * contains, in array order; the first hit wins. For example, "zh_TW" matches "zh_" and becomes
	 * "zh_CN", and any string with no match returns "en_US".
	 */
	public static String validateLocale(String localeToCheck){
		int localesMax = 7;
		String possibleAMTLocales[] = new String[localesMax]; 
		String possibleAMTLocalesFull[] = new String[localesMax]; 
		String localeToReturn = null;
		String possibleLocale = null;
	    
		String LOCALE_EN = "en_"; 
		String LOCALE_JA = "ja_";
		String LOCALE_DE = "de_";
		String LOCALE_FR = "fr_";
		String LOCALE_RU = "ru_"; 
		String LOCALE_ZH = "zh_"; 
		String LOCALE_KO = "ko_";
		
		String LOCALE_EN_US = "en_US"; 
		String LOCALE_JA_JP = "ja_JP";
		String LOCALE_DE_DE = "de_DE";
		String LOCALE_FR_FR = "fr_FR";
		String LOCALE_RU_RU = "ru_RU"; 
		String LOCALE_ZH_CH = "zh_CN"; 
		String LOCALE_KO_KR = "ko_KR";
		

	    possibleAMTLocales[0] = LOCALE_EN;
		possibleAMTLocales[1] = LOCALE_JA; 
		possibleAMTLocales[2] = LOCALE_DE;
		possibleAMTLocales[3] = LOCALE_FR;
		possibleAMTLocales[4] = LOCALE_RU;
		possibleAMTLocales[5] = LOCALE_ZH;
		possibleAMTLocales[6] = LOCALE_KO;
		
		possibleAMTLocalesFull[0] = LOCALE_EN_US;
		possibleAMTLocalesFull[1] = LOCALE_JA_JP;
		possibleAMTLocalesFull[2] = LOCALE_DE_DE;
		possibleAMTLocalesFull[3] = LOCALE_FR_FR;
		possibleAMTLocalesFull[4] = LOCALE_RU_RU;
		possibleAMTLocalesFull[5] = LOCALE_ZH_CH;
		possibleAMTLocalesFull[6] = LOCALE_KO_KR;
		
		localeToReturn = LOCALE_EN_US;
		
		// If AMTLIB not support your locale, settle with English, en_US 
		for(int i=0;i < possibleAMTLocales.length;i++){
			possibleLocale = possibleAMTLocales[i];
			if(localeToCheck.contains(possibleLocale)){
				localeToReturn = possibleAMTLocalesFull[i];
				break;
			}
		}
		
		return localeToReturn;
	}
	
	/**
	 * Helper to determine if we're running the Thermo environment
	 */
	public static boolean isThermo()
	{
		// Only checks that the bundle is installed, whatever its state.
		if ( Platform.getBundle("com.adobe.thermo") != null )
		{
			return true;
		}
		return false;
	}
	/**
	 * Helper to determine if we're running the StandAlone environment
	 */
	public static Boolean isFlexBuilderStandalone()
	{
		Bundle bundle = Platform.getBundle( "com.adobe.flexbuilder.standalone" );
		// Unlike isThermo and isFlexBuilder, this also requires the bundle to be ACTIVE.
		if ( bundle != null && bundle.getState() == Bundle.ACTIVE )
		{
			return true;
		}
		return false;
	}
	
	public static boolean isFlexBuilder(){
		if ( Platform.getBundle("com.adobe.flexbuilder.ui") != null ) {
			return true;
		}
		return false;
	}
	
	public static boolean isWin(){
		boolean isWin = Platform.getOS().equals(Platform.OS_WIN32) ? true : false;
		return isWin;
	}
	
}
