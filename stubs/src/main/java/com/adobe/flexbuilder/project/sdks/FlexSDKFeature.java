package com.adobe.flexbuilder.project.sdks;

/**
 * Stand-in for the IDE's SDK model: a feature an SDK may have, that an SDK-dependent
 * implementation needs (see IFlexSDK.createSDKDependentImplementation).
 */
public enum FlexSDKFeature
{
	/** The SDK holds AIR (its description gives an air-version). */
	AIR
}
