package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Stand-in for the IDE's SDK model: one Flex or Flash (AIR) SDK installed on the machine.
 * Answers the SDK's name, folder and versions.
 */
public interface IFlexSDK
{
	/** The SDK's name, e.g. "Flex 4.6.0"; names are unique among the installed SDKs. */
	String getName();

	/** The SDK's folder in the file system. */
	IPath getLocation();

	/** The SDK's version, e.g. 4.6.0. */
	Version getVersion();

	/** The Flash Player version the SDK compiles for, or null if the SDK does not say. */
	FlashPlayerVersion getTargetPlayerVersion();

	/** The AIR version shipped with the SDK, or null if the SDK does not say. */
	Version getAirVersion();

	/** The AIR version with all its parts (major.minor.micro.build); null when the SDK has no AIR. */
	Version getFullAirVersion();

	/** The SDK's built-in themes, for a project of those settings. */
	IFlexThemeFetcher getThemeFetcher(IActionScriptProjectSettings settings);

	/** The link type of the framework for AIR (mobile: true) applications. */
	int getAirDefaultLinkType(boolean mobile);

	/** The player version AIR (mobile: true) applications target. */
	FlashPlayerVersion getAirTargetPlayerVersion(boolean mobile);

	/** Whether the SDK is an ActionScript-only (AIR) SDK without the Flex framework. */
	boolean isFlashSDK();

	/** The SDK's configuration file for AIR mobile applications (frameworks/airmobile-config.xml). */
	java.io.File getAirMobileConfigFile();

	/**
	 * A new implementation, for this SDK, of the interface type (constructed with the arguments; none
	 * with null); a CoreException when the SDK lacks one of the features or has no implementation of
	 * the type (the stand-in has one of IAPKPackager).
	 */
	Object createSDKDependentImplementation(Class<?> type, Object[] arguments, FlexSDKFeature[] requiredFeatures)
			throws org.eclipse.core.runtime.CoreException;
}
