package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformLaunchParameter;

/*******************************************************************************
 * 
 * Android specific launch parameters.
 *
 */
public class ADBLaunchParameters extends MultiPlatformLaunchParameter 
{
}
