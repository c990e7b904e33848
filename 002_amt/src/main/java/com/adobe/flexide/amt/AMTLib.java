package com.adobe.flexide.amt;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

//--------------------------------------------------------------------------------
//
//     NAME
//       Provides access Adobe Application Manager native lib 
//
//--------------------------------------------------------------------------------
public class AMTLib {


	//---------------- global constants and definitions ------------------
	static boolean isEnabled = false;
	static boolean isChecked = false;
	
	
	
	//---------------- global variables ------------------	
    public static final boolean bTracingOn = false;  
	private static String   menuText  = null;   
	/**
	 * Empty until a non-headless ObtainProductLicense stores the native menu labels; getLabel also
	 * accepts a null array from that call.
	 */
	private static String[] textArray = new String[0];
	/**
	 * Set only by a non-headless ObtainProductLicense. Until then getLabel returns null for every
	 * index.
	 */
	private static boolean isMenuItemRetrieved = false;
	
	/**
	 * Windows only: the file-system path of the bundled amtlib.dll, passed to
	 * AMTPreObtainProductLicense.
	 */
	static String amtLibPath;
	static URL url;
	
    /**
     * The nested classes hold plain int codes, because the native methods take and return int.
     */
    public class AMTLibraryLoadStrategy
     {
     public static final int kAMTLibraryLoadStrategy_atObtain     = 0;        ///< Load the AMT library at the
                             ///< same time AMTObtainProductLicense() is called.
                             ///< This is the default strategy.
     public static final int kAMTLibraryLoadStrategy_atValidate   = 1;        ///< Load the AMT library at the
                             ///< same time AMTValidateProductLicense() is
                             ///< called.
     public static final int kAMTLibraryLoadStrategy_atLaunch       = 2;        ///< Load the AMT library before the
                             ///< process exwcutes. Client is responsible to
                             ///< ensure that the AMT library will be loaded
                             ///< before the very first call to
                             ///< AMTObtainProductLicense.
     }

    public class AMTProductLicenseStatus  
     {
     public static final int kAMTProductLicenseStatus_unlicensed  = 0;    ///< No license was found on this machine.
     public static final int kAMTProductLicenseStatus_trial       = 1;    ///< Last license expired and now in trial mode.
     public static final int kAMTProductLicenseStatus_serialized  = 2;    ///< A serialized license is installed.
     public static final int kAMTProductLicenseStatus_activated   = 3;    ///< An activated license is installed.
     }
                             


    public class AMTFeatureLicenseStatus  
     {
     public static final int kAMTFeatureLicenseStatus_unlicensed   = 0;    ///< The feature is not licensed.
     public static final int kAMTFeatureLicenseStatus_licensed     = 1;    ///< The feature is licensed
     }
                             


    public class AMTInteractionMode  
     {
     public static final int kAMTInteractionMode_headless           = 1;    ///< No UI will be displayed.
     public static final int kAMTInteractionMode_beforeProductUI    = 2;    ///< UI will be displayed before product UI is up.
     public static final int kAMTInteractionMode_overProductUI      = 3;    ///< UI will be display on top of product UI.
     public static final int kAMTInteractionMode_silent             = 4;    ///< UI (like progress window) will show up only if has
                                         ///< to handover work to the foreground process.
     public static final int kAMTInteractionMode_headlessClassic    = 5;///< No interection at all. AMT decides on continue action based on serialization.Recommended for server products.

     }
                             

    public class AMTBackgroundValidateStatus  
     {
     public static final int kAMTBackgroundValidateStatus_notStarted                = 0;    ///< Not started.
     public static final int kAMTBackgroundValidateStatus_inProgress                = 1;    ///< Validation is in progress.
     public static final int kAMTBackgroundValidateStatus_needForeground            = 2;    ///< Validation gather enough info and sent to
                                                      ///< foreground to finish.
     public static final int kAMTBackgroundValidateStatus_complete                  = 3;    ///< Validation is complete.
     public static final int kAMTBackgroundValidateStatus_complete_reconfigure      = 4;    ///< Validation is complete and need reconfigure, this is only possible for local key. Background validation shall do silent reconfiguration.
     }
                                    

    /**
     * Codes a caller can compare the ObtainProductLicense result against.
     */
    public class AMTProductActionIndicator  
     {
     public static final int kAMTProductActionIndicator_continue           = 0;    ///< Continue product execution.
     public static final int kAMTProductActionIndicator_reconfigure        = 1;    ///< Product should reconfigure itself.
     public static final int kAMTProductActionIndicator_forceQuit          = 2;    ///< Product should do a force quit.
     public static final int kAMTProductActionIndicator_amtFailure         = 3;    ///< Validation failed due to amt failure.
     public static final int kAMTProductActionIndicator_clientError        = 4;    ///< Validation failed due to client supplied info.
     public static final int kAMTProductActionIndicator_parentNotActivated = 5;    ///< Validation failed because the parent product is not activated.

     }
                             
    //---------------- native interface  ------------------    
    public final static native     int AMTPreObtainProductLicense(String sProductPath);
    /**
     * Windows overload that also receives the DLL path computed in initialize.
     */
    public final static native     int AMTPreObtainProductLicense(String sProductPath, String sAmtLibPath);

    /**
     * ObtainProductLicense always passes 1 as iLicenseMode and returns this result unchanged.
     */
    public final static native     int AMTObtainProductLicense(int iInteractionMode, 
                                                               int iLicenseMode, 
                                                               String sProductPath,
                                                               String sSerialNumber,
                                                               String sPrimaryFeatureName,
                                                               String sSecondaryFeatureName,
                                                               String sTertiaryFeatureName,
                                                               int iMajorVersion,
                                                               int iMinorVersion,
								                               String sLocale
                                                              );



    public final static native     int AMTPreValidateProductLicense();
    public final static native     int AMTValidateProductLicense(int iValidateMode);
    public final static native     int AMTReleaseProductLicense();

    public final static native     String AMTGetSerialNumber();
    
    /**
     * Menu labels by position. The handlers read index 0 (registration), 1 (deactivation) and 2
     * (update).
     */
    public final static native     String[] getMenuTextArray();
    public final static native     boolean isEnabled(String sLabel);
    public final static native     boolean isChecked(String sLabel);
    /**
     * oWindowHandle is null on Mac. On Windows it is the boxed shell handle, an Integer or a Long
     * depending on the handler.
     */
    public final static native     int     invokeMenu(String sMenuLabel, Object oWindowHandle);

    


	//---------------- static initializers and destructors  ------------------	
    static void initialize(boolean bWin, String sProductPath) 
    {
        // If locating or loading throws an Exception, initialize returns before any AMT call.
        try {
            if (bWin)
            {
                      
            	// Resolves the bundle root to a file URL so the DLL path under os/win32/x86 can be
            	// built from it.
            	url = FileLocator.find(Platform.getBundle("com.adobe.flexide.amt"), new Path("/"), null);
            	try {
            	         // If resolving fails, the unresolved bundle URL is kept and the stack
            	         // trace is printed.
            	         url = FileLocator.resolve(url);
            	} catch (IOException e) {
            	e.printStackTrace();
            	}
            	// Example: a root path of /C:/app/plugins/amt/ gives
            	// /C:/app/plugins/amt/os/win32/x86/amtlib.dll, and the step below turns it into
            	// C:/app/plugins/amt/os/win32/x86/amtlib.dll.
            	amtLibPath = url.getPath()+"os/win32/x86/amtlib.dll";
            	// A file URL path puts a slash before the drive letter. That slash is not part of
            	// a Windows path, so it is dropped.
            	if (amtLibPath!=null &&  amtLibPath.startsWith("/"))
            	{
            			amtLibPath = amtLibPath.substring(1);			
            	}
        		else if (amtLibPath!=null && amtLibPath.startsWith("file:/"))
        		{
        			// Drops a leading "file:/" (6 characters) if the path still carries one.
        			amtLibPath = amtLibPath.substring(6);
        		}
            	// Only the JNI bridge is loaded here. The DLL path is handed to the native side in
            	// the pre-obtain call below.
            	System.loadLibrary("amt_win_jnilib");
            }
            else
            {
             System.loadLibrary("AMT_JNILib");   
            }
        }
        catch (Exception excp)
        {
        	return;
        }
        
        
        //-----------------------------------------------------------------
        // now comes the AMT part
        int iWasAlreadyLoaded = 0;
        
        // Must run after the JNI library has loaded.
        if (bWin) 
        {
        iWasAlreadyLoaded = AMTPreObtainProductLicense(sProductPath, amtLibPath);
        }
        else
        {
        	iWasAlreadyLoaded = AMTPreObtainProductLicense(sProductPath);        	
        }
        

    };	


	/**
	 * Runs the native license call and returns its result unchanged. For non-headless use only, it
	 * then fetches the menu labels that the handlers need.
	 */
	static int ObtainProductLicense(String sProductPath, String sSerialNumber, String sPrimaryFeatureName, String sSecondaryFeatureName, String sTertiaryFeatureName, int iMajorVersion, int iMinorVersion, String sLocale, boolean isHeadless)
	{
		
		int interactionMode;
		int iProductActionIndicator;
		// Headless asks AMT to show no UI. Otherwise its UI is shown over the product's.
		if (isHeadless)
			interactionMode = AMTInteractionMode.kAMTInteractionMode_headless;
		else
			interactionMode = AMTInteractionMode.kAMTInteractionMode_overProductUI;
		
		
		iProductActionIndicator = AMTObtainProductLicense (interactionMode,
												1,
												sProductPath,	
												sSerialNumber,
												sPrimaryFeatureName,
												sSecondaryFeatureName,
												sTertiaryFeatureName,	
												iMajorVersion,	
												iMinorVersion,			        				  
												sLocale
												);    
	
		// Headless runs never fetch labels, so getLabel keeps returning null and the handlers stay
		// disabled.
		if (!isHeadless)
		{
			// get Strings for menu labels
			textArray = getMenuTextArray();
			isMenuItemRetrieved = true;
		}
		
		return iProductActionIndicator;
	}

	static void ReleaseProductLicense()
	{
		AMTReleaseProductLicense();		
	}
	
	static String GetSerialNumber()
	{
		String encryptedSerialNumber = AMTGetSerialNumber();
		return encryptedSerialNumber;
	}
	

	/**
	 * Returns the label at index i. Returns null before the labels are fetched or when i is past
	 * the end. i must not be negative.
	 */
	public static String getLabel(int i){
		
		if(!isMenuItemRetrieved)
			return null;
		
		if(textArray != null && textArray.length > 0 && i < textArray.length ) {
		menuText = (String)textArray[i];
		return menuText;
		} else
			return null;
		
	}
	
}
