/*
 * Declares an iOS-specific subtype of MultiPlatformLaunchParameter with no members of its own.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformLaunchParameter;

public class IOSLaunchParameters extends MultiPlatformLaunchParameter 
{
}
