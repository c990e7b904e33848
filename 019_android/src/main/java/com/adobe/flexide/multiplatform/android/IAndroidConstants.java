package com.adobe.flexide.multiplatform.android;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * This class contains Constants used throughout the Android plugin
 */
public class IAndroidConstants
{
	/** The shortcut name of the Android platform. This name will be shown in the user interface */
	public static final String PLATFORM_SHORTNAME = "Android";
	
	/** The application file extension */
	public static final String APPLICATION_FILE_EXTENSION = "apk";

	/**
	 * The leading dot is kept on purpose. In the Android manifest convention, a class name
	 * starting with "." is resolved relative to the application package, so this must not be
	 * changed to a fully qualified name.
	 */
	public static final String APPLICATION_MAIN_ACTIVITY = ".AppEntry";
	
	/** The AIR runtime application ID on Android devices. */
	public static final String AIR_RUNTIME_APP_ID = "com.adobe.air";
	
	/** The intent to query the AIR version installed on the device */
	public static final String AIR_RUNTIME_VERSION_INTENT = AIR_RUNTIME_APP_ID + ".GetVersionCode";
	
	/** The path to the AIR runtime on Android devices, relative to the SDK path. */
	public static final String AIR_DEVICE_RUNTIME_PATH_IN_SDK = "/runtimes/air/android/device/Runtime.apk";
	
	/** The path to the AIR runtime on Android emulator, relative to the SDK path. */
	public static final String AIR_EMULATOR_RUNTIME_PATH_IN_SDK = "/runtimes/air/android/emulator/Runtime.apk";

	/** The minimum supported Android OS version */
	public static final Version MINUMUM_SUPPORTED_ANDROID_OS_VERSION = new Version(2, 2, 0);
	
	/** The Android market AIR download URI */
	public static final String ANDROID_MARKET_AIR_URI = "https://market.android.com/details?id=" + AIR_RUNTIME_APP_ID;

	/** The Amazon Android AIR runtime download URI */
	public static final String AMAZON_APPSTORE_AIR_URI = "http://www.amazon.com/gp/mas/dl/android?p=" + AIR_RUNTIME_APP_ID;
	
	/** The adb path, relative to the SDK Path */
	public static final String ADB_PATH = Platform.getOS().equals(Platform.OS_MACOSX) ? "/lib/android/bin/adb" : "/lib/android/bin/adb.exe";
	
	/** Return the path ID to store the AndroidSDK's location */
	public static final String SDK_PATH = "com.adobe.flexbuilder.android.android_sdk_path";
	
	/** The Android debug certificate extension */
	public static final String DEBUG_CERTIFICATE_EXTENSION  = ".p12";

	/** The Android debug certificate name, without the extension */
	public static final String DEBUG_CERTIFICATE_NAME       = "debug-certificate-android";

	/** The Android debug certificate password */
	public static final String DEBUG_CERTIFICATE_PASS       = "debug";
	
	/** The Android debug certificate path in the Plug-in SDK. */
	public static final String DEBUG_CERTIFICATE_PATH       = "/resources/" + DEBUG_CERTIFICATE_NAME + DEBUG_CERTIFICATE_EXTENSION;
	
	/** Keyword for detecting emulator instances */
	public static final String EMULATOR                     = "emulator";

	/** Archive property flag to control application deployment, as in <property key="DeployApplications" value="true" /> */
	public static final String PROPERTY_DEPLOY_APPLICATIONS_KEY = "DeployApplications";

	/** Archive property flag to control captive runtime inclusion, as in <property key="IncludeCaptiveRuntime" value="true" /> */
	public static final String PROPERTY_INCLUDE_CAPTIVE_RUNTIME_KEY     = "IncludeCaptiveRuntime";
}
