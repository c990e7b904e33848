/*
 * Builds an iOS .ipa package by running the SDK's adt.jar tool in a temporary folder and then
 * copying the resulting file to the chosen destination. Callers configure provisioning profile,
 * package type, optional debug host, application path and interpreter flag through the setters
 * before calling create, which also reads export inputs held by the superclass. create checks that
 * the SDK's native tool files exist, copies each export file into the temporary folder, and
 * rewrites the copied app.xml's id for types other than app-store and ad-hoc. It then assembles
 * the command line and runs it. Errors come back as a list of strings, and the temporary folder is
 * removed once packaging ends.
 */
package com.adobe.flexide.multiplatform.ios.packaging;

import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper.IOSPackageType;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchStatus;
import com.adobe.flexide.mxml.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

public class IPAPackager extends AbstractFilePackager
{
	private IPath provisioningPath;
	private IOSPackageType packageType;
	/**
	 * Read only for DEBUG packages; when null, no -connect argument is passed.
	 */
	private String debugHost;
	/**
	 * Used only to name the output when the destination is not a prefix of the root folder, with
	 * its extension replaced by ipa.
	 */
	private IPath application;
	/**
	 * Takes effect only for TEST and DEBUG package types; it is ignored for other types even when
	 * set.
	 */
	private boolean interpretedPackaging = false;
	
	private static final String AIR_FOR_IOS_INSTALL_URL = "http://www.adobe.com/go/flexsdk_air_ios_install";
	
	public void setDebugHost(String host)
	{
		debugHost = host;
	}
	
	public void setInterpretedPackaging(boolean interpretedPackaging)
	{
		this.interpretedPackaging = interpretedPackaging;
	}
	
	public void setProvisioningPath(IPath provisioningPath)
	{
		this.provisioningPath = provisioningPath;
	}
	
	public void setPackageType(IOSPackageType packageType)
	{
		this.packageType = packageType;
	}
	
	public void setApplication(IPath applicationPath)
	{
		this.application = applicationPath;
	}
	
	/**
	 * packageType and provisioningPath must be set first, because both are dereferenced unguarded;
	 * an empty returned list means the package was built and copied.
	 */
	public ArrayList<String> create() throws CoreException
	{
		List<String> commands = new ArrayList<String>();
		
        // Reset on each call so earlier errors do not carry over; an empty list at the end is also
        // the condition for copying the result.
        packagerErrors = new ArrayList<String>();
        
		// Make sure flex gpl pack is installed
		validateIOSToolsExistance();
		
        // Serves as the tool's working directory, so every file argument below is relative to it.
        IPath systemTempFolderPath = FileUtils.createTempFolder("AOT");
        
        try
        {
        	// Paths are relative to rootFolder and keep the order of filesForExport; a copy
        	// failure throws a CoreException out of create, though the finally block still runs.
        	IPath[] relativeFilesToPackage = copyFilesToTemporaryFolder(filesForExport, rootFolder, systemTempFolderPath, monitor);
            IPath relativeDestination;
        	IPath relativeAppXml;

        	if (destination.isPrefixOf(rootFolder))
            {
                relativeDestination = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, destination);
            }
            else if (application != null)
            {	
            	// For example an application path "/proj/src/Main.mxml" becomes the output name
            	// "Main.ipa".
            	IPath appFileName = application.removeFileExtension();
            	appFileName = appFileName.addFileExtension("ipa"); 
            	relativeDestination = new Path(appFileName.lastSegment()); 
            }
            else
            {
                relativeDestination = new Path(destination.lastSegment());
            }
        	
        	// Passed relative because the tool resolves it against the temporary folder, where the
        	// rewritten copy lives.
        	relativeAppXml = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, appXMLFile.getLocation());
        	
        	// verify that the destination exists
            validateDestination();

            commands.add( getJavaBinary() );
            
            // This property reports the JVM's data model, such as "32" or "64".
            String arch = System.getProperty("sun.arch.data.model");
            
            // run a 64-bit JVM in 32-bit mode, except on Windows
			if (arch.indexOf("64") != -1 && !"win32".equals(Platform.getOS())) 
				commands.add("-d32");
		
            commands.add("-jar");
            commands.add( getADTPath() );
            commands.add("-package");
            
            // Interpreter mode is only requested for test and debug builds.
            if (interpretedPackaging && (IOSPackageType.TEST.equals(packageType) || IOSPackageType.DEBUG.equals(packageType)))
            {
				commands.add("-Xuseinterpreter");
            }
            
            commands.add("-target");
            commands.add(packageType.toString());
            
            if (IOSPackageType.DEBUG.equals(packageType) && debugHost != null)
            {
            	// Forward the IP address to be connected to
            	commands.add("-connect");
            	commands.add(debugHost);
            }
            
            commands.add("-provisioning-profile");
            commands.add(provisioningPath.toOSString());
            commands.add("-storetype");
            commands.add("pkcs12");
            commands.add("-keystore");
            commands.add(certificate.toOSString());
            commands.add("-storepass");
            commands.add(certificatePassword);
            // The tool expects the output name, then the descriptor, then the content files;
            // getApplicationLocation forces the .ipa extension.
            commands.add(getApplicationLocation(relativeDestination));
            commands.add(relativeAppXml.toString());
                        
            // Each remaining copied file is passed by its relative path.
            for (IPath file : relativeFilesToPackage)
            {
            	// the app.xml has already been added above
            	if (!relativeAppXml.equals(file))
            		commands.add(file.toString());
            }

            IPath workingPath = new Path(PathUtils.adjustUrlForWindowsEncodingProblem(systemTempFolderPath.toOSString(), true));
			IPAProcessBuilder processBuilder = new IPAProcessBuilder(workingPath);
			
           	// A nonzero exit code records the tool's output as the error, unless the user
           	// cancelled.
           	if( processBuilder.execute(commands, monitor) != 0 && !monitor.isCanceled() )
           	{
            	packagerErrors.add(processBuilder.getOutput());
        	}
           	
           	// Copy the packaged ipa to the destination only if packaging succeeded and was not cancelled.
           	if (!monitor.isCanceled() && 0 == packagerErrors.size())
           	{
    	        // The tool wrote the package inside the working folder under the same relative
    	        // name used on the command line.
    	        IPath ipaPath = systemTempFolderPath.append(getApplicationLocation(relativeDestination));
           		copyFile(ipaPath.toFile(), destination.toFile());
           	}
        }
        catch (IOException e)
        {
            // I/O and interruption failures are reported through the returned list rather than
            // thrown.
            packagerErrors.add(e.getLocalizedMessage());
            GlobalLog.log(e.getMessage());

        } catch (InterruptedException e)
        {
            packagerErrors.add(e.getLocalizedMessage());
            GlobalLog.log(e.getMessage());
			
		} finally
        {
            if (monitor != null)
            {
                monitor.done();
            }
            if (systemTempFolderPath != null) {
                // Deletes the intermediate package too, which is why the copy to the destination
                // happens inside the try block.
                FileUtils.cleanupTempFolder(systemTempFolderPath);
            }
        }
        
        // Runs whether or not errors were recorded.
        markDerived();

        return packagerErrors;
	}

	/**
	 * Checks three paths under the SDK's lib/aot folder (lib/gcc, bin/as, bin/strip) and throws a
	 * CoreException carrying the missing-tools status, with a message naming the SDK path and a
	 * localized install link, if any is absent.
	 */
	private void validateIOSToolsExistance() throws CoreException {
		IPath sdkLocation = project.getProjectSettings().getFlexSDK().getLocation();
		IPath aotLocation = sdkLocation.append("lib/aot");
		
		File toolsAvailable[] = {
			aotLocation.append("lib/gcc").toFile(),
			aotLocation.append("bin/as").toFile(),
			aotLocation.append("bin/strip").toFile()
		};
		
		// Using &= checks every file, and a single missing one makes the result false.
		boolean isInstalled = true;
		for (File f: toolsAvailable)
			isInstalled &= f.exists();
		
		if (!isInstalled)
		{
			IStatus status = new Status(IOSLaunchStatus.AIR_FOR_IOS_MISSING.getSeverity(),
		    		IOSLaunchStatus.AIR_FOR_IOS_MISSING.getPlugin(),
		    		IOSLaunchStatus.AIR_FOR_IOS_MISSING.getCode(),
		    		Messages.format("IPAPackager.MissingGplComponents", sdkLocation.toOSString(), LocalizationUtil.localizeGoURL(IPAPackager.AIR_FOR_IOS_INSTALL_URL)),
		    		null);		
		    
		    throw new CoreException(status);
		}
	}
	
	/**
	 * For example "out/MyApp.zip" becomes "out/MyApp.ipa", while "MyApp.ipa" is returned
	 * unchanged.
	 */
	private String getApplicationLocation(IPath destinationPath)
	{
		// Make sure that the file extension is .ipa
		// regardless of the extension the user provided.
		if(!"ipa".equals(destinationPath.getFileExtension()))
		{
			return destinationPath.removeFileExtension().addFileExtension("ipa").toString();
		}
		else
		{
			return destinationPath.toString();
		}
	}
	
	/**
	 * On Windows this relies on java.exe being found on the PATH; elsewhere it uses a fixed
	 * absolute path.
	 */
	private String getJavaBinary()
	{
    	if ( Platform.getOS().equals( "win32" ) )
        {
            return "java.exe";
        }
        else
        {
            return "/usr/bin/java";
        }
	}
	
	private String getADTPath()
	{
        IPath adtPath = project.getProjectSettings().getFlexSDK().getLocation().append( "lib" ).append( "adt.jar" );
        // The returned string goes directly into the command list as the -jar argument.
        return PathUtils.adjustUrlForWindowsEncodingProblem( adtPath.toOSString(), true );
	}
	
    /**
     * Mirrors each file's layout under the destination folder; copyFile creates any missing parent
     * folders, and relativePaths[i] corresponds to filesToCopy[i].
     */
    private IPath[] copyFilesToTemporaryFolder(IFile[] filesToCopy, IPath sourceContainer, IPath destinationFolderPath, IProgressMonitor monitor) throws CoreException
    {
        IPath[] relativePaths = new IPath[filesToCopy.length];
        try
        {
            for (int i = 0; i < filesToCopy.length; i++)
            {
                IFile file = filesToCopy[i];
                // the file is relative to the source container
                IPath relativePath = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourceContainer, file.getLocation());
                IPath newPath = destinationFolderPath.append(relativePath);
                copyFile(file.getLocation().toFile(), newPath.toFile());
                // Only the temporary copy is rewritten, leaving the project's own app.xml
                // untouched.
                if (appXMLFile.equals(file))
                {
                	updateApplicationId(newPath);
                }
                relativePaths[i] = relativePath;
            }
        }
        catch (IOException ex)
        {
            throw IOSPlugin.createCoreException(ex.getLocalizedMessage(), ex);
        }
        return relativePaths;
    }

	/**
	 * For example the id "com.example.app.debug" becomes "com.example.app" in the copied
	 * descriptor; read failures are logged and write failures are ignored, leaving the file as
	 * copied.
	 */
	private void updateApplicationId(IPath appXmlPath)
	{
		// Strip a trailing ".debug" from the application id in the copied app.xml,
		// except for app-store and ad-hoc packages.
		if (!IOSPackageType.APPSTORE.equals(packageType) &&
			!IOSPackageType.ADHOC.equals(packageType))
		{
			File file = appXmlPath.toFile();
			
			InputStream in = null;
			InputStream docInputStream = null;
			OutputStream output = null;
			try 
			{
				in = new FileInputStream(file);
				ApplicationXMLModel model = new ApplicationXMLModel(in);

				String appIdString = model.getAppId();
				if (appIdString.endsWith(".debug"))
				{
					Element appId = model.getTag(model.getRootElement(), "id");
					if (appId != null) {
						String anId = appId.getTextContent();
						// Rewrites only when the id element's text matches the id reported by the
						// model exactly.
						if (appIdString.equals(anId)) 
						{
							// Removes the six characters of ".debug".
							anId = anId.substring(0, (anId.length() - 6));
							appId.setTextContent(anId);
							
							try
							{
								docInputStream = XMLUtil.toInputStream(model.getDocument(), 4);
							    // Opening the stream truncates the copied file before the
							    // serialized document is written back.
							    output = new FileOutputStream(file);

							    byte[] buf = new byte[1024];
							    int len;
							    // read returns -1 at end of stream, which ends the loop.
							    while ((len = docInputStream.read(buf)) > 0)
							    {
							    	output.write(buf, 0, len);
							    }
							} 
							catch (Exception e)
							{
								// just fall through and return.
							}
							finally
							{
								try
								{
									if (null != docInputStream) docInputStream.close();
									if (null != output) output.close();
								}
								catch (IOException e1) 
								{
								}
							}
						}
					}
				}
			} 
			catch (FileNotFoundException e)
			{
				GlobalLog.log(e.getMessage(), e);
			} 
			catch (AbstractXMLModel.FileReadException e) 
			{
				GlobalLog.log(e.getMessage(), e);
			}
			finally
			{
				try
				{
					if (null != in) in.close();
				} 
				catch (IOException e)
				{
				}
			}
		}
	}
	
    /**
     * Overwrites out if it exists and closes both channels before returning or rethrowing.
     */
    public static void copyFile(File in, File out) throws IOException
    {
        FileChannel inChannel = new FileInputStream(in).getChannel();
        File parent = new File(out.getParent());
        if (!parent.exists())
        {
        	parent.mkdirs();
        }
        FileChannel outChannel = null;
        try
        {
            outChannel = new FileOutputStream(out).getChannel();
            // Transfers the whole input, from position 0 to its current size.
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
}
