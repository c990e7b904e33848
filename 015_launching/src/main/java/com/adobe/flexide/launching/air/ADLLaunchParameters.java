/*
 * Holds the settings of one ADL launch (launch mode, URL, an AIRLaunchInfo and a native-extension
 * flag) and turns them into a flat list of named string parameters and back. getLaunchParameters
 * turns the current values into fifteen name/value pairs. getEmptyLaunchParameters gives the same
 * fifteen names, each paired with FBValue. applyModification sends fourteen of those values, all
 * but the launch mode, through a modification handler and writes the results back. The name
 * constants link the two directions, so a value listed under one name is looked up for
 * modification under that same name.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.LaunchParameter;

import flash.tools.debugger.AIRLaunchInfo;

import java.io.File;
import java.util.ArrayList;

public class ADLLaunchParameters 
{
    /**
     * Parameter names are read from the message bundle, so their exact text depends on the bundle;
     * each name is used both when listing a value and when asking the handler for its changed
     * value.
     */
    public static final String LAUNCH_MODE = Messages.getString("ADLLaunchParameters.LAUNCH_MODE");
    public static final String LAUNCH_URL =  Messages.getString("ADLLaunchParameters.LAUNCH_URL");
    
    public static final String AIRLaunchInfo_AirDebugLauncher = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_AirDebugLauncher");    
    public static final String AIRLaunchInfo_AirRuntimeDir = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_AirRuntimeDir");
    public static final String AIRLaunchInfo_AirSecurityPolicy = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_AirSecurityPolicy");
    public static final String AIRLaunchInfo_ApplicationContentRootDir = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_ApplicationContentRootDir");
    public static final String AIRLaunchInfo_ApplicationArgumentsArray = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_ApplicationArgumentsArray");
    public static final String AIRLaunchInfo_ApplicationArguments = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_ApplicationArguments");
    public static final String AIRLaunchInfo_AirPublisherID = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_AirPublisherID");
    public static final String AIRLaunchInfo_Profile = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_Profile");
    public static final String AIRLaunchInfo_ScreenSize = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_ScreenSize");
    public static final String AIRLaunchInfo_Dpi = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_Dpi");
    public static final String AIRLaunchInfo_VersionPlatform = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_VersionPlatform");
    public static final String AIRLaunchInfo_ExtDir = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_ExtDir");
    public static final String AIRLaunchInfo_DeviceExtDir = Messages.getString("ADLLaunchParameters.AIRLaunchInfo_DeviceExtDir");
    
    /**
     * Placeholder value given to every entry of the empty parameter list; it is loaded from the
     * bundle like the names.
     */
    public static final String FBValue =  Messages.getString("ADLLaunchParameters.FBEmpyValue"); //$NON-NLS-1$
    
    private boolean proceedWithNativeExtension;
    /**
     * Held by reference: applyModification writes into this same AIRLaunchInfo object, so any
     * other holder of it sees the changed fields.
     */
    private AIRLaunchInfo launchInfo;
    private LaunchMode launchMode;
    private String launchURL;
    
    public boolean isProceedWithNativeExtension() 
    {
        return proceedWithNativeExtension;
    }

    public void setProceedWithNativeExtension(boolean proceedWithNativeExtension) 
    {
        this.proceedWithNativeExtension = proceedWithNativeExtension;
    }

    public AIRLaunchInfo getLaunchInfo() 
    {
        return launchInfo;
    }

    public void setLaunchInfo(AIRLaunchInfo launchInfo) 
    {
        this.launchInfo = launchInfo;
    }

    public LaunchMode getLaunchMode() 
    {
        return launchMode;
    }

    public void setLaunchMode(LaunchMode launchMode) 
    {
        this.launchMode = launchMode;
    }

    public String getLaunchURL() 
    {
        return launchURL;
    }

    public void setLaunchURL(String launchURL) 
    {
        this.launchURL = launchURL;
    }

    /**
     * Builds the pairs in a fixed order. launchMode and launchInfo must be non-null, since both
     * are dereferenced without a check; a null launchURL or a null launchInfo field just gives a
     * null value.
     */
    public ArrayList<ILaunchParameter> getLaunchParameters()
    {
        ArrayList<ILaunchParameter> launchParameters = new ArrayList<ILaunchParameter>();
        
        LaunchParameter lp = new LaunchParameter(LAUNCH_MODE,launchMode.getModeIdentifier());
        launchParameters.add(lp);
                
        lp = new LaunchParameter(LAUNCH_URL, launchURL);
        launchParameters.add(lp);
        
        // File fields become absolute path strings, so a relative file is resolved against the
        // process working directory.
        lp = new LaunchParameter(AIRLaunchInfo_AirDebugLauncher, (launchInfo.airDebugLauncher != null)?launchInfo.airDebugLauncher.getAbsolutePath():null);
        launchParameters.add(lp);        
        
        lp = new LaunchParameter(AIRLaunchInfo_AirRuntimeDir, (launchInfo.airRuntimeDir != null)?launchInfo.airRuntimeDir.getAbsolutePath():null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_AirSecurityPolicy, (launchInfo.airSecurityPolicy != null)?launchInfo.airSecurityPolicy.getAbsolutePath():null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationContentRootDir, (launchInfo.applicationContentRootDir != null)?launchInfo.applicationContentRootDir.getAbsolutePath():null);
        launchParameters.add(lp);
                                                     
        // The argument array is joined with commas, so {"-x","y"} becomes "-x,y";
        // applyModification splits on the same comma.
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationArgumentsArray, (launchInfo.applicationArgumentsArray != null)?String.join(",", launchInfo.applicationArgumentsArray):null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationArguments, (launchInfo.applicationArguments != null)?launchInfo.applicationArguments:null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_AirPublisherID, (launchInfo.airPublisherID != null)?launchInfo.airPublisherID:null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_Profile, (launchInfo.profile != null)?launchInfo.profile:null);
        launchParameters.add(lp);
                                           
        lp = new LaunchParameter(AIRLaunchInfo_ScreenSize, (launchInfo.screenSize != null)?launchInfo.screenSize:null);
        launchParameters.add(lp);
        
        // dpi is a primitive int, so this value is never null: 160 becomes "160" and -1 becomes
        // "-1".
        lp = new LaunchParameter(AIRLaunchInfo_Dpi, Integer.valueOf(launchInfo.dpi).toString());
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_VersionPlatform, (launchInfo.versionPlatform!= null)?launchInfo.versionPlatform:null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ExtDir, (launchInfo.extDir!= null)?launchInfo.extDir:null);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_DeviceExtDir, (launchInfo.deviceExtDir!= null)?launchInfo.deviceExtDir:null);
        launchParameters.add(lp);
        
        return launchParameters;
    }
    
    /**
     * Static, so it needs no instance; the names and their order match getLaunchParameters entry
     * for entry, with FBValue in place of every value.
     */
    public static ArrayList<ILaunchParameter> getEmptyLaunchParameters()
    {
        ArrayList<ILaunchParameter> launchParameters = new ArrayList<ILaunchParameter>();
        
        LaunchParameter lp = new LaunchParameter(LAUNCH_MODE,FBValue);
        launchParameters.add(lp);
                
        lp = new LaunchParameter(LAUNCH_URL, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_AirDebugLauncher, FBValue);
        launchParameters.add(lp);        
        
        lp = new LaunchParameter(AIRLaunchInfo_AirRuntimeDir, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_AirSecurityPolicy, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationContentRootDir, FBValue);
        launchParameters.add(lp);
                                                     
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationArgumentsArray, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ApplicationArguments, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_AirPublisherID, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_Profile, FBValue);
        launchParameters.add(lp);
                                           
        lp = new LaunchParameter(AIRLaunchInfo_ScreenSize, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_Dpi, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_VersionPlatform, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_ExtDir, FBValue);
        launchParameters.add(lp);
        
        lp = new LaunchParameter(AIRLaunchInfo_DeviceExtDir, FBValue);
        launchParameters.add(lp);
        
        return launchParameters;
    }

    /**
     * Each field is sent to the handler with its current value and replaced by what comes back.
     * LAUNCH_MODE is listed by getLaunchParameters but not modified here, and launchInfo must
     * already be set. The fields are written one at a time, so an exception part way through
     * leaves the earlier fields changed.
     */
    public void applyModification(AIRPackageParameterModificationHandler modificationPackageHelper)
    {
    	this.launchURL = ADLLaunchParameters.getModifiedParameterString(LAUNCH_URL, this.launchURL, modificationPackageHelper);
    	
    	// File fields go through getModifiedFile, which takes and returns a File rather than a
    	// path string.
    	this.launchInfo.airDebugLauncher = ADLLaunchParameters.getModifiedFile(AIRLaunchInfo_AirDebugLauncher, this.launchInfo.airDebugLauncher, modificationPackageHelper);
		this.launchInfo.airRuntimeDir = ADLLaunchParameters.getModifiedFile(AIRLaunchInfo_AirRuntimeDir, this.launchInfo.airRuntimeDir, modificationPackageHelper);
		this.launchInfo.airSecurityPolicy = ADLLaunchParameters.getModifiedFile(AIRLaunchInfo_AirSecurityPolicy, this.launchInfo.airSecurityPolicy, modificationPackageHelper);
		this.launchInfo.applicationContentRootDir = ADLLaunchParameters.getModifiedFile(AIRLaunchInfo_ApplicationContentRootDir, this.launchInfo.applicationContentRootDir, modificationPackageHelper);		
		
		// The array goes through the same comma join as getLaunchParameters before it is modified.
		// If the result is null, the current array is kept. String.split drops trailing empty
		// strings, so "a,b," comes back as {"a","b"}; an empty result is no argument.
		String applicationArgsArrayString = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_ApplicationArgumentsArray, (this.launchInfo.applicationArgumentsArray != null)?String.join(",", this.launchInfo.applicationArgumentsArray):null, modificationPackageHelper);
		if(applicationArgsArrayString != null)
			this.launchInfo.applicationArgumentsArray = applicationArgsArrayString.isEmpty() ? new String[0] : applicationArgsArrayString.split(",");
		
		this.launchInfo.applicationArguments = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_ApplicationArguments, this.launchInfo.applicationArguments, modificationPackageHelper);		
		this.launchInfo.airPublisherID = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_AirPublisherID, this.launchInfo.airPublisherID, modificationPackageHelper);
		this.launchInfo.profile = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_Profile, this.launchInfo.profile, modificationPackageHelper);
		this.launchInfo.screenSize = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_ScreenSize, this.launchInfo.screenSize, modificationPackageHelper);
		// The dpi round trip goes from int to decimal text and back: 160 goes out as "160", and if
		// the handler returns "240", dpi becomes 240. Integer.parseInt throws
		// NumberFormatException for null or non-numeric text, and then the fields after this one
		// keep their old values.
		this.launchInfo.dpi = Integer.parseInt(ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_Dpi, Integer.valueOf(this.launchInfo.dpi).toString(), modificationPackageHelper));
		this.launchInfo.versionPlatform = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_VersionPlatform, this.launchInfo.versionPlatform, modificationPackageHelper);
		this.launchInfo.extDir = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_ExtDir, this.launchInfo.extDir, modificationPackageHelper);
		this.launchInfo.deviceExtDir = ADLLaunchParameters.getModifiedParameterString(AIRLaunchInfo_DeviceExtDir, this.launchInfo.deviceExtDir, modificationPackageHelper);

    }
    
    /**
     * Static pass-through to AIRPackageParameterModificationHelper.getModifiedFile, with the
     * arguments in the same order.
     */
    public static File getModifiedFile(String parmaeterName, File originalFile, AIRPackageParameterModificationHandler paramterModifcationHandler)
	{
		return AIRPackageParameterModificationHelper.getModifiedFile(parmaeterName, originalFile, paramterModifcationHandler);
	}
	
	
	/**
	 * The same pass-through for string values; applyModification uses it for every non-File field,
	 * including the joined argument array and the dpi text.
	 */
	public static String getModifiedParameterString(String parameterName, String parameterOriginalValue, AIRPackageParameterModificationHandler paramterModifcationHandler) 
	{
		return AIRPackageParameterModificationHelper.getModifiedParameterString(parameterName, parameterOriginalValue, paramterModifcationHandler);
	}
    
}
