/*
 * Wraps a native license library through JNI and keeps the state that the rest of the bundle reads
 * from it. initialize loads a platform-specific JNI library and pre-loads the license library for
 * a product path. ObtainProductLicense then obtains the license and, in UI mode, caches the menu
 * labels that the native side returns; getLabel hands those labels out by index. All state is
 * static and shared, so initialize has to run before any native call can link, and
 * ObtainProductLicense has to run before getLabel returns anything. The nested classes hold the
 * integer codes these native calls take and return.
 */
package com.adobe.flexide.amt;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class AMTLib {
	
	/*******************************************
	 *
	 * Following are AMT enumerations
	 *
	 *******************************************/
	
	// Load strategy
	public class AMTLibraryLoadStrategy {
		public static final int kAMTLibraryLoadStrategy_atObtain			= 0;
		public static final int kAMTLibraryLoadStrategy_atValidate			= 1;
		public static final int kAMTLibraryLoadStrategy_atLaunch			= 2;
	}
	
	// Product license status
	public class AMTProductLicenseStatus {
		public static final int kAMTProductLicenseStatus_unlicensed			= 0;
		public static final int kAMTProductLicenseStatus_trial				= 1;
		public static final int kAMTProductLicenseStatus_serialized			= 2;
		public static final int kAMTProductLicenseStatus_activated			= 3;
	}
	
	// Feature license status
	public class AMTFeatureLicenseStatus {
		public static final int kAMTFeatureLicenseStatus_unlicensed			= 0;
		public static final int kAMTFeatureLicenseStatus_licensed			= 1;
	}
	
	// Interaction mode
	public class AMTInteractionMode {
		/**
		 * Values start at 1, not 0; ObtainProductLicense picks only headless (1) or overProductUI
		 * (3).
		 */
		public static final int kAMTInteractionMode_headless				= 1;
		public static final int kAMTInteractionMode_beforeProductUI			= 2;
		public static final int kAMTInteractionMode_overProductUI			= 3;
		public static final int kAMTInteractionMode_silent					= 4;
		public static final int kAMTInteractionMode_headlessClassic			= 5;
	}
	
	// Background validation status
	public class AMTBackgroundValidateStatus {
		public static final int kAMTBackgroundValidateStatus_notStarted 		= 0;
		public static final int kAMTBackgroundValidateStatus_inProgress 		= 1;
		public static final int kAMTBackgroundValidateStatus_needForeground 	= 2;
		public static final int kAMTBackgroundValidateStatus_complete 			= 3;
		public static final int kAMTBackgroundValidateStatus_complete_reconfigure = 4;
	}
	
	/*
	 ***** Following are values of AMTProductActionIndicatorType,  *****
	 ***** which is returned as integer by AMT APIs.               *****
	 */
	public class AMTProductActionIndicator {
		/**
		 * AMTObtainProductLicense returns one of these codes, and ObtainProductLicense passes it
		 * on unchanged.
		 */
		public static final int kAMTProductActionIndicator_continue            = 0;
		public static final int kAMTProductActionIndicator_reconfigure         = 1;
		public static final int kAMTProductActionIndicator_forceQuit           = 2;
		public static final int kAMTProductActionIndicator_amtFailure          = 3;
		public static final int kAMTProductActionIndicator_clientError         = 4;
		public static final int kAMTProductActionIndicator_parentNotActivated  = 5;
	}
	
	static boolean isEnabled = false;
	static boolean isChecked = false;
	
	private static String menuText = null;
	/**
	 * Starts as an empty array, so the length check in getLabel yields null even if the flag below
	 * were set before a native fill.
	 */
	private static String [] textArray = new String[0];
	/**
	 * Set only on the non-headless path of ObtainProductLicense; until then getLabel always
	 * returns null.
	 */
	private static boolean isMenuItemRetrieved	= false;
	public static final boolean bTracingOn = false;
	
	/**
	 * Set only on Windows, where it is handed to the two-argument AMTPreObtainProductLicense.
	 */
	static String amtLibPath;
	static URL url;
	
  /* 
   * Native functions from AMT 
   */
	
	public static final native int AMTPreObtainProductLicense(String sProductPath);
	
	/**
	 * Windows overload that also receives the file path of the native library computed in
	 * initialize.
	 */
	public static final native int AMTPreObtainProductLicense(String sProductPath, String sLibPath);
	
	public static final native int AMTObtainProductLicense(
			int iInteractionMode,
			int iOptions, 
			String sProductPath,
			String sSerialNumber,
			String sPrimaryFeatureName,
			String sSecondaryFeatureName,
			String sTertiaryFeatureName,
			int iMajorVersion,
			int iMinorVersion,
			String sLocale); 
			
	public static final native int AMTPreValidateProductLicense();
	
	public static final native int AMTValidateProductLicense(int iInteractionMode);
	
	public static final native int AMTReleaseProductLicense();
	
	public static final native String AMTGetSerialNumber();
	
/****
 * 	Following methods are for the AMT menu. 
 */
   
	public static final native String[] getMenuTextArray();
		
	public static final native boolean isEnabled(String sLabel);
	
	public static final native boolean isChecked(String sLabel);
	
	public static final native int invokeMenu(String  sMenuLabel, Object oWindowHandle);

/***
 *  Following methods are helper for AMT YFlex integration	
 */
	
	static void initialize(boolean bWin, String sProductPath)
	{	

		try {
			// windows 
			if (bWin){
				// FileLocator.resolve turns the bundle-relative URL into a platform URL, such as
				// file:, so that getPath yields a filesystem directory; if resolving fails, the
				// stack trace is printed and the unresolved URL is used.
				url = FileLocator.find(Platform.getBundle("com.adobe.flexide.amt"), new Path("/"), null); 
				try {
					url = FileLocator.resolve(url);
				} catch (IOException ie) {
					ie.printStackTrace();
				}		 
			
				// Worked example: getPath "/C:/ide/plugins/amt/" with arch "x86_64" gives
				// "/C:/ide/plugins/amt/os/win32/x86_64/amtlib.dll", and the leading slash is then
				// stripped to leave a drive path.
				amtLibPath = url.getPath()+"os/win32/"+Platform.getOSArch()+"/amtlib.dll";
				if(amtLibPath != null && amtLibPath.startsWith("/")){
					amtLibPath = amtLibPath.substring(1);
				}
				else if (amtLibPath != null && amtLibPath.startsWith("file:/")){
					// Drops the six characters of "file:/" when the path still carries a URL
					// scheme.
					amtLibPath = amtLibPath.substring(6);
				}
			
				// System.loadLibrary searches java.library.path for the platform file name of this
				// JNI library.
				System.loadLibrary("amt_win_jnilib");
			}
			else{
				System.loadLibrary("AMT_JNILib");
			}
		}catch(Exception e){
			// Any Exception while locating or loading returns before the pre-obtain call, so the
			// license library is not loaded.
			return;
		}
		
		// Windows passes amtLibPath so the native side loads the library from inside the bundle;
		// other platforms pass only the product path.
		int iWasAlreadyLoaded = 0;

		// load amtlib.dll, using the path to java files
		if(bWin)
			iWasAlreadyLoaded = AMTPreObtainProductLicense(sProductPath, amtLibPath);
		else 
			iWasAlreadyLoaded = AMTPreObtainProductLicense(sProductPath);	
	}
	
	/**
	 * Maps isHeadless to an interaction mode, calls the native obtain with the options argument
	 * fixed at 1, and in UI mode caches the menu labels for getLabel and RegistrationHandler. It
	 * returns the native action indicator, for example 0 (continue).
	 */
	static int ObtainProductLicense (String sProductPath,
			String sSerialNumber,
			String sPrimaryFeatureName,
			String sSecondaryFeatureName,
			String sTertiaryFeatureName,
			int iMajorVersion,
			int iMinorVersion,
			String sLocale,
			boolean isHeadless)
	{
		int iProductActionIndicator;
		int interactionMode;
		
		if(isHeadless){
			interactionMode = AMTInteractionMode.kAMTInteractionMode_headless;
		}
		else{
			interactionMode = AMTInteractionMode.kAMTInteractionMode_overProductUI;
		}
		
		iProductActionIndicator = AMTLib.AMTObtainProductLicense(interactionMode,
						  1,
						  sProductPath,
						  sSerialNumber,
						  sPrimaryFeatureName,
						  sSecondaryFeatureName,
						  sTertiaryFeatureName,
						  iMajorVersion,
						  iMinorVersion,
						  sLocale);
		
		// Headless runs skip the menu fetch, so getLabel stays null and RegistrationHandler leaves
		// its command disabled.
		if (!isHeadless)
		{
			textArray = AMTLib.getMenuTextArray();		
			isMenuItemRetrieved = true;
		}
		
		return iProductActionIndicator;

	}
	
	static void ReleaseProductLicense()
	{
		AMTLib.AMTReleaseProductLicense();
	}
	
	static String GetSerialNumber()
	{
		// Returns the native string unchanged.
		String encryptedSerialNumber = AMTLib.AMTGetSerialNumber();
		return encryptedSerialNumber;
	}
	
	// This method is used to get AMT menu item label
	public static String getLabel(int iIndex)
	{	
		// Returns null before labels are fetched, when the array is null or empty, or when the
		// index is past the end; for example, with two labels getLabel(2) returns null. The label
		// returned is also kept in menuText.
		if (!isMenuItemRetrieved)
			return null;
		
		if (( null == textArray ) || (0 >= textArray.length) || iIndex >= textArray.length)
			return null;
		
		menuText = textArray[iIndex];
		
		return menuText;
	}
}
