/*
 * Manages the plug-in life cycle and the static entry points into AMTLib. start records the shared
 * instance, clears the AMT-initialized flag, resolves the plug-in root into pluginPath, and
 * derives amtPath from the OS and the product bundles that are installed. Callers then run
 * AMT_Initialize, which loads the native library and pre-obtains with amtPath, before
 * AMT_ObtainLicense. A non-headless obtain also makes AMTLib cache the menu labels that the
 * command handlers read. stop releases the license only if AMT_Initialize ran after the last
 * start.
 */
package com.adobe.flexide.amt;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexide.amt"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	public static URL url;
   
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);					
		plugin = this;
		isAMTInitialized = false;
		// Must run before AMT_Initialize or AMT_ObtainLicense, because both read the static
		// amtPath set here.
		initURL();
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		
		plugin = null;
		super.stop(context);
		if (isAMTInitialized)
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
	public static IPath pluginPath;
	public static IPath amtPath;
	private static boolean isAMTInitialized; 
	private void initURL() throws Exception{
		
		IPath path = new Path("/");
        // FileLocator.resolve turns the bundle-internal URL into a local one so getPath names a
        // real folder; if resolving throws, the unresolved URL is kept.
        URL url = FileLocator.find(getBundle(), path, null);

        try {
          	url = FileLocator.resolve(url);
        	} catch (IOException e) {
        	}
        
        this.url = url;
        pluginPath = new Path(this.url.getPath());

        // Branches are tested in order, so on Windows a Flash Builder UI bundle wins over a thermo
        // bundle. The other product branches step into the named application's Contents/Resources
        // folder, e.g. pluginPath plus ../../../Adobe Flash Builder 4.5.app/Contents/Resources/.
        if (isWin() && isFlexBuilder())
        	amtPath = new Path(pluginPath + "../../../");
        else if (isWin() && isThermo())
            amtPath = new Path(pluginPath + "../../");
        else if (isFlexBuilderStandalone())
        	amtPath = new Path(pluginPath + "../../../" + AMT_FB4_APP_NAME + ".app/Contents/Resources/");
        else if (isThermo())
        	amtPath = new Path(pluginPath + "../../" + AMT_CATALYST_APP_NAME + ".app/Contents/Resources/");
        else
        	amtPath = new Path(pluginPath + "../../");
	
	}

	
	public static  final String AMT_FB4_APP_NAME = "Adobe Flash Builder 4.5";
	public static  final String AMT_CATALYST_APP_NAME = "Adobe Flash Catalyst CS5.5";

	public static void AMT_Initialize() throws Exception
	{
		// AMTLib.initialize picks the Windows or the other JNI library from this flag and passes
		// the DLL path to the pre-obtain call only on Windows.
		AMTLib.initialize(Platform.getOS().equals("win32"), amtPath.toOSString());
		isAMTInitialized = true;
	}
	
	public static int AMT_ObtainLicense(String sPrimaryFeatureName, String sSecondaryFeatureName, String sTertiaryFeatureName, int iMajorVersion, int iMinorVersion, boolean isHeadless) throws Exception{
		String serialNumber = null;
		int iExtendedActionIndicator = -1;

		String localeToPass;
		// Platform.getNL gives a locale such as fr_CA, which validateLocale maps to one AMT
		// accepts, here fr_FR.
		localeToPass = validateLocale(Platform.getNL());
		
		// No serial is supplied, because serialNumber stays null. The -1 default is always
		// overwritten by the native result, which is compared against the
		// AMTProductActionIndicator codes.
		iExtendedActionIndicator = AMTLib.ObtainProductLicense(amtPath.toOSString(), serialNumber, sPrimaryFeatureName, sSecondaryFeatureName, sTertiaryFeatureName, iMajorVersion, iMinorVersion, localeToPass, isHeadless);
		return iExtendedActionIndicator;
	}
	
	public static void AMT_ReleaseLicense() throws Exception{
		AMTLib.ReleaseProductLicense();
	}

	public static String AMT_GetSerialNumber() throws Exception
	{
		return AMTLib.GetSerialNumber();
	}
	
	// Maps the given locale, by partial match on its language prefix, to one of the locales passed to AMT.
	public static String validateLocale(String localeToCheck)
	{
		int i;
		int localesMax=7;
		// The two arrays are parallel: a prefix match at index i returns the full locale at the
		// same index.
		String possibleAMTLocales[] = new String[localesMax];
		String possibleAMTLocalesFull[] = new String[localesMax];
		String localeToReturn =null;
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

		// if you cannot match the locale return english by default.
		localeToReturn = LOCALE_EN_US;

		// Uses contains, not startsWith, and the first hit wins; localeToCheck must be non-null.
		// ja_JP matches ja_ at index 1 and returns ja_JP, and zh_TW returns zh_CN. pt_BR, or a
		// bare ja with no underscore, matches nothing and keeps en_US.
		for (i=0;i<possibleAMTLocales.length;i++) {
			possibleLocale = possibleAMTLocales[i];
			if (localeToCheck.contains(possibleLocale))
			{
				localeToReturn = possibleAMTLocalesFull[i];
				break;
			}
		}
		return localeToReturn;
	}

	/**
	 * Each product check is true when Platform finds a resolved bundle with that symbolic name.
	 */
	public static boolean isThermo()
	{
		if (Platform.getBundle("com.adobe.thermo")!=null)
			return true;
		
		return false;
	}
	
	public static Boolean isFlexBuilderStandalone()
	{
		if (Platform.getBundle("com.adobe.flexbuilder.standalone")!=null)
			return true;
		
		return false;

	}
	
	public static boolean isFlexBuilder()
	{
		if (Platform.getBundle("com.adobe.flexbuilder.ui")!=null)
			return true;
		
		return false;
	}
	
	public static boolean isWin()
	{
		if (Platform.getOS().equals("win32"))
			return true;
		
		return false;
	}
	
}
