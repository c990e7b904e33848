package com.adobe.flexide.multiplatform.ios;

import org.eclipse.core.runtime.Platform;

/**
 * Contains IOS related constants.
 */
public class IOSConstants {
	// Platform ShortName
	public static final String PLATFORM_SHORTNAME = "iOS";

	// Build Output File Extension. 
	public static final  String APPLICATION_FILE_EXTENSION = "ipa";
	
	// iOS Deployment Help
    public static final String GO_URL_IOS_DEPLOYMENT = "http://www.vendor.example/go/fb47_ios";

    // iOS Certificate Creation Help
    public static final String GO_URL_IOS_CERTIFICATE = "http://www.vendor.example/go/fb47_ios_cert";
    
    // iOS Debugging Help
    public static final String GO_URL_IOS_DEBUG = "http://www.vendor.example/go/fb47_ios_debug_help";

    // Apple UIDeviceFamily keys constants.
    public static final String TAG_IPHONE = "iPhone";
    /**
     * Element names for the iPhone > InfoAdditions branch of the application descriptor, where the
     * UIDeviceFamily keys go into a CDATA section.
     */
    public static final String TAG_INFO_ADDITIONS = "InfoAdditions";
    public static final String TAG_UIDEVICEFAMILY = "UIDeviceFamily";
    
    // iOS specifies The native resolution that this application can run at.
    public static final String TAG_REQUESTED_DISPLAY_RESOLUTION = "requestedDisplayResolution";
    /**
     * IOSPlatform writes this on every descriptor creation, replacing any existing text of the
     * element.
     */
    public static final String DEFAULT_REQUESTED_DISPLAY_RESOLUTION = "high";
    
    // UIDeviceFamily key values
    public class IOSUIDeviceFamily
    {
        // iPhone and iPod touch devices.
    	public static final String IPHONE_IPODTOUCH = "1";

        // iPad devices.
        public static final String IPAD = "2";
    }
    
    // Path to Captive sdk location.
    public static final String IOS_CAPTIVE_SDK_PATH = "utilities/ipa_packager/lib/"; 
    
    // Path to isb executable, only available on Mac OS X.
    public static final String ISB_PATH =  
    		Platform.getOS().equals(Platform.OS_MACOSX)? 
    				"/lib/aot/bin/isb/isb" : null;
    
    // Path to Idb executable location.
    public static final String IDB_PATH = 
    		Platform.getOS().equals(Platform.OS_MACOSX)? 
    				"/lib/aot/bin/iOSBin/idb" : "/lib/aot/bin/iOSBin/idb.exe";
    
    /**
     * Folder name that IOSPlatform excludes from automatic builds.
     */
    public static final String AOT_FOLDER_NAME = "AOT";
    
    public static final String dSYM_FOLDER_END_STRING = ".dsym";
}
