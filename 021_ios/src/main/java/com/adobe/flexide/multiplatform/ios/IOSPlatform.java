/*
 * Supplies iOS behaviour to the multi-platform project framework: identifiers and build target
 * names, settings defaults and their upgrade on load, build exclusions, native extension platform
 * names, packaging parameters and application descriptor edits. Descriptor creation writes
 * UIDeviceFamily plist keys into a CDATA block under InfoAdditions, built by
 * createUIDeviceFamilyKeys and indented by indentCDataSection. Simulator SDK discovery is static.
 * getSimulatorSDKs caches a list in a shared field filled by forceGetSimulatorSDKs. That method
 * runs the isb tool with -ls only when isISBInstalled finds it through getISBPath on Mac OS X.
 */
package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.devices.IOSSimulatorDevice;
import com.adobe.flexide.multiplatform.ios.exportrelease.IOSExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.AbstractPlatform;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform2;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * IOSPlatform provides platform specific customizations for iOS platform.
 * This extends the AbstractPlatform in FlexIDE APIs, and resides in FlexIDE 
 * code base.
 */
public class IOSPlatform 
	extends AbstractPlatform
	implements IPlatform2
{

	// This is the Platform ID, this will be under custom extension, should be unique
	// across platforms.
	public static final String IOS_PLATFORM_ID = "com.adobe.flexide.multiplatform.ios.platform";
	
	// Build target name for 'device'
	public static final String IOS_BUILD_TARGET_DEVICE = "device";
	
	// Build target name for 'simulator'
	public static final String IOS_BUILD_TARGET_EMULATOR = "simulator";
	
	// Build target name for 'desktop'
	public static final String IOS_BUILD_TARGET_DESKTOP = "desktop";

    /**
     * Stored in each build target's settings; onProjectLoaded upgrades any target whose stored
     * version is lower than this.
     */
    public static final int IOS_SETTINGS_VERSION = 2;
    public static final String IOS_SETTINGS_VERSION_KEY = "iosSettingsVersion";
    
	// Height when device in portrait
	private static final int DEVICE_CHROME_HEIGHT_DELTA = 20;

	// Width when device in portrait
	private static final int DEVICE_CHROME_WIDTH_DELTA = 0;

	// Height when device in landscape, assuming top of screen and the 
	// device frame are at the same level
	private static final int DEVICE_CHROME_HEIGHT_DELTA_LANDSCAPE = 20;

	// Width when device in landscape, assuming top of screen and the 
	// device frame are at the same level
	private static final int DEVICE_CHROME_WIDTH_DELTA_LANDSCAPE = 0;
		
	public static final String IOS_SIMULATOR_VOLUMES_PATH = "/Volumes/Xcode/Xcode.app/Contents";

	public static final String IOS_SIMULATOR_XCODE_APPLICATIONS_PATH = "/Applications/Xcode.app/Contents";

	public static final String IOS_SIMULATOR_SDK_PATH_DEFAULT = "/Developer/Platforms/iPhoneSimulator.platform/Developer/SDKs";
	
	public static final String DOT_SDK = ".sdk";
	
	public static final String IPHONE_SIMULATOR = "iPhoneSimulator";

	public static final boolean IS_PORT_PLATFORM_EXCLUSIVE = false;
	
	/**
	 * Shared by all projects; it stays null until forceGetSimulatorSDKs runs on a machine where
	 * isb is found, after which getSimulatorSDKs returns it without rerunning the tool.
	 */
	private static ArrayList<String> simulatorSDKs;
	
	public static final int SIMULATOR_SDK_SETTINGS_ERROR = 20;
	public static final int PACKAGING_SETTINGS_CERTIFICATE_ERROR = 21;
	public static final int PACKAGING_SETTINGS_PROVISIONING_ERROR = 22;
	public static final int SIMULATOR_AND_PACKAGING_ERROR = 23;
	public static final int SIMULATOR_NOT_ENABLED_ERROR = 19;

    /**
     * Device and simulator names used by getNativeExtensionPlatformName(String), which picks
     * between them by build target.
     */
    private static final String NATIVE_EXTENSION_PLATFORM = "iPhone-ARM";
    public static final String IOS_DEVICE = "iOS Device ";
    
    private static final String NATIVE_EXTENSION_PLATFORM_EMULATOR = "iPhone-x86";
    
    @Override
    public String getPlatformId()
    {
    	return IOS_PLATFORM_ID;
    }
	
	@Override
	public String getName() 
	{
		return Messages.getString("iOSPlatform.Name");
	}
	
	@Override
	public int getDeviceChromeHeightDelta()
	{		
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
	
	@Override
	public String getShortName() {
		return IOSConstants.PLATFORM_SHORTNAME;
	}
	
	@Override
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings) {
		// New settings are stamped with the current version so onProjectLoaded will not migrate
		// them.
		settings.setIntSetting(IOS_SETTINGS_VERSION_KEY, IOS_SETTINGS_VERSION);
        // Both values start blank; IOSBuildTargetSettingsWrapper turns the blank path into an
        // empty Path and the empty package type into null.
        settings.setPathSetting(IOSBuildTargetSettingsWrapper.ATTR_PROVISIONING_FILE, new Path(""));
        settings.setStringSetting(IOSBuildTargetSettingsWrapper.ATTR_RELEASE_PACKAGE_TYPE, "");
    }
	
	@Override
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings) {
    	// Settings saved with a version below 2 get their top-level build target details updated
    	// for the device target; writing the new version afterwards keeps this from running again
    	// on the next load.
    	if (settings.getIntSetting(IOS_SETTINGS_VERSION_KEY) < IOS_SETTINGS_VERSION) {
    		String platformId = settings.getPlatformID();
			settings.updateTopLevelBuildTargetDetails(platformId, IOS_BUILD_TARGET_DEVICE);
    		settings.setIntSetting(IOS_SETTINGS_VERSION_KEY, IOS_SETTINGS_VERSION);
    	}
    }

    @Override
    public Set<String> getBuildAutoExcludeExtensions()
    {
    	// Only the ipa extension is excluded from the automatic build, given without a leading
    	// dot.
    	Set<String> excludeExtensions = new HashSet<String>(1);
    	excludeExtensions.add(IOSConstants.APPLICATION_FILE_EXTENSION);
    	return excludeExtensions;
    }

    @Override
	public Set<String> getBuildAutoExcludeFolders() 
    {
        Set<String> excludeExtensions = new HashSet<String>(1);
		// The AOT folder is the only folder excluded.
		excludeExtensions.add(IOSConstants.AOT_FOLDER_NAME);
		return excludeExtensions;
	}
    
	@Override
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler()
	{
		return new IOSExportReleaseHandler();
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IPlatform2#getPackageExtension()
	 */
	@Override
	public String getPackageExtension()
	{
		return IOSConstants.APPLICATION_FILE_EXTENSION;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.project.multiplatform.IPlatform2#onApplicationDescriptorCreation(com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject, com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter, java.util.List, java.lang.Object)
	 */
	@Override
	public IStatus onApplicationDescriptorCreation(
			IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter appXmlModelWriter,
			List<IPlatformPermissions> permissions, Object additionalSettings) {
		// Stays OK unless building the UIDeviceFamily keys throws; such failures are logged and
		// turned into an error status, while the display resolution tag is still written.
		IStatus retStatus = Status.OK_STATUS;
		String[] deviceFamilies;
		
		// Anything other than a String[], null included, falls back to both device families, "1"
		// and "2".
		if(additionalSettings instanceof String[])
		{
			deviceFamilies = (String[])additionalSettings;
		}
		else
		{
			deviceFamilies = (String[]) getDefaultAdditionalSettingsData();
		}
		
		Element e = appXmlModelWriter.getRootElement();
		// The keys go under root, then the TAG_IPHONE element, then InfoAdditions, each fetched or
		// created by getOrCreateTag.
		Element iPhoneTag = appXmlModelWriter.getOrCreateTag(e, IOSConstants.TAG_IPHONE);
		Element infoAdditionsTag = appXmlModelWriter.getOrCreateTag(iPhoneTag, IOSConstants.TAG_INFO_ADDITIONS);
		NodeList infoAdditionsChildren = infoAdditionsTag.getChildNodes();
		
		NodeList children = infoAdditionsChildren;
		boolean hasCDATA = false;
		// Only the first CDATA child is extended, because the break ends the loop after it.
		for(int i=0; i<children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				hasCDATA = true;
				CDATASection cdataSection = (CDATASection)child;
				String cdataBody = cdataSection.getData();
				
				if(cdataBody != null)
				{
					try {
						String UIDeviceFamilyString = createUIDeviceFamilyKeys(deviceFamilies);
						// Appends the keys after a line separator rather than replacing the body,
						// so text already in the CDATA is kept.
						cdataSection.setData(cdataBody.concat(System.getProperty("line.separator").concat(UIDeviceFamilyString)));
					} catch (Exception exception) {
						GlobalLog.log(exception.getLocalizedMessage(), exception);
						retStatus = FlexProjectCore.createErrorStatus(
								Messages.format("iOSPlatform.error.errorWritingTag", IOSConstants.TAG_UIDEVICEFAMILY), exception); //$NON-NLS-1$
					}
				}
				break;
			}
			
		}
		// With no CDATA child yet, a new CDATA section holding only the keys is created and
		// appended to InfoAdditions.
		if(!hasCDATA)
		{
			try {
				String UIDeviceFamilyString = createUIDeviceFamilyKeys(deviceFamilies);
				CDATASection cdataSection = appXmlModelWriter.getDocument().createCDATASection(UIDeviceFamilyString);
				infoAdditionsTag.appendChild(cdataSection);
			} catch (Exception exception) {
				GlobalLog.log(exception.getLocalizedMessage(), exception);
				retStatus = FlexProjectCore.createErrorStatus(
						Messages.format("iOSPlatform.error.errorWritingTag", IOSConstants.TAG_UIDEVICEFAMILY), exception); //$NON-NLS-1$
			}
		}
		
		// setTextContent replaces any text the element already had with "high".
		Element requestedDisplayResolution = appXmlModelWriter.getOrCreateTag(iPhoneTag, IOSConstants.TAG_REQUESTED_DISPLAY_RESOLUTION);
		requestedDisplayResolution.setTextContent(IOSConstants.DEFAULT_REQUESTED_DISPLAY_RESOLUTION);
		return retStatus;
	}
	
	/**
	 * Create UIDeviceFamily String in the following format.
	 * <key>UIDeviceFamily</key>
			<array>
				<string>1</string>
				<string>2</string>
			</array>
	 */
	private String createUIDeviceFamilyKeys(String[] deviceFamilies) {
		// The platform separator is \r\n on Windows and \n elsewhere, and indentCDataSection must
		// replace the same sequence.
		String newLine = System.getProperty("line.separator");
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append("<key>");
		contentBuilder.append(IOSConstants.TAG_UIDEVICEFAMILY);
		contentBuilder.append("</key>");
		contentBuilder.append(newLine);
		
		contentBuilder.append("<array>");
		
		// For {"1","2"} this builds <key>UIDeviceFamily</key>, <array>, two tab-indented <string>
		// lines and </array>, each on its own line; an empty array gives <array> and </array> on
		// consecutive lines.
		for(String deviceFamily : deviceFamilies)
		{
			contentBuilder.append(newLine).append("\t<string>"); //$NON-NLS-1$
			contentBuilder.append(deviceFamily);
			contentBuilder.append("</string>");
		}
		contentBuilder.append(newLine).append("</array>");
		

		// Add white space for formatting
		String UIDeviceFamilyString =  indentCDataSection(contentBuilder.toString());
		return UIDeviceFamilyString;
	}

	/**
	 * @param cdataString - string for cdatasection
	 * 
	 * indentCDataSection adds 3 tabs in front of every new line into UIDeviceFamily string.
	 * 
	 * Sample nestedArrayCDSection:
	 * <key>UIDeviceFamily</key>
				<array>
					<string>1</string>
					<string>2</string> 
				</array>
	 * 
	 * @return cDataSection with 3 tabs added in front of every NEW_LINE
	 */
	private String indentCDataSection(String cdataString) 
	{
		// On Windows each \r\n becomes \n plus three tabs, so the result uses \n only; elsewhere
		// each \n gains three tabs.
		String os = Platform.getOS();
		if(os.equals(Platform.OS_WIN32))
		{
			cdataString = cdataString.replaceAll("\r\n", 
					"\n\t\t\t");
		}
		else
		{
			cdataString = cdataString.replaceAll("\n", 
					"\n\t\t\t");
		}
		// Example: "<key>K</key>\n<array>" becomes "\n\t\t\t<key>K</key>\n\t\t\t<array>\n\t\t", so
		// every line starts at three tabs and the closing CDATA marker sits at two.
		cdataString = "\n\t\t\t" +
				cdataString +
				"\n\t\t";
		return cdataString;
	}

	@Override
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(
			IActionScriptProjectSettings context) {
		return null;
	}

	@Override
	public boolean hasPlatformSpecificLibraries() {
		// False, so no platform-specific libraries are reported, in line with the null path list
		// from getPlatformSpecificLibraryPath.
		return IS_PORT_PLATFORM_EXCLUSIVE;
	}

	@Override
	public IStatus validateProjectSettings(
			IMultiPlatformActionScriptProjectSettings projectSettings) {
		return Status.OK_STATUS;
	}

	@Override
	public boolean validateFileName(String fileName) {
		// Reject characters not allowed in a file name
		int len = fileName.length();
		// A null fileName fails with NullPointerException on the length call before this check.
		if (len == 0)
			return false; // empty string is not a valid file name
		// Path separators, colon, angle brackets, pipe and ampersand are rejected, and every other
		// character is accepted, so "my app.v2" passes and "a/b" fails.
		for (int i = 0; i < len; i++) {
			char c = fileName.charAt(i);
			if (c == '/' || c == '\\' || c == ':' || c == '<' || c == '>'
					|| c == '|' || c == '&')
				return false;
		}
		return true;
	}

	@Override
	public Object getDefaultAdditionalSettingsData() {
		// A fresh array on each call, so callers may change it; the order is "1" then "2".
		return new String[] {IOSConstants.IOSUIDeviceFamily.IPHONE_IPODTOUCH, 
    			IOSConstants.IOSUIDeviceFamily.IPAD};
	}

	@Override
	public String getURLForOnlineHelp(
			IMultiPlatformActionScriptProject project, String keyword) {
		// Two keywords map to fixed help pages; any other keyword is appended to the base go-link
		// and localized the same way.
		if("fb47_device_help".equals(keyword))
			return  LocalizationUtil.localizeGoURL(IOSConstants.GO_URL_IOS_DEPLOYMENT);
		else if("fb47_device_debug_help".equals(keyword))
			return  LocalizationUtil.localizeGoURL(IOSConstants.GO_URL_IOS_DEBUG);
		else
			return LocalizationUtil.localizeGoURL("http://www.vendor.example/go/"+keyword);
	}

	@Override
	public String getNativeExtensionPlatformName() {
		// Lower-cased device name, "iphone-arm"; the build-target overload below returns names in
		// their original case.
		return NATIVE_EXTENSION_PLATFORM.toLowerCase();
	}	

	// specifies whether this IPlatform supports mutiple device platform names
	@Override
	public boolean doesSupportMultiplePlatformNames() {
		return false;
	}

	// returns a list of all device platform names supported by this IPlatform
	@Override
	public String[] getMultipleNativeExtensionPlatformNames() {
		return null;
	}
	
	/**
	 * When isb is missing, the cache stays null, so each call retries the lookup and returns null.
	 */
	public static ArrayList<String> getSimulatorSDKs(IMultiPlatformActionScriptProject project){
		if (simulatorSDKs == null)
			forceGetSimulatorSDKs(project);
		return simulatorSDKs;
	}
	
	/**
	 * Scans the folder without running isb. It returns null for a null location, an empty list
	 * when the folder is missing or empty, and otherwise the names of entries ending in .sdk, such
	 * as "iPhoneSimulator6.0.sdk", in listing order.
	 */
	public static ArrayList<String> getSimulatorSDKsWithoutISB(String sdkLocationString){
		ArrayList<String> listOfSDKs = null;
		if (sdkLocationString != null) {
			listOfSDKs = new ArrayList<String>();
			File sdkLocation = new File(sdkLocationString);
			File[] files = sdkLocation.listFiles();
			if (files == null || files.length == 0){
				return listOfSDKs;
			}
			else{
				for (int i = 0; i < files.length; i++) {
					File currentFile = files[i];
					Path p = new Path(currentFile.getAbsolutePath());
					String extension = p.getFileExtension();
					if (extension == null)
						continue;
					if (extension.equals("sdk")) {
						listOfSDKs.add(currentFile.getName());
					}
				}
			}
		}
		return listOfSDKs;
	}
	
	public static ArrayList<String> forceGetSimulatorSDKs(IMultiPlatformActionScriptProject project){
		// Without isb the cache is left as it was and null is returned.
		if (!isISBInstalled(project)){
			return null;
		}
		// The cache is reset before isb runs, so when a run fails with a logged exception callers
		// get an empty list rather than an earlier one.
		simulatorSDKs = new ArrayList<String>();
		try {
			String ISBexecutable = getISBPath(project);
			
			ArrayList<String> isblsCommand = new ArrayList<String>();
			isblsCommand.add(ISBexecutable);
			isblsCommand.add("-ls");
			
			NullProgressMonitor monitor = new NullProgressMonitor();
			MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
			// Runs isb -ls and collects its standard output for parsing.
			pb.execute(isblsCommand, monitor);
			if (monitor.isCanceled())
				return null;
			String output = pb.getOutput();
			// parseSDKStrings can return null, and that null then replaces the cached list.
			simulatorSDKs = parseSDKStrings(output);
		} catch (IOSSDKException e) {
			GlobalLog.log(e.getMessageHeader(), e);
		} catch (IOException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		} catch (InterruptedException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		return simulatorSDKs;

	}
	
	private static ArrayList<String> parseSDKStrings(String output){
		// Each line must parse as a float, so "6.1" becomes "iPhoneSimulator6.1.sdk". The list is
		// then reversed, so output "5.1" then "6.1" yields [iPhoneSimulator6.1.sdk,
		// iPhoneSimulator5.1.sdk]. String.split drops trailing empty strings, so the array is
		// never null.
		String[] sdkNumbers = output.split(System.getProperty("line.separator"));
		if (sdkNumbers == null || sdkNumbers.length == 0)
			return null;
		
		ArrayList<String> sdkStrings = new ArrayList<String>();
		
		for (int i = 0; i < sdkNumbers.length; i++) {
			try{
				//Checks that the line is an SDK version number
				Float.parseFloat(sdkNumbers[i]);
				String sdkString = IPHONE_SIMULATOR+sdkNumbers[i]+DOT_SDK;
				sdkStrings.add(sdkString);
			} catch (NumberFormatException nfe){
				return null;
			}
		}
		Collections.reverse(sdkStrings);
		return sdkStrings;
	}

	public static String getISBPath(IMultiPlatformActionScriptProject project) throws IOSSDKException {
		IPath isbPath = null;
		// With a project, isb must exist under that project's SDK, or an IOSSDKException naming
		// the checked path is thrown. Without a project, the default SDK is tried, and
		// ISBNotFoundInAnySDK is thrown when isb is absent there.
		if(project!=null){
			isbPath = project.getProjectSettings().getFlexSDK().getLocation().append(IOSConstants.ISB_PATH);
			if(!isbPath.toFile().exists()){
				throw new IOSSDKException(Messages.format("IOSSDKException.ISBNotFound", isbPath.toOSString()));
			}
			return PathUtils.adjustUrlForWindowsEncodingProblem(isbPath.toOSString(), true);
		}
		else{
		    isbPath = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK().getLocation().append(IOSConstants.ISB_PATH);
			if(isbPath.toFile().exists()){
				return PathUtils.adjustUrlForWindowsEncodingProblem(isbPath.toOSString(), true);
			}
		}
		throw new IOSSDKException(Messages.format("IOSSDKException.ISBNotFoundInAnySDK"));
	}
	
	public static boolean isISBInstalled(IMultiPlatformActionScriptProject project){
		// Only Mac OS X is checked for isb; elsewhere this returns false without touching the SDK,
		// and lookup exceptions become false.
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			try {
				getISBPath(project);
				return true;
			} catch (IOSSDKException e) {
				return false;
			}
		}
		return false;
	}
	
	public static String[] getSimulatorDevices() {
		return IOSSimulatorDevice.SIMULATOR_DEVICES;
	}
    
	@Override
	public String getDefaultBuildTargetName(){
		return IOS_BUILD_TARGET_DEVICE;
	}
	
	@Override
	public String[] getSupportedBuildtargetNames(){
		// Device comes first, matching getDefaultBuildTargetName.
		return new String[] {IOS_BUILD_TARGET_DEVICE,
				IOS_BUILD_TARGET_EMULATOR,
				IOS_BUILD_TARGET_DESKTOP};
	}
	

	@Override
	public String getNativeExtensionPlatformName(String launchConfiguration) {
		// Device maps to the ARM name, simulator to the x86 name, desktop to "os-based", and any
		// other target to null; a null argument throws NullPointerException.
		if (launchConfiguration.equals(IOSPlatform.IOS_BUILD_TARGET_DEVICE))
			return NATIVE_EXTENSION_PLATFORM;
		else if (launchConfiguration.equals(IOSPlatform.IOS_BUILD_TARGET_EMULATOR))
			return NATIVE_EXTENSION_PLATFORM_EMULATOR;
		else if (launchConfiguration.equals(IOSPlatform.IOS_BUILD_TARGET_DESKTOP))
			return "os-based";
		return null;
	}

	@Override
	public boolean isReducedSizePackagingSupported() {
		return false;
	}

	@Override
	protected void addPackaginParameters(IActionScriptProject project,
			ArrayList<String> packagingParmeters) {
		// -platformsdk is appended at the end. The two optional flags are added only when
		// isParameterNeededInAirVersion says the project needs them.
		if (packagingParmeters != null){
			packagingParmeters.add("-platformsdk");
			
            // The index is taken once, before any insertion. With -provisioning-profile at index
            // 5, -hideAneLibSymbols is inserted at 5, then -sampler is also inserted at 5. The
            // list ends up as -sampler, -hideAneLibSymbols, -provisioning-profile.
            int provisioningProfileIndex = packagingParmeters.indexOf("-provisioning-profile");
            
            if (AIRPackageParameterModificationHelper.isParameterNeededInAirVersion
                    ("-hideAneLibSymbols", project))
            {
                if (provisioningProfileIndex != -1)
                {
                	packagingParmeters.add(provisioningProfileIndex, "-hideAneLibSymbols");
                }
                else
                {
                	packagingParmeters.add("-hideAneLibSymbols");
                }
            }

            if (AIRPackageParameterModificationHelper.isParameterNeededInAirVersion
            	("-sampler", project))
            {
                if (provisioningProfileIndex != -1)
                {
                    packagingParmeters.add(provisioningProfileIndex, "-sampler");
                }
                else
                {
                	// Without a provisioning profile, both flags follow -platformsdk at the end of
                	// the list.
                	packagingParmeters.add("-sampler");
                }
            }
		}
	}
}
