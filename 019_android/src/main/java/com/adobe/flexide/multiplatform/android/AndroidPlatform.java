package com.adobe.flexide.multiplatform.android;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloConstants;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.multiplatform.android.exportrelease.AndroidExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.AbstractPlatform;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Android target platform.
 */
public class AndroidPlatform extends AbstractPlatform implements IPlatform3
{
	/** ID for the Android platform.*/
	public static final String ANDROID_PLATFORM_ID = "com.adobe.flexide.multiplatform.android.platform";
	public static final String ANDROID_BUILD_TARGET_DEVICE = "device";
	public static final String ANDROID_BUILD_TARGET_DESKTOP = "desktop";
	
	/**
	 * Stored into every new build target by initializeSettingsDefaults. onProjectLoaded migrates
	 * any target whose stored value is below 2, so raising this also needs a matching migration
	 * step there.
	 */
	public static final int ANDROID_SETTINGS_VERSION = 2;
	public static final String ANDROID_SETTINGS_VERSION_KEY = "androidSettingsVersion";
	public static final String AIR_DOWNLOAD_URL_KEY = "airDownloadURL";
	/**
	 * Portrait and landscape use the same deltas: 38 for height and 0 for width.
	 */
	private static final int DEVICE_CHROME_HEIGHT_DELTA = 38;
	private static final int DEVICE_CHROME_WIDTH_DELTA = 0;
	private static final int DEVICE_CHROME_HEIGHT_DELTA_LANDSCAPE = 38;
	private static final int DEVICE_CHROME_WIDTH_DELTA_LANDSCAPE = 0;
	
	/**
	 * The no-argument getNativeExtensionPlatformName returns this lowercased ("android-arm"). The
	 * overload that takes a build target returns it unchanged for the device target.
	 */
	private static final String NATIVE_EXTENSION_PLATFORM = "Android-ARM";
	public static final boolean IS_PORT_PLATFORM_EXCLUSIVE = true;
	
	/**
	 * Retrieves human readable name of the Android platform.
	 */
	public String getName()
	{
		return Messages.getString("AndroidPlatform.Name");
	}
	
	/**
	 * Retrieves  the ID of the Android platform.
	 */
	public String getPlatformId()
	{
		return ANDROID_PLATFORM_ID;
	}

	/**
	 * Retrieves short name of the Android platform.
	 */
	public String getShortName()
	{
		return IAndroidConstants.PLATFORM_SHORTNAME;
	}

	/**
	 * Initializes default build settings for the Android platform for the given build target.
	 */
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings outNewBuildTargetSettings)
	{
		// New targets start at the current settings version, so onProjectLoaded never migrates
		// them.
		outNewBuildTargetSettings.setIntSetting(ANDROID_SETTINGS_VERSION_KEY, ANDROID_SETTINGS_VERSION);
		outNewBuildTargetSettings.setStringSetting(AIR_DOWNLOAD_URL_KEY, "");
	}
	
	/**
	 * Called when a project gets loaded.
	 */
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings outBuildTargetSettings)
	{
		// We may need to update platform settings here to match any updates to how certain parameters are used
		int settingsVersion = outBuildTargetSettings.getIntSetting(ANDROID_SETTINGS_VERSION_KEY).intValue();

		// Targets saved before version 2 are switched to the device build target and restamped
		// with the current version. This means the migration runs only once per target.
		if(settingsVersion < 2)
		{
			// switch the android target to device
			outBuildTargetSettings.updateTopLevelBuildTargetDetails(outBuildTargetSettings.getPlatformID(), ANDROID_BUILD_TARGET_DEVICE);

			// Update our android settings version
			outBuildTargetSettings.setIntSetting(ANDROID_SETTINGS_VERSION_KEY, ANDROID_SETTINGS_VERSION);
		}
	}
	
	@Override
	public int getDeviceChromeHeightDelta() {
		return DEVICE_CHROME_HEIGHT_DELTA;
	}

	@Override
	public int getDeviceChromeWidthDelta()
	{
		return DEVICE_CHROME_WIDTH_DELTA;
	}


	@Override
	public int getDeviceChromeHeightDeltaLandscape()
	{
		return DEVICE_CHROME_HEIGHT_DELTA_LANDSCAPE;
	}

	@Override
	public int getDeviceChromeWidthDeltaLandscape()
	{
		return DEVICE_CHROME_WIDTH_DELTA_LANDSCAPE;
	}
	
	public Set<String> getBuildAutoExcludeExtensions()
    {
        // A new set is built on each call, so a caller that changes it does not affect later
        // calls.
        Set<String> excludeExtensions = new HashSet<String>(1);
        excludeExtensions.add(IAndroidConstants.APPLICATION_FILE_EXTENSION);
        
        return excludeExtensions;
    }

	public IMultiPlatformExportReleaseHandler getExportReleaseHandler() {
		// Each call returns a new handler, so no export state is shared between releases.
		return new AndroidExportReleaseHandler();
	}
	
	/**
	 * Returns the application package file extension without the '.'.
	 */
	public String getPackageExtension()
	{
		return IAndroidConstants.APPLICATION_FILE_EXTENSION;
	}
	
	/**
	 * Whether or not the current platform has any specific libraries that should be included in the
	 * library path when building. These libraries are typically considered to be external libraries
	 * and will therefore be included in the output SWF swz file for the platform.
	 */
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context) {
		// Android has no specific libraries
		return null;
	}
	
	/**
	 * Whether or not the current platform has any specific libraries that should be included in the
	 * library path when building.
	 */
	public boolean hasPlatformSpecificLibraries() {
		// Android has no specific libraries
		return false;
	}
	
	/**
	 * Validates the settings for the Android platform and returns an IStatus indicating the results.
	 */
	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings projectSettings)
	{
		// We have no settings that need validation
		return Status.OK_STATUS;
	}
	
	/**
	 * Allow any validation of a filename required for Android builds
	 *
	 * @param fileName The file name to validate
	 * @return true if the filename is valid, false otherwise
	 */
	public boolean validateFileName(String fileName)
	{
		// fileName must not be null. An empty name is rejected.
		int filenameLength = fileName.length();
		if ( filenameLength == 0 )
		{
			return false;
		}

		// A single listed character anywhere rejects the whole name. For example, "my&app" fails
		// and "my app" passes.
		for (int i=0; i<filenameLength; ++i)
		{
			char currentChar = fileName.charAt(i);

			//both / and \ are rejected, / being the workspace separator character,
			//along with other characters not allowed in filenames.
			if (currentChar == '/' ||
				currentChar == '\\' ||
				currentChar == ':' ||
				currentChar == '<' ||
				currentChar == '>' ||
				currentChar == '|' ||
				currentChar == '&')
				
			{
				return false;
			}
		}

		return true;
	}
	
	
	// ---------------------- Android specifics become here ----------------------
	
	
	/**
	 * Perform any platform specific additions to the application.xml for Android builds
	 *
	 * @param project: The project being built.
	 * @param applicationModelWriter: The modelWriter for the application.xml
	 * @param permissions: The permissions the user has set. If a platform permission is not in this list it will be deleted from the application.xml
	 * @param data: The data that was returned in from the getDefaultAdditionalProjectSettingsData() method. May be null.
	 * @return IStatus: A status denoting whether the application.xml was written successfully
	 */
	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project, 
			IApplicationXMLModelWriter applicationModelWriter,
			List<IPlatformPermissions> permissions, Object data)
	{	
		// The same manager writes both the color depth and the permissions into the descriptor.
		AndroidPlatformManager manager = AndroidPlatformManager.getManager();
		
		//the color depth element requires an AIR 3.0 runtime.
		//
		boolean writeColorDepth = project instanceof IApolloProject;
		
		Version version = project.getAirSDKVersion();
		if ( version != null )
		{
			// Color depth is written only for an IApolloProject whose AIR SDK version is known and
			// at least AIR_VERSION_3. An unknown version never writes it.
			writeColorDepth = writeColorDepth && version.compareTo(IApolloConstants.AIR_VERSION_3) >= 0;
		}
		else
		{
			writeColorDepth = false;
		}
		
		IStatus colorDepthStatus = null;
		if ( writeColorDepth )
		{
			colorDepthStatus = manager.writeColorDepth(applicationModelWriter);
		}
		else
		{
			colorDepthStatus = Status.OK_STATUS;
		}
		
		
		// Permissions are written whether or not the color depth step ran or failed.
		IStatus permissionStatus = manager.writePermissions(applicationModelWriter, permissions);

		//without color depth, only the permission status matters
		if ( writeColorDepth == false )
		{
			return permissionStatus;
		}
		
		
		
		//combine the messages of both statuses if either failed
		//
		StringBuilder statusMessage = new StringBuilder();
		
		// When both steps fail, the two messages become one error status, separated by a blank
		// line. When only one fails, its message is used alone.
		boolean combinedStatusIsNotValid = false;
		
		
		
		if ( colorDepthStatus.isOK() == false )
		{
			statusMessage.append(colorDepthStatus.getMessage());
			combinedStatusIsNotValid = true;
		}
		
		if ( permissionStatus.isOK() == false )
		{
			if ( combinedStatusIsNotValid )
			{
				statusMessage.append("\n\n");
			}
			else
			{
				combinedStatusIsNotValid = true;
			}
			statusMessage.append(permissionStatus.getMessage());
		}
		
		if ( combinedStatusIsNotValid )
		{
			return FlexProjectCore.createErrorStatus(statusMessage.toString(), null);
		}
		
		// Reached only when both statuses are OK.
		return permissionStatus;
	}
	
	/**
	 * Retrieves the default data that the platform will use for additional project settings.
	 * This will not be persisted in any way. This data may be used elsewhere for the platform if
	 * needed (e.g. To return a desktop swf).
	 * @return The data that will be maintained in memory.
	 */
	public Object getDefaultAdditionalSettingsData()
	{
		return null;
	}
	
	/**
	 * Provides a URL suitable to bright up online help for the passed in key.
	 */
	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject fp, String	keyword)
	{
		String flexHelpDomain = "http://www.adobe.com/go/";
		// The keyword is appended as is, without encoding, and must not be null.
		keyword =  flexHelpDomain.concat(keyword);

		return LocalizationUtil.localizeGoURL(keyword);
	}
	
	public String getNativeExtensionPlatformName()
	{
		// Lowercased here, while the device branch of the overload below keeps the original case.
		return NATIVE_EXTENSION_PLATFORM.toLowerCase();
	}

	public boolean doesSupportMultiplePlatformNames() {
		// Only one native extension platform name is used, so the list of multiple names is null.
		return false;
	}

	public String[] getMultipleNativeExtensionPlatformNames()
	{
		return null;
	}

	/**
	 * Validates the project specific settings that are also in app.xml.
	 * Add an error to the projectBuildValidationContext if the user's app.xml is not in a valid state.
	 */
	public void validateAppXml(IMultiPlatformActionScriptProject multiplatformProject, IFile applicationXml, IApolloXMLBuilderContext2 projectBuildValidationContext) {
		AndroidPlatformManager manager = AndroidPlatformManager.getManager();
		manager.validateAppXml(multiplatformProject, applicationXml, projectBuildValidationContext);
	}

	public String getDefaultBuildTargetName() {
		// The default is the device target, which is also first in the supported list.
		return ANDROID_BUILD_TARGET_DEVICE;
	}

	public String[] getSupportedBuildtargetNames() {
		return new String[]{ANDROID_BUILD_TARGET_DEVICE, ANDROID_BUILD_TARGET_DESKTOP};
	}

	/**
	 * buildTargetID must not be null. An ID other than device or desktop yields null.
	 */
	public String getNativeExtensionPlatformName(String buildTargetID) {
		String nativeExtensionPlatformName = null;
		if(buildTargetID.equals(ANDROID_BUILD_TARGET_DEVICE))
		{
			nativeExtensionPlatformName = NATIVE_EXTENSION_PLATFORM;
		}
		else if(buildTargetID.equals(ANDROID_BUILD_TARGET_DESKTOP))
		{
			nativeExtensionPlatformName = "os-based";
		}
		return nativeExtensionPlatformName;
	}
}
