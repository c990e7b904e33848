/*
 * Writes a supportedProfiles element with the value mobileDevice into an AIR application
 * descriptor when a build target uses reduced-size packaging. handleReducedSizedPackaging runs the
 * checks in order: the project must be AIR-based, its SDK's AIR version at least 3.1 and its
 * platform must support the feature; only then is the target's own setting consulted, and the XML
 * is written only if that setting is on. The class keeps no state beyond its constants.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.AppXMLFileModificationHelper;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.resources.IFile;
import org.osgi.framework.Version;
import org.w3c.dom.Element;

public class MultiPlatformReducedSizePackageHandler
{
	public static void handleReducedSizedPackaging( IAIRBasedProject project, String platformID, String buildTarget, IFile appXML )
	{
		if ( isReducedSizePackagingSupported( project, platformID ) )
		{
			// add to the application xml only if it
			// is configured for the build target
			if ( isReducedPackagingNeeded( project, platformID, buildTarget ) )
				addToAppXMLModel( project, appXML );
		}
	}

	private static boolean doesAIRVersionSupportReducedCaptiveRuntime( IAIRBasedProject project )
	{
		// Selecting the air version in this SDK
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		if ( sdk != null )
		{
			Version airVersion = sdk.getAirVersion();
			if ( airVersion != null )
			{
				// Major is compared first, so minor matters only when major equals 3: AIR 3.0
				// fails, while 3.1 and 4.0 pass. A null SDK or null AIR version yields false.
				if ( airVersion.getMajor() > SUPPORTED_MAJOR_VERSION
						|| ( airVersion.getMajor() == SUPPORTED_MAJOR_VERSION && airVersion.getMinor() >= SUPPORTED_MINOR_VERSION ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	// Reduced size captive runtime
	public static final int SUPPORTED_MAJOR_VERSION = 3;

	public static final int SUPPORTED_MINOR_VERSION = 1;

	private static final String PROFILE_TAG_NAME = "supportedProfiles"; //$NON-NLS-1$

	private static final String PROFILE_VALUE = "mobileDevice"; //$NON-NLS-1$

	public static void initializeReducedSizeInfoFromAIRSDK()
	{
	}

	/**
	 * Non-AIR projects, AIR versions below 3.1 and platform IDs unknown to the manager all give
	 * false.
	 */
	public static boolean isReducedSizePackagingSupported( IActionScriptProject project, String platforID )
	{
		if ( project instanceof IAIRBasedProject )
		{
			if ( doesAIRVersionSupportReducedCaptiveRuntime( (IAIRBasedProject)project ) )
			{
				IPlatform platform = MultiPlatformManager.getManager().getPlatformByID( platforID );
				if ( platform != null )
					return platform.isReducedSizePackagingSupported();
			}
		}
		return false;
	}

	public static boolean isReducedPackagingNeeded( IAIRBasedProject project, String platformId, String target )
	{
		IActionScriptBuildTargetSettings settings = project.getProjectSettings().getBuildTargetSettings( platformId, target );
		// A missing target, or settings of a type without the multi-platform flag, counts as not
		// needing reduced packaging.
		if ( settings != null && settings instanceof IMultiPlatformBuildTargetSettings )
		{
			return ( (IMultiPlatformBuildTargetSettings)settings ).isReducedSizePackagingUsed();
		}

		return false;

	}

	private static void addToAppXMLModel( IAIRBasedProject project, IFile appXML )
	{
		AppXMLCreator appXMLCreator = AppXMLFileModificationHelper.getAppXMLCreator( project, null, appXML, null );
		// Without a creator there is no descriptor model to edit, so the file is left untouched.
		if ( appXMLCreator == null )
			return;

		// insert/update profile
		ApplicationXMLModel modelWriter = appXMLCreator.getModel();
		if ( modelWriter != null )
		{
			Element rootElement = modelWriter.getRootElement();
			Element profileNode = modelWriter.getOrCreateTag( rootElement, PROFILE_TAG_NAME );
			// setTextContent replaces any existing text, so repeated runs leave one value rather
			// than appending.
			profileNode.setTextContent( PROFILE_VALUE );

			AppXMLFileModificationHelper.writeToFile( appXMLCreator );
		}

	}
}
