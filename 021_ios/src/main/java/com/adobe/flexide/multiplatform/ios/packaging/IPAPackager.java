package com.adobe.flexide.multiplatform.ios.packaging;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.IPackagerParameterNames;
import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchStatus;
import com.adobe.flexide.mxml.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Builds the ADT command line for packaging an iOS .ipa. It stages the project files in an AOT
 * folder under the root folder and runs ADT with that folder as its working directory. A
 * plugin-supplied modification handler can rewrite or suppress every parameter.
 */
public class IPAPackager extends AbstractFilePackager  {

	/**
	 * Shared by all instances and filled at most once per run of the IDE by asking the bundled
	 * adt.jar for its version. It is set to Version.emptyVersion if that probe throws. A non-zero
	 * exit leaves it null, so the probe runs again on the next call.
	 */
	private static Version CAPTIVE_SDK_VERSION = null;
	
	/**
	 * Url for installing ADT dependency components 
	 */
	private static final String AIR_FOR_IOS_INSTALL_URL = "http://www.adobe.com/go/flexsdk_air_ios_install";

	
	/**
	 * Host to which the debug application connects
	 */
	private String debugHost;
	
	
	/**
	 * Port number on which ADT will listen
	 */
	private int debugPort;
	
	/**
	 * Specifies whether to expose/remove symbols
	 */
	private int hideAneLibSymbolsOption;
	
	
	/**
	 * Path where provisioning profile has been kept
	 */
	private IPath provisioningPath;

	private IOSBuildTargetSettingsWrapper.IOSPackageType packageType;
	
	/**
	 * Path where application is present
	 */
	private IPath application;
	
	/**
	 * Directory in which the ane files would be present. Used by AIR packager
	 */
	private File extensionDirectory;
	

	
	/**
	 * Path which points to the root folder of iOS native SDK
	 */
	private  String nativeSDKPathString;
	
	/**
	 * Path which points to the platform for simulator
	 */
	private  String simulatorSDKPathString;
	
	private AIRPackageParameterModificationHandler parameterModificationHandler;
	
	public void setDebugHost( String debugHost )
	{
		this.debugHost = debugHost;
	}
	
	public void setProvisioningPath( IPath provisioningPath )
	{	
		this.provisioningPath = provisioningPath;
	}
	
	public void setPackageType( IOSBuildTargetSettingsWrapper.IOSPackageType packageType )
	{
		this.packageType = packageType;
	}
	public void setApplication( IPath application )
	{
		this.application = application;
	}

	public void setExtensionDir( File extensionDirectory )
	{
		this.extensionDirectory = extensionDirectory;
	}
	
	public void setNativeSDKPathString( String nativeSDKPathString )
	{
		this.nativeSDKPathString = nativeSDKPathString;
	}
	
    public void setHideAneLibSymbolsOption(int hideAneLibSymbols) 
    {
        hideAneLibSymbolsOption = hideAneLibSymbols;
    }

    /**
     * Sets the path of the simulator platform SDK. When set, it is used for -platformsdk instead of the native SDK path.
     * 
     * @param simulatorSDKPathString
     */
	public void setSimulatorPlatformSDKPathString( String simulatorSDKPathString )
	{
		this.simulatorSDKPathString = simulatorSDKPathString;
	}
	
	public ArrayList<String> create(AIRPackageParameterModificationHandler modifcationhandler) 
		throws CoreException
	{
		this.parameterModificationHandler = modifcationhandler;
		
		ArrayList<String> command = new  ArrayList<String>();
		packagerErrors = new ArrayList<String>();
	
		IPath systemTempFolderPath = null;
		
		try
		{
			// This is always the "AOT" folder under the root folder. It is wiped and recreated on
			// every run, so nothing from an earlier package survives.
			systemTempFolderPath = createAOTFolder(false /*temp*/);
			
            ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
            ArrayList<String> possibleStandardParameterInOrder = new ArrayList<String>();
            IPath relativeDestination = processCommands(systemTempFolderPath , command, possibleStandardParameterInOrder, parameters, modifcationhandler); 
            // handle all parameters which have been added by plugins
            if( modifcationhandler != null && modifcationhandler.isNewParameterPresentOtherThanNewPackageContent() )
            {
                processAdditionalCommands( command, possibleStandardParameterInOrder, parameters,modifcationhandler.getNewParameters() );
            }
            
            // ADT runs inside the AOT folder, so the relative application and file names in the
            // command resolve against it.
            IPath workingPath = new Path( PathUtils.adjustUrlForWindowsEncodingProblem( systemTempFolderPath.toOSString(), true));
           
	        IPAProcessBuilder processBuilder = new IPAProcessBuilder(workingPath);
	        // Output is recorded as an error only for a non-zero exit that was not caused by
	        // cancelling. A cancelled run returns an empty error list and copies nothing.
	        if( processBuilder.executeJavaCommand( command, true, monitor ) != 0
	            && !monitor.isCanceled() )
	        {
	        	packagerErrors.add(processBuilder.getOutput());
	        }
			
			if(!monitor.isCanceled() && packagerErrors.size() == 0)
			{
				IPath ipaPath = systemTempFolderPath.append(relativeDestination);
				
				// Derives the final location the same way processCommandsInternal does: the
				// APPLICATION modification, then a forced .ipa extension. The package written
				// inside the AOT folder is copied there.
				File modifiedDestination = AIRPackageParameterModificationHelper.getModifiedFile("APPLICATION",destination.toFile(),parameterModificationHandler);
				modifiedDestination = new File( getApplicationLocation( new Path( modifiedDestination.getAbsolutePath() )));
	
	              // copy the created package to the destination
				  copyFile(ipaPath.toFile(), modifiedDestination);
			}

		}
		catch(IOException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		}
		catch(InterruptedException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		}
		finally
		{
			if( monitor != null )
			{
				monitor.done();
			}
			// delete the AOT folder, keeping the .dsym folders
        	if( systemTempFolderPath != null )
        	{
                // Directories whose names end in ".dsym" are kept. Their parent folders then stay
                // non-empty, so those deletes fail without error and the AOT folder stays on disk.
                deleteDirectory( systemTempFolderPath.toOSString(), ".dsym"); //$NON-NLS-1$
        	}		
            
        	// Cleared so that later calls to getModificationPackageHandler fall back to the
        	// inherited handler.
        	parameterModificationHandler = null;
		}
		
		// Runs whether or not packaging failed.
		markDerived();
		
		return packagerErrors;
	}

    
	
	public ArrayList<String> create() 
		throws CoreException
	{
		AIRPackageParameterModificationHandler paramterModifcationHandler = getModificationPackageHandler();
		return create(paramterModifcationHandler);
	}
	
    
    /**
     * Returns the arguments needed to run ADT
     * @param systemTempFolderPath temporary directory where ADT can function
     * @param command commands list used to package the application
     * @param possibleStandardParameterInOrder possible commad/value which can be found in order in the list of argument
     * @param parameters list of parameter values which we would be passing to ADT
     * @param parameterModificationHandler handler which would be used to modify parameter values based on plugin settings
     * @return the destination of the package as used in the command
     * @throws CoreException 
     * @throws IOException 
     */
    public IPath processCommands( IPath systemTempFolderPath , List<String> command,  ArrayList<String> possibleStandardParameterInOrder
    		, List<ILaunchParameter> parameters , AIRPackageParameterModificationHandler parameterModificationHandler )
    		throws CoreException, IOException
    {
    	// Stored in the field because the helper methods read the field, not this parameter.
    	this.parameterModificationHandler = parameterModificationHandler;
    
    	IPath packagerRootPath = getPackagerRootPath( project );
    	// Fails with the install link before any project file is copied.
    	validateIOSToolsExistance(packagerRootPath);
    	if( systemTempFolderPath == null )
    	{
    		systemTempFolderPath = createAOTFolder(false);
    	}
        // copy all files to a temporary folder
	    if( filesForExport != null )
	    {
	        copyFilesToTemporaryFolder(filesForExport,rootFolder,systemTempFolderPath,monitor);
	    }
  
		IPath modifiedDestination = processCommandsInternal(systemTempFolderPath, destination, packagerRootPath,command, possibleStandardParameterInOrder,parameters);  
		
		return modifiedDestination;
    }

    /**
     * Modified destination which would be used in the command relative to AOT folder or project root
     * @param modifiedDestination original destination
     * @return the new destination which we should use to build the command
     */
    private IPath getAppPathToBeUsedInCommand( IPath modifiedDestination )
    {
    	IPath relativeDestination = null;
        // When the destination is the root folder or one of its ancestors, it is used relative to
        // the root folder. Otherwise only a bare .ipa file name is used, taken from the
        // application path if set and from the destination if not. For example, application
        // "bin/Main.swf" gives "Main.ipa".
        if( modifiedDestination.isPrefixOf(  rootFolder ))
        {
            relativeDestination = PathUtils.FileUtils_makePathRelativeToLocalRoot( rootFolder,modifiedDestination );
        }
        else if( application != null )
        {
	        relativeDestination = new Path( application.removeFileExtension().addFileExtension("ipa").lastSegment());//$NON-NLS-1$
        }
        else
        {
        	relativeDestination = new Path( modifiedDestination.removeFileExtension().addFileExtension( "ipa" ).lastSegment() );//$NON-NLS-1$
        }
        	return relativeDestination;

    }
   /**
    * Creates a folder for AOT, either in the root folder or as a system temporary folder.
    * @return Path of the folder
    */
	private IPath createAOTFolder( boolean temp )
	{
		// Every caller passes false, so the folder always sits under the root folder.
		if( !temp )
	    {
	    	IPath aotFolder = rootFolder.append( "AOT");//$NON-NLS-1$
	    	if( aotFolder.toFile().exists() )
	    	{
	    		deleteDirectory( aotFolder.toOSString(), null );
	    	}
	    	if( !aotFolder.toFile().exists())
	    	{
	    		aotFolder.toFile().mkdirs();
	    	}
	    	return aotFolder;
	    }
	    else
	    {
	    	return FileUtils.createTempFolder( "AOT" );  //$NON-NLS-1$
	    }
	}
	
    /**
     * Directories excluded by canDelete are not descended into. file.delete() on such a directory
     * succeeds only if it is empty. A null exclusion removes everything.
     */
    private void deleteDirectory(String dir, String exclusionDirectoryNameEnding) {

        if( dir == null )
            return;
        
        File f = new File(dir);
        if (f.isDirectory()) {
            String[] files = f.list();
            if ( files != null )
            {
	            for (String name : files) {
	                String entry = dir+File.separator+name;
	                File file = new File(entry);
	                if (file != null && file.exists()) {
	                    if(file.isDirectory() && canDelete(file.getAbsolutePath(), exclusionDirectoryNameEnding)) {
	                        deleteDirectory(file.getAbsolutePath(), exclusionDirectoryNameEnding);
	                    } else {
	                        file.delete();
	                    }
	                }
	            }
            }
            f.delete();
        }
    }

    // return true except the inputDirectoryPathString ends with the ending string.
    private boolean canDelete(String directoryPathString, String exclusionDirectoryPathEnding) {

        if ( directoryPathString != null  && exclusionDirectoryPathEnding != null )
        {
            directoryPathString = directoryPathString.toLowerCase();
            exclusionDirectoryPathEnding = exclusionDirectoryPathEnding.toLowerCase();

            //find the directoryPath is end with the ending string.
            int index = directoryPathString.lastIndexOf(exclusionDirectoryPathEnding);
            // Matches only at the very end and ignores case, so "App.app.dSYM" is kept but
            // "x.dsym.bak" is deleted.
            if ( index != -1 && index + exclusionDirectoryPathEnding.length() == directoryPathString.length() )
                return false;
        }

        return true;
    }

	/**
     * Returns the arguments needed to run ADT
     * @param systemTempFolderPath temporary directory where ADT can function
     * @param relativeDestination destination where the created package would be placed
     * @param packagerRootPath folder where iOS package resides
     * @param command list of all command line parameters which would be passed to ADT
     * @param possibleStandardParameterInOrder the order in which parameters would be passed to ADT
     * @param parameters list of parameter values which we would be passing to ADT
     * @return the new destination which has to be used to generate the script
     * @throws CoreException
     */
	private IPath processCommandsInternal(  IPath systemTempFolderPath,IPath relativeDestination, IPath packagerRootPath,
             List<String> command, ArrayList<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters )
    	throws CoreException
    {
        IPath modifiedDestintation = relativeDestination;
		try
        {
	        validateDestination();
	        
	        Version airVersion = null;
	        if (project.getProjectSettings().getFlexSDK() != null){
	        	airVersion = project.getProjectSettings().getFlexSDK().getAirVersion();
	        }
	        
	        // set up the java binary location
	        processJavaCommands(packagerRootPath,command, possibleStandardParameterInOrder, parameters);
	        // set up package target
	        addToCommand("-target",getModifiedParameterString("-target" , packageType != null ? packageType.toString():getExportReleaseTargetOptionString(),parameterModificationHandler),
	                        command, possibleStandardParameterInOrder, parameters);
	        String debugPortString =  getModifiedParameterString("-listen", String.valueOf( debugPort ),parameterModificationHandler);
	        String debugHostString = getModifiedParameterString("-connect",debugHost,parameterModificationHandler);
	        // Only debug package types get a debug connection. A positive port selects -listen and
	        // wins over a host. With port 0 or below, -connect is used if a host is set.
	        if( IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG.equals( packageType ) 
	        		|| IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_INTERPRETER.equals( packageType ) 
	        		|| IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_SIMULATOR.equals( packageType ) )
	        {
	        	if( debugPort > 0 )
	        	{
	        		addToCommand( "-listen", debugPortString, command, possibleStandardParameterInOrder, parameters);
	        	} 
	        	else if ( debugHost != null )
	        	{
	        		addToCommand("-connect",debugHostString , command, possibleStandardParameterInOrder, parameters);
	        	}
	        }
	        
	        // -sampler parameter added in the command only when the AIR version needs it.
	        if(AIRPackageParameterModificationHelper.isParameterNeededInAirVersion("-sampler", airVersion))
	        {
	            String samplerValue = null;
	            if(isAdvancedTelemetryNeeded())
	            {
	                // The placeholder is passed when advanced telemetry is on, and null otherwise.
	                samplerValue = "<not needed>";
	            }
	            addToCommand("-sampler",getModifiedParameterString("-sampler",samplerValue,parameterModificationHandler),command   , possibleStandardParameterInOrder, parameters);
	        }
	        
	        // add extension  directory if applicable
            String extensionDirectoryToBePassed = getModifiedFilePathString("-extdir",extensionDirectory,parameterModificationHandler);
	        
	        // hideAneLibSymbols parameter added in the command only when the AIR version needs it.
	        if(AIRPackageParameterModificationHelper.isParameterNeededInAirVersion("-hideAneLibSymbols", airVersion))
	        {
	            String hideAneLibSymbolsOptionValue = getHideAneLibSymbolsOptionValue(parameterModificationHandler);
	            
	            // If extension directory is not specified, then do not set the -hideAneLibSymbols option in adt command line string.
	            String commandValue = hideAneLibSymbolsOptionValue;
                // Without an extension directory the command gets null for this option. The
                // parameters list still records the computed value through the second call, which
                // passes no command lists.
                if ( extensionDirectoryToBePassed == null || extensionDirectoryToBePassed.trim().length() == 0 )
                    commandValue = null;

	            addToCommand("-hideAneLibSymbols", commandValue, command, possibleStandardParameterInOrder, null);
                addToCommand("-hideAneLibSymbols", hideAneLibSymbolsOptionValue, null, null, parameters);
	        }
	        
	        // If packaging ios simulator, do not set the provisioning parameter as we ignore provisioning information while packaging simulator.  	        	                   
	        if( !IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_SIMULATOR.equals( packageType )
                && !IOSBuildTargetSettingsWrapper.IOSPackageType.TEST_SIMULATOR.equals( packageType ))
            {
                // provisioningPath must be set for every package type other than the two simulator
                // types.
                addToCommand("-provisioning-profile",getModifiedParameterString("-provisioning-profile", provisioningPath.toOSString(),parameterModificationHandler),command   , possibleStandardParameterInOrder, parameters);
            }

	        // Use storepass,keystore and storetype parameters only when certificate (i.e. the .p12 file)
	        // is provided.
	        boolean isCertificateAvailable = (certificate != null && !certificate.isEmpty());
	        String certificateToUseStr = getModifiedFilePathString("-keystore" ,
	                isCertificateAvailable ? certificate.toFile() : null, parameterModificationHandler);

	        // Check on the modified certificate is necessary because we need a way to suppress the certificate using plugins so that
	        // the parameter is not passed to ADT.
	        isCertificateAvailable = (certificateToUseStr != null && !certificateToUseStr.isEmpty());
	        addToCommand("-storetype" , isCertificateAvailable ? getModifiedParameterString("-storetype" , "pkcs12",
	        		parameterModificationHandler) : null, command,possibleStandardParameterInOrder, parameters);
	        addToCommand("-keystore" , isCertificateAvailable ? certificateToUseStr : null, command, possibleStandardParameterInOrder, parameters);
	        addToCommand("-storepass",(isCertificateAvailable ? getModifiedParameterString("-storepass",certificatePassword,parameterModificationHandler):null),command,possibleStandardParameterInOrder, parameters);
	      
	        // Example: destination "bin-release/Main.air" becomes "bin-release/Main.ipa", and
	        // unless that path contains the root folder the command gets "Main.ipa". The returned
	        // path is relative to the AOT folder.
	        String modifiedLocation = getModifiedFilePathString("APPLICATION",relativeDestination.toFile(),parameterModificationHandler);
	        modifiedLocation = getApplicationLocation( new Path( modifiedLocation ) );	        
		    modifiedDestintation = new Path( modifiedLocation );
		    modifiedLocation = getAppPathToBeUsedInCommand( modifiedDestintation ).toOSString();
		    modifiedDestintation = new Path( modifiedLocation );
		    addToCommand("APPLICATION",modifiedLocation,command, possibleStandardParameterInOrder, parameters);
	        
	        
	        // add descriptor file and all the files to be packaged
	        ArrayList<File> additionalFilesToCopy = new ArrayList<File>();
		    if( rootFolder != null && rootFolder.toFile().exists())
		    {
			    // The descriptor path is relative to the root folder, matching the layout copied
			    // into the AOT folder.
			    IPath relativeAppXml = PathUtils.FileUtils_makePathRelativeToLocalRoot( rootFolder,appXMLFile.getLocation() );
			    String modAppXMLFileString = relativeAppXml.toString();
	            File modifiedAppXMLFile = getModifiedFile("APP_DESCRIPTOR" ,relativeAppXml.toFile(),parameterModificationHandler );
	            if( modifiedAppXMLFile != null )
	            {
		            // means that this file has been replaced via the modifictionhandler
		            if( isFileDifferent( relativeAppXml.toFile(), modifiedAppXMLFile ) )
		            {
		            	// A replaced descriptor is copied into the AOT folder by file name and
		            	// referenced by its path string in the command.
		            	modAppXMLFileString = modifiedAppXMLFile.toString();
		            	additionalFilesToCopy.add( modifiedAppXMLFile );
		            }	           
	            }
	            else
	            {
	            	// A handler returning null removes the descriptor argument.
	            	modAppXMLFileString = null;
	            }
	            addToCommand("APP_DESCRIPTOR",modAppXMLFileString,command, possibleStandardParameterInOrder, parameters);
				
	            // add all files to the package. Traverse through all the files in the destination folder 
	            // make sure that the relativeAppXml file is not added.
	            addFilesToPackage( systemTempFolderPath, relativeAppXml,
	            		command, possibleStandardParameterInOrder, parameters, additionalFilesToCopy );
			    
	            copyAdditionalFilesToTemporaryFolder( additionalFilesToCopy, systemTempFolderPath, modifiedAppXMLFile );
		    }
		    else
		    {
		    	// Empty placeholders keep the descriptor and file slots present when the root
		    	// folder does not exist.
		    	addToCommand("APP_DESCRIPTOR","",command, possibleStandardParameterInOrder, parameters);
		    	addToCommand("FILE_TO_PACKAGE","",command, possibleStandardParameterInOrder, parameters);
		    }

		    addToCommand("-extdir",extensionDirectoryToBePassed,command, possibleStandardParameterInOrder, parameters);
	                
	        // Add platformsdk parameter. Use simulator sdk if set, otherwise the native sdk.			    		    
	        String platformSDKString = null;
		    // A simulator SDK takes precedence over the native SDK. Blank strings count as unset.
		    if(simulatorSDKPathString!=null && simulatorSDKPathString.trim().length()!=0)
		    {
		        platformSDKString= simulatorSDKPathString.trim();
		    }
		    else if(nativeSDKPathString!=null && nativeSDKPathString.trim().length()!=0)
		    {
		        platformSDKString = nativeSDKPathString.trim();
		    }
	        if ( platformSDKString != null && platformSDKString.trim().length() == 0 )
	            platformSDKString = null;
	        addToCommand("-platformsdk",getModifiedParameterString("-platformsdk",platformSDKString,parameterModificationHandler),command,possibleStandardParameterInOrder, parameters);
        }
        catch(IOException e)
        {
            throw IOSPlugin.createCoreException(e.getLocalizedMessage(), e);
        }
		
		return modifiedDestintation;
    }
    
    private boolean isAdvancedTelemetryNeeded()
    {
        return project.getProjectSettings().isAdvancedTeletemetryEnabled();
    }
    
    /**
     * Returns the value of the -hideAneLibSymbols option based on build setting value of the combo box "Hide ANE Lib 
     * Symbols" and parameter modification handler values.
     * @param parameterModificationHandler
     * @return Returns the value of the -hideAneLibSymbols option, null if -hideAneLibSymbols option is not required to 
     * be set in adt command, else returns 'yes'/'no' based on the selection in build settings page. 
     */
    private String getHideAneLibSymbolsOptionValue(AIRPackageParameterModificationHandler parameterModificationHandler)
    {
        String hideAneLibSymbolsOptionValue = null;
        // 1 maps to "yes" and 0 to "no". Any other value starts as null, and the handler may still
        // supply one. A blank result is returned as null.
        if(hideAneLibSymbolsOption == 1)
        {
            hideAneLibSymbolsOptionValue = "yes";
        }
        else if(hideAneLibSymbolsOption == 0)
        {
            hideAneLibSymbolsOptionValue = "no";
        } 
        hideAneLibSymbolsOptionValue = getModifiedParameterString("-hideAneLibSymbols",hideAneLibSymbolsOptionValue,parameterModificationHandler);
        if ( hideAneLibSymbolsOptionValue == null || hideAneLibSymbolsOptionValue.trim().length() == 0 )
            hideAneLibSymbolsOptionValue = null;
        
        return hideAneLibSymbolsOptionValue;
    }
    
    private void addFilesToPackage( IPath systemTempFolderPath, IPath relativeAppXml, List<String> command, List<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters, ArrayList<File> additionalFilesToCopy )
    {
        File[] topLevelChildren = systemTempFolderPath.toFile().listFiles();
        // Numbering starts at 1 and forms the key "FILE_TO_PACKAGE<n>" that the handler matches
        // on. It advances for suppressed entries too, but not for the skipped descriptor. Added
        // contents continue the same count.
        int index = 1;
        boolean filePresent = false;
        // Only top-level children of the AOT folder are listed. Subdirectories are passed by name
        // as a single entry.
        for( File file : topLevelChildren )
        {
        	if( systemTempFolderPath.append(relativeAppXml).toFile().equals(file))
        	{
        		continue;
        	}
        
        	String packageContenString = file.getName().toString();
        	File modifiedFile = getModifiedFile("FILE_TO_PACKAGE"+index,file,parameterModificationHandler);
        	if( modifiedFile != null )
        	{
	            if( isFileDifferent( file, modifiedFile ))
	            {
	            	packageContenString = modifiedFile.getName().toString();
	            	// a replacement from another folder has to be copied as well
	            	if( modifiedFile.getParent() != null && !modifiedFile.getParent().equals(file.getParent()))
	            	{
			            additionalFilesToCopy.add(modifiedFile);
	            	}
	            }
				
	            if( packageContenString != null && packageContenString.trim().length() > 0 )
	            {
			        addToCommand("FILE_TO_PACKAGE"+index, packageContenString,command,possibleStandardParameterInOrder,parameters);
			        filePresent = true;
	            }
        	}
	        index++;
        }
    
        // handle additional package contents
        if( parameterModificationHandler != null )
        {
	        ArrayList<ILaunchParameter> addedPackageContents = parameterModificationHandler.getAddedPackageContents();
	        if( addedPackageContents != null )
	        {
	        	for( ILaunchParameter param : addedPackageContents )
	        	{
	        		Path newPath = new Path( param.getValue() );
	        		File newFile = new File ( param.getValue() );
	        		// Only absolute paths are queued for copying. The command always gets just the
	        		// file name.
	        		if( newPath.isAbsolute() )
	        		{
	        			additionalFilesToCopy.add(newFile);
	        		}
    		        addToCommand("FILE_TO_PACKAGE"+index, newFile.getName(),command,possibleStandardParameterInOrder,parameters);
        			filePresent = true;
    		        index++;
	        	}
	        }
        }
        if(!filePresent)
        {
            // An empty placeholder is passed when no file entry was added.
            addToCommand("FILE_TO_PACKAGE","",command, possibleStandardParameterInOrder, parameters);
        }
    }
	
	private String getExportReleaseTargetOptionString()
	{
		// The two release type names joined by "/" inside angle brackets, used as the target when
		// no package type is set.
		return "< " + IOSBuildTargetSettingsWrapper.IOSPackageType.ADHOC.toString() + "/" //$NON-NLS-1$//$NON-NLS-2$
		       + IOSBuildTargetSettingsWrapper.IOSPackageType.APPSTORE + " >";//$NON-NLS-1$
	}
	
	private void validateIOSToolsExistance(IPath packagerRootPath)
		throws CoreException
    {
    	IPath aotLocation = packagerRootPath.append("aot");
    	// All three tool entries under "aot" must exist. If any is missing, packaging stops with a
    	// CoreException that carries the install link.
    	boolean isInstalled = aotLocation.append("lib/gcc").toFile().exists() &&
		 aotLocation.append("bin/as").toFile().exists() &&
		 aotLocation.append("bin/strip").toFile().exists();
		 
    	if( !isInstalled )
    	{
    		IStatus status = new Status( 
                    IOSLaunchStatus.AIR_FOR_IOS_MISSING.getSeverity(), 
                    IOSLaunchStatus.AIR_FOR_IOS_MISSING.getPlugin(), 
                    IOSLaunchStatus.AIR_FOR_IOS_MISSING.getCode(), 
                    Messages.format( "IPAPackager.MissingGplComponents", //$NON-NLS-1$
                                     LocalizationUtil.localizeGoURL(AIR_FOR_IOS_INSTALL_URL)), 
                     null);
    		throw new CoreException( status );
    	}
    }
	
	/**
	 * Makes sure the destination has the ipa file extension
	 * @param destinationPath destination specified by the user
	 * @return path to which ipa should be placed
	 */
	private String getApplicationLocation( IPath destinationPath )
	{	
		// The comparison is case-sensitive. "Main.air" and "Main" both become "Main.ipa", and
		// "Main.IPA" becomes "Main.ipa".
		if( !"ipa".equals( destinationPath.getFileExtension()) )//$NON-NLS-1$
		{
			destinationPath = destinationPath.removeFileExtension().addFileExtension("ipa");
		}
	
		return destinationPath.toString();
	}
	
	
    public static IPath getPackagerRootPath( IActionScriptProject project) throws IOException
    {
        String adtPath = getAdtPathOfCaptiveSDK();
        // no captive adt.jar found, use the one of the project SDK
        if (adtPath == null) {
            adtPath = getAdtPathOfProjectSDK(project);
        }
        else 
        {
        	// Use the adt.jar of the project SDK only if it is newer than the captive SDK.
            Version projectSDKVersion = project.getProjectSettings().getFlexSDK().getFullAirVersion();       
            // A project SDK below AIR 2.7.0 always uses the bundled adt.jar. Only 2.7.0 or newer
            // is compared against the bundled version.
            if( projectSDKVersion.compareTo(new Version( 2,7,0)) >= 0 )
            {
            	if( CAPTIVE_SDK_VERSION == null )
            	{
            		try
            		{
            			// Run adt.jar with -version to get the version
                        MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
                        List<String> commands = new ArrayList<String>();
                        commands.add(getJavaBinary());
                        // On a 64-bit JVM outside Windows, adt is started with -d32 so it runs as
                        // a 32-bit process.
                        String arch = System.getProperty("sun.arch.data.model");
                        if (arch.indexOf("64") != -1 && !"win32".equals(Platform.getOS())) {
                            commands.add("-d32");
                        }
                        commands.add("-jar");
                        commands.add(adtPath);
                        commands.add("-version");
                        if (pb.executeJavaCommand(commands, true, new NullProgressMonitor()) == 0) {
                        	String output = pb.getOutput().trim();                    	
                        	// Line separators are removed so the version parser gets one token. A
                        	// value it cannot parse throws, and the catch below then records the
                        	// empty version.
                        	output = output.replaceAll(System.getProperty("line.separator"), "");
                            CAPTIVE_SDK_VERSION = new Version(output);
                        }
            		}
            		catch (Exception e) 
            		{
            			CAPTIVE_SDK_VERSION = Version.emptyVersion;
            		}
            	}
            	
            	// Strictly newer only. With an empty bundled version (0.0.0), any project SDK of
            	// 2.7.0 or later wins.
            	if( CAPTIVE_SDK_VERSION == null || projectSDKVersion.compareTo(CAPTIVE_SDK_VERSION) > 0)
            	{
            		adtPath = getAdtPathOfProjectSDK(project);
            	}
            }
        }
        // Returns the folder that holds adt.jar rather than the jar itself, e.g. ".../lib/adt.jar"
        // gives ".../lib". validateIOSToolsExistance looks for "aot" under this folder.
        return new Path(PathUtils.adjustUrlForWindowsEncodingProblem(adtPath, true)).removeLastSegments(1);
    }

    
    private static String getAdtPathOfCaptiveSDK()
    {
        try
        {
	        URL adtUrl = IOSPlugin.getDefault().getBundle().getEntry("/");
	        IPath path = new Path(FileLocator.toFileURL(adtUrl).getPath());
	        
	        // Steps three segments up from the bundle root to reach the shared utilities folder.
	        // Returns null when the jar is absent or the lookup throws, and the caller then uses
	        // the project SDK.
	        path = path.removeLastSegments(3);
	        
	        path = path.append("utilities/ipa_packager/lib/adt.jar");
	        
	        if( !path.toFile().exists() )
	        {
	        	return null;
	        }
	        else
	        {
	        	return path.toOSString();
	        }
        }
        catch( Exception e )
	    {
        	GlobalLog.log( e.getLocalizedMessage(), e );
        	return null;
	    }
    }

	// copies all files in the list to the destination folder, keeping their path relative to the source container
    private File[] copyFilesToTemporaryFolder( IFile[] filesToCopy, IPath sourceContainer, IPath destinationFolderPath,  IProgressMonitor monitor ) throws CoreException
    {
        // Same length and order as the input. Each copy keeps its path relative to the source
        // container.
        File[] filesToPackage = new File[filesToCopy.length];
        try
        {
        	for( int i  = 0 ; i <  filesToCopy.length; i++ )
	        {
		        IFile file = filesToCopy[i];
                
                // obtain the relative path
                IPath relativePath = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourceContainer, file.getLocation());
                
                IPath newPath = destinationFolderPath.append( relativePath );
		        File newFile = newPath.toFile();
		        copyFile(file.getLocation().toFile(),newFile);
		        filesToPackage[i] = newFile;
	        }
        	return filesToPackage;
        }
        catch( IOException ex )
        {
            throw IOSPlugin.createCoreException(ex.getLocalizedMessage(),ex);
        }
    }
    
    
    private void copyAdditionalFilesToTemporaryFolder( ArrayList<File> filesToCopy, IPath destinationFolderPath, File modifiedAppXMLFile ) throws CoreException
    {
        try
        {
        	for( int i  = 0 ; i < filesToCopy.size(); i++ )
	        {
		        File file = filesToCopy.get(i);
		        // Copies are flattened to the file name, so two files with the same name overwrite
		        // each other. Relative sources are resolved against the root folder.
		        IPath newPath = destinationFolderPath.append( file.getName() );
		        File newFile = newPath.toFile();
		        if( !file.isAbsolute() )
		        {
		        	file = rootFolder.append(file.getPath()).toFile();
		        }
		        copyFile(file,newFile);
	        }
        }
        catch( IOException ex )
        {
            throw IOSPlugin.createCoreException(ex.getLocalizedMessage(),ex);
        }
    }

	/**
	 * Creates missing parent folders of the target and overwrites an existing target.
	 */
	public static void copyFile( File in, File out ) throws IOException 
    {
        FileChannel inChannel = new FileInputStream(in).getChannel();
        
        // create the parent directory if needed
        File parent = new File( out.getParent() );
        if( !parent.exists() )
        {
        	parent.mkdirs();
        }
        
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(out).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        catch (IOException e) 
        {
            throw e;
        }
        finally 
        {
            if (inChannel != null)
            {
                inChannel.close();
            }
            if (outChannel != null)
            {
                outChannel.close();
            }
        }
    }
	
	public void setDebugPort(int debugPort)
	{
		this.debugPort = debugPort;
	}
	
	
	public void processCommands(ArrayList<String> command, ArrayList<String> possibleStandardParameterInOrder, ArrayList<ILaunchParameter> parameters, 
			boolean useRelativePathToRootFolderForCommandAndParameter,
			AIRPackageParameterModificationHandler parameterModificationHandler) throws CoreException, IOException
	{
		// Passing null makes processCommands create, and first wipe, the AOT folder itself.
		processCommands(null /*systemTempFolderPath*/, command, possibleStandardParameterInOrder, parameters, parameterModificationHandler);
	}
	
	public IPackagerParameterNames.TargetType getTargetType() 
	{
		// packageType must be set before this is called.
		return IPackagerParameterNames.TargetType.toPackageType( packageType.toString() );
	}
	
	@Override
	protected AIRPackageParameterModificationHandler getModificationPackageHandler()
	{
		// A handler set by create, processCommands or getCommandString wins over the inherited one
		// until create clears it.
		if( parameterModificationHandler != null )
		{
			return parameterModificationHandler;
		}
		
		return super.getModificationPackageHandler();
	}

	/**
	 * Builds the command text without running ADT. This still wipes the AOT folder and copies the
	 * project into it, and nothing here deletes it again. Errors are only logged, and whatever was
	 * built so far is returned.
	 */
	public String getCommandString(AIRPackageParameterModificationHandler modHandler)
	{
		this.parameterModificationHandler = modHandler;
		
		ArrayList<String> commands = new  ArrayList<String>();
		ArrayList<String> possibleStandardParamaterInOrder = new ArrayList<String>();
		packagerErrors = new ArrayList<String>();
	
		IPath systemTempFolderPath = null;
		
		try {
			systemTempFolderPath = createAOTFolder(false);
			processCommands(systemTempFolderPath, commands, possibleStandardParamaterInOrder, null, modHandler);
			if (modHandler != null && modHandler.isNewParameterPresentOtherThanNewPackageContent()){
				processAdditionalCommands(commands, possibleStandardParamaterInOrder, null, modHandler.getNewParameters());
			}
		} catch (CoreException e) {
			GlobalLog.log( e.getLocalizedMessage() );
		} catch (Exception e) {
			GlobalLog.log( e.getLocalizedMessage() );
		}

		return getCommandStringFromArrray(commands);
	}
	   
}
