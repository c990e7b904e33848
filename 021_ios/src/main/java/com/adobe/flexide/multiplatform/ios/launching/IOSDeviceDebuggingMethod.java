/*
 * Selects how an on-device iOS debug session connects: over USB or over Wi-Fi.
 */
package com.adobe.flexide.multiplatform.ios.launching;

public enum IOSDeviceDebuggingMethod {
	USB_DEBUGGING,
	WIFI_DEBUGGING,
}
