package com.adobe.flexide.multiplatform.android.launching;

/**
 * How a debug session reaches the application on an Android device: over USB (a port forwarded by
 * adb, the debugger connects to the application) or over Wi-Fi (the application connects to this
 * machine). Launch configurations store it by its name.
 */
public enum AndroidDeviceDebuggingMethod
{
	USB_DEBUGGING,
	WIFI_DEBUGGING
}
