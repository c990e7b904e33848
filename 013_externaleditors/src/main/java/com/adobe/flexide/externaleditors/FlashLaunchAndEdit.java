package com.adobe.flexide.externaleditors;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.externaleditors.internal.ComponentFlashDocument;
import com.adobe.flexide.externaleditors.internal.SWFFlashDocument;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;
import com.adobe.flexide.nativelibs.IBridgeTalkMessageListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility to help launch Flash document for editing. 
 */
public class FlashLaunchAndEdit implements IBridgeTalkMessageListener
{
	// the default "assets" directory for open-in FLA
	private static final String DEFAULT_FLA_FOLDER_NAME = "assets";
	
	/**
	 * Property used to persistently store a FLA file location on an SWF.
	 */
	private static final QualifiedName FLASH_SOURCE_LOCATION_KEY = new QualifiedName(
			ExternalEditorsPlugin.getUniqueIdentifier(), "FLASH_SOURCE_LOCATION_KEY"); //$NON-NLS-1$

	/**
	 * Flash senders are recognized by this prefix. It is also the application name passed to
	 * GetInstalledAppLatestVersion and the base of getLatestFlashVersion's result.
	 */
	private static final String FLASH_PREFIX = "flash"; //$NON-NLS-1$

	// the BridgeTalk responses to Flash editing requests
	public static final String FLASH_DONE_SWFLOADER_RESPONSE = "fb.flashLaunchSWFLoaderDone"; //$NON-NLS-1$
	public static final String FLASH_DONE_COMPONENT_RESPONSE = "fb.flashLaunchComponentDone"; //$NON-NLS-1$

	// singleton
	private static FlashLaunchAndEdit gInstance;
	
	// response listeners keyed by FLA file path
	private HashMap<IPath, List<IFlashResponseListener>> listeners;
	
	/**
	 * Registers only if BridgeTalk is already initialized. The singleton is built once, so if
	 * BridgeTalk initializes later, this instance is never registered.
	 */
	private FlashLaunchAndEdit()
	{
		if (BridgeTalkInterface.isBridgeTalkInited())
		{
			BridgeTalkInterface.registerMessageListener(this);	
		}
	}

	/**
	 * Created lazily on the first call; every later call returns the same instance.
	 */
	public static FlashLaunchAndEdit getInstance()
	{
		if (gInstance == null)
		{
			gInstance = new FlashLaunchAndEdit();
		}
		return gInstance;
	}

	/**
	 * Creates a new IFlashDocument with the desired information.
	 * 
	 * @param shell A shell for launching a dialog so users can specify the location of the FLA file.
	 * @param project The Flex project containing the movie.
	 * @param compiledFlashFilePath The full File system path of the Flash movie in the Flex project output
	 *            folder.
	 * @param flaFilePath The full file system path to the Flash document.
	 * @param type The type of document to create. Only TYPE_MOVIE is supported.
	 * @param width width of the movie stage (in pixels)
	 * @param height height of the movie stage (in pixels)
	 * 
	 * @return * A FlashMovieDocument that corresponds to the provided information, or null if the type
	 *         is not supported.
	 */
	public IFlashDocument createFlashMovieDocument(Shell shell, IProject project,
			IPath compiledFlashFilePath, IPath flaFilePath, int type, int width, int height)
	{
		// The lookup runs without prompting. With promptForFLA false, getFlashSourceFilePath
		// creates the assets folder and returns the default path even if no FLA exists there yet.
		if (flaFilePath == null)
		{
			flaFilePath = this.getFlashSourceFilePath(shell, project, compiledFlashFilePath, false);
		}

		// Only TYPE_MOVIE yields a document. The FLA lookup above has already run either way.
		if (type == IFlashDocument.TYPE_MOVIE)
		{
			return new SWFFlashDocument(compiledFlashFilePath, flaFilePath, width, height);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Creates a new IFlashDocument with the desired information.
	 * 
	 * @param shell A shell for launching a dialog so users can specify the location of the FLA file.
	 * @param project The Flex project containing the component.
	 * @param swcClassName The class name of the component.
	 * @param compiledFlashFilePath The full File system path of the Flash movie in the Flex project output
	 *            folder.
	 * @param flaFilePath The full file system path to the Flash document.
	 * @param type The type of document to create. Should be one of the following constants:
	 * 		TYPE_NEW_COMPONENT, TYPE_NEW_CONTAINER
	 * @param width width of component being created (in pixels)
	 * @param height height of component being created (in pixels)
	 * @param playerVersion The version of the Flash Player the document targets.
	 * 
	 * @return * A ComponentFlashDocument that corresponds to the provided information, or null if the type
	 *         is not supported.
	 */
	public IFlashDocument createComponentFlashDocument(Shell shell, IProject project,
			String swcClassName, IPath compiledFlashFilePath, IPath flaFilePath, int type, int width, int height, int playerVersion)
	{
		if (flaFilePath == null)
		{
			flaFilePath = this.getFlashSourceFilePath(shell, project, compiledFlashFilePath, false);
		}

		// TYPE_EDIT_COMPONENTCONTAINER and TYPE_MOVIE are rejected here. Existing components go
		// through getComponentFlashDocument.
		if ((type == IFlashDocument.TYPE_NEW_COMPONENT) || 
			(type == IFlashDocument.TYPE_NEW_CONTAINER))
		{
			return new ComponentFlashDocument(swcClassName, compiledFlashFilePath, flaFilePath, type, width, height, playerVersion);				
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns an IFlashDocument corresponding to the provided information, or null if a corresponding
	 * IFlashDocument cannot be located.
	 * @param shell A shell for launching a dialog so users can specify the location of the FLA file.
	 * @param project The Flex project containing the component.
	 * @param swcClassName The class name of the component.
	 * @param compiledFlashFilePath The full File system path of the Flash movie in the Flex project output
	 *            folder.
	 * @param flaFilePath The full file system path to the Flash document.
	 * @param promptForFLA Whether to prompt the user if the FLA parent file can't be found.
	 * @return Corresponding component IFlashDocument
	 */
	public IFlashDocument getComponentFlashDocument(Shell shell, IProject project,
			String swcClassName, IPath compiledFlashFilePath, IPath flaFilePath, boolean promptForFLA)
	{
		if (flaFilePath == null)
		{
			flaFilePath = this.getFlashSourceFilePath(shell, project, compiledFlashFilePath, promptForFLA);
			if (flaFilePath == null)
			{
				// user cancelled the dialog
				return null;
			}
		}
		// Editing an existing component gives no stage size or player version, so all three are
		// -1.
		return new ComponentFlashDocument(swcClassName, compiledFlashFilePath, flaFilePath, IFlashDocument.TYPE_EDIT_COMPONENTCONTAINER, -1, -1, -1);
	}
	
	/**
	 * Returns an IFlashDocument corresponding to the provided information, or null if a corresponding
	 * IFlashDocument cannot be located.
	 * @param shell A shell for launching a dialog so users can specify the location of the FLA file.
	 * @param project The Flex project containing the movie.
	 * @param compiledFlashFilePath The full File system path of the Flash movie in the Flex project output
	 *            folder.
	 * @param flaFilePath The full file system path to the Flash document.
	 * @param promptForFLA Whether to prompt the user if the FLA parent file can't be found.
	 * @param type The type of FlashDocument to create
	 * @return Corresponding SWF IFlashDocument
	 */
	public IFlashDocument getFlashMovieDocument(Shell shell, IProject project,
			IPath compiledFlashFilePath, IPath flaFilePath, boolean promptForFLA, int type)
	{
		if (flaFilePath == null)
		{
			flaFilePath = this.getFlashSourceFilePath(shell, project, compiledFlashFilePath, promptForFLA);
			if (flaFilePath == null)
			{
				// user cancelled the dialog
				return null;
			}
		}

		if (type == IFlashDocument.TYPE_MOVIE)
		{
			return new SWFFlashDocument(compiledFlashFilePath, flaFilePath, -1, -1);
		}
		return null;
	}

	/**
	 * Returns the IPath to the FLA file corresponding to the provided swf.
	 * @param shell A shell for launching a dialog so users can specify the location of the FLA file.
	 * @param project The Flex project containing the movie.
	 * @param compiledFlashFilePath The full File system path of the Flash movie in the Flex project output
	 *            folder.
	 * @param promptForFLA Whether to prompt the user if the FLA parent file can't be found.
	 * @return IPath to the FLA file corresponding to the provided swf.
	 */
	private IPath getFlashSourceFilePath(Shell shell, IProject project, IPath compiledFlashFilePath,
			boolean promptForFLA)
	{
		// Lookup order: first, an FLA path stored on a workspace file for the SWF, if that file
		// still exists. Then project/assets/<SWF base name>.fla. Then, only when prompting and
		// that file is missing, a file dialog.
		IPath flaFilePath = null;
		// first check to see if we've stored a sourcepath on the given SWF, if so use that
		IFile[] swfFiles = null;
		if (compiledFlashFilePath != null)
		{
			// One file system location can map to several workspace files. All are checked, and
			// the first stored path that exists wins.
			swfFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(
					compiledFlashFilePath);
		}
		if (swfFiles != null)
		{
			try
			{
				for (int i = 0; i < swfFiles.length; ++i)
				{
					String flaPathStr = swfFiles[i].getPersistentProperty(FLASH_SOURCE_LOCATION_KEY);
					if (flaPathStr != null && flaPathStr.length() > 0)
					{
						flaFilePath = new Path(flaPathStr);
						// A stored path whose file is gone is dropped, so a stale property falls
						// through to the default lookup.
						if (flaFilePath.toFile().exists())
						{
	                		break;
						}
						else
						{
							flaFilePath = null;
						}
	                }
	            }
            }
            catch (CoreException e)
            {
	            // just swallow, we'll try to handle it next
            }
        }
        
		// The assets folder is created only when not prompting. When prompting, the folder is
		// removed again below if the user cancels and it is empty.
		if (flaFilePath == null)
        {
			// get the default assets folder location
            flaFilePath = getDefaultFlaFileLocation(project, !promptForFLA);

			// assume that the parent fla file has the same name as the swf,
			// but look for it in the assets folder
			String filename = compiledFlashFilePath.lastSegment().substring(0, compiledFlashFilePath.lastSegment().lastIndexOf('.'));
			// E.g. ".../bin/Movie.swf" gives "Movie", and with assets at "/ws/proj/assets" the
			// result is "/ws/proj/assets/Movie.fla".
			flaFilePath = flaFilePath.append(filename + ".fla"); //$NON-NLS-1$

			// Without prompting, the default path is returned whether or not the file exists.
			if (promptForFLA && !flaFilePath.toFile().exists())
			{
				// Pop-up the fileDialog to locate the
				// parent Flash file of this Flash content.

				// trim off the file name
				IPath defaultFolder = flaFilePath.removeLastSegments(1);

				// Pop-up a fileDialog
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);

				// The "*.*" filter lets the user pick an FLA saved under another extension.
				String[] filterExtensions = new String[]{ "*.fla", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setText(Messages.getString("FlashLaunchAndEdit.FileChooser.locateFLAFile")); //$NON-NLS-1$
				dialog.setFilterExtensions(filterExtensions);
				dialog.setFilterPath(defaultFolder.toOSString());
				String selectedItem = dialog.open();

				if (selectedItem != null)
				{
					flaFilePath = new Path(selectedItem);

					// save the selected FLA location as a persistent property on the SWF
					if (swfFiles != null && swfFiles.length > 0)
					{
						try
                        {
	                        // Only the first workspace file for the SWF gets the property,
	                        // although the lookup above reads all of them. It is stored in
	                        // portable form and read back through new Path.
	                        swfFiles[0].setPersistentProperty(FLASH_SOURCE_LOCATION_KEY, flaFilePath
	                                .toPortableString());
                        }
                        catch (CoreException e)
                        {
	                        ExternalEditorsPlugin.log("Failed to save FLA location.", e); //$NON-NLS-1$
                        }
					}
				}
				else
				{
					// user cancelled the dialog
					// remove the assets folder if it is empty
					try
					{
						// Null tells the public callers that the dialog was cancelled.
						flaFilePath = null;
						IFolder folderToRemove = project.getFolder(DEFAULT_FLA_FOLDER_NAME);
						if (folderToRemove != null)
						{
							if (folderToRemove.exists())
							{
								if (folderToRemove.members().length == 0)
								{
									// delete only if it has no children
									folderToRemove.delete(IResource.FORCE, new NullProgressMonitor());
								}
							}
						}
					}
					catch (CoreException e)
					{
						ExternalEditorsPlugin.log("Failed to delete assets folder", e); //$NON-NLS-1$
					}
				}
			}
		}

		return flaFilePath;
	}
	
	/**
	 * Returns the default path of the parent FLA file for Flash content located in the output folder of the
	 * Flex project.
	 * <p>
	 * The path where this function looks for the parent FLA file corresponding to the Flash content is as
	 * follows: Project/DEFAULT_FLA_FOLDER_NAME/
	 * </p>
	 * @param project The Flex project containing the movie.
	 * @param create Whether to create the folder if it does not exist.
	 * @return The location of the default assets folder.
	 */
	public IPath getDefaultFlaFileLocation(IProject project, boolean create)
	{
		IFolder assetsFolder = project.getFolder(DEFAULT_FLA_FOLDER_NAME);
		if (!assetsFolder.exists() && create)
		{
			try
			{
				// FORCE lets creation proceed when a directory already exists on disk but not in
				// the workspace. A failure is only logged.
				assetsFolder.create(IResource.FORCE, true, new NullProgressMonitor());
			}
			catch (CoreException e)
			{
				ExternalEditorsPlugin.log("Failed to create assets folder", e); //$NON-NLS-1$
			}
		}
	    // The location is returned whether or not the folder exists or its creation succeeded.
	    return assetsFolder.getLocation();
	}
	
	/**
	 * Registers the IFlashResponseListener for the Flash document at the provided path.
	 * @param flaFilePath The full file system path to the Flash document.
	 * @param listener The response listener.
	 */
	public void registerFlashListener(IPath flaFilePath, IFlashResponseListener listener)
	{
		// Without BridgeTalk no response can arrive, so the listener is dropped without notice.
		if (!BridgeTalkInterface.isBridgeTalkInited())
		{
			return;
		}
		
		if (listeners == null)
		{
			listeners = new HashMap<IPath, List<IFlashResponseListener>>();
		}

		// Several listeners may wait on one FLA. They are notified in registration order, and
		// duplicates are not filtered.
		List<IFlashResponseListener> list = listeners.get(flaFilePath);
		if (list == null)
		{
			list = new ArrayList<IFlashResponseListener>();
		}

		list.add(listener);
		listeners.put(flaFilePath, list);
		
		// Listening starts with the first registration and is not stopped here.
		if (!BridgeTalkInterface.isListeningForMessages())
		{
			BridgeTalkInterface.startListeningForMessages();
		}
	}
	
	/**
	 * Tells registered IFlashResponseListeners that their work is done and removes them
	 * from the listener list.
	 * @param flashResponse Response text.
	 * @param flaFilePath The full file system path to the Flash document.
	 */
	public void handleFlashResponseAndRemoveListeners(String flashResponse, String flaFilePath, String className, String mxmlFilePath)
	{
		// The key is rebuilt from Flash's string, so Flash must report the same path that was
		// registered.
		List<IFlashResponseListener> list = listeners.get(new Path(flaFilePath));

		if (list != null)
		{
			for (int i = 0; i < list.size(); ++i)
			{
				IFlashResponseListener listener = list.get(i);

				if (listener != null)
				{
					try
					{
						// Every listener gets resultSuccess; flashResponse is not passed on. A
						// listener that throws is logged and does not stop the rest.
						listener.handleFlashResponse(IFlashResponseListener.resultSuccess, flaFilePath, className, mxmlFilePath);
					}
					catch (Exception e)
					{
						// log any unexpected failure of a listener
						ExternalEditorsPlugin.log("Flash response listener failed in handleFlashResponse", e);
					}
				}
			}
		}
		
		// All listeners for this FLA are removed after one response, so each registration is
		// notified at most once.
		listeners.remove(new Path(flaFilePath));
	}
	
	/**
	 * Handles BridgeTalk messages from Flash.
	 * @param sender The name of the sender.
	 * @param message The message.
	 */
	public void handleBridgeTalkMessage(String sender, String message)
	{
		if ((sender == null) || (sender.length() == 0) )
		{
			return;
		}
		
		if ((message == null) || (message.length() == 0))
		{
			return;
		}
		
		if (sender.startsWith(FLASH_PREFIX))
		{
			// messages without a parameter list (e.g. "ERROR:n") are taken whole
			int openParen = message.indexOf("("); //$NON-NLS-1$
			int closeParen = message.lastIndexOf(")");
			String flashDoneResponse = openParen >= 0 ? message.substring(0, openParen) : message;
			
			// message is of the form fb.flashLaunchComponentDone('flaFilePath','className','mxmlFilePath')
			String msgParams = closeParen > openParen && openParen >= 0 ? message.substring(openParen + 1, closeParen) : "";
			// Without "(" there are no parameters, and all three values stay null.
			String[] params = openParen >= 0 ? msgParams.split(",") : new String[0];
			
			String flaFilePath = null;
			String className = null;
			String mxmlFilePath = null;
			if (params != null)
			{
				if (params.length >= 1)
				{
					// the FLA file path, minus quotation marks and whitespace
					flaFilePath = params[0].replace('\'', ' ').trim();
				}
				if (params.length >= 2)
				{
					// the component class name, minus quotation marks and whitespace
					className = params[1].replace('\'', ' ').trim();
				}
				if (params.length >= 3)
				{
					URI mxmlFileURI = null;
					// mxmlFileURI, minus quotation marks and whitespace
					try {
						// Only the URI's path is kept. A value that does not parse is logged and
						// leaves mxmlFilePath null.
						mxmlFileURI = new URI(params[2].replace('\'', ' ').trim());
					} catch (URISyntaxException e) {
						ExternalEditorsPlugin.log("Could not create URI from mxmlFilePath returned from Flash", e);
					}
					
					if (mxmlFileURI != null) 
					{
						mxmlFilePath = mxmlFileURI.getPath();
					}
				}
			}
			
			// Only the text before "(" is compared. An unknown name falls through to the ERROR
			// check on the whole message.
			if (flashDoneResponse.equals(FLASH_DONE_SWFLOADER_RESPONSE))
			{
				// handle any listeners
				handleFlashResponseAndRemoveListeners(FLASH_DONE_SWFLOADER_RESPONSE, flaFilePath, className, mxmlFilePath);				
			}
			else if (flashDoneResponse.equals(FLASH_DONE_COMPONENT_RESPONSE))
			{
				// handle any listeners
				handleFlashResponseAndRemoveListeners(FLASH_DONE_COMPONENT_RESPONSE, flaFilePath, className, mxmlFilePath);				
			}
			else if (message.startsWith("ERROR:"))
			{
				// "ERROR:" is six characters, so "ERROR:7" gives code 7.
				int errorCode = Integer.valueOf(message.substring(6));
				
				// when there's an error, send it to all registered listeners
				Collection<List<IFlashResponseListener>> items = listeners.values();
				for (Iterator<List<IFlashResponseListener>> it = items.iterator(); it.hasNext();)
				{
					List<IFlashResponseListener> list = it.next();
					for (int i = 0; i < list.size(); ++i)
					{
						IFlashResponseListener listener = list.get(i);
						try
						{
							// Every registered listener gets the error, whichever FLA it waits on,
							// along with whatever paths were parsed (null for a bare "ERROR:n").
							listener.handleFlashResponse(errorCode, flaFilePath, className, mxmlFilePath);
						}
						catch (Exception e)
						{
							// log any unexpected failure of a listener
							ExternalEditorsPlugin.log("Flash response listener failed in handleFlashResponse", e);
						}
					}
				}
				// All registrations are dropped after any error.
				listeners.clear();
			}
		}
	}
	
	/**
	 * Returns the flash type corresponding to the given IClass instance, or -1
	 * if the IClass is not a flash component. 
	 */
	public int getFlashTypeForComponentInstance(IComponentInstance theClass)
	{
		if (theClass != null)
		{
			String className = theClass.getAsClass();
			if (className != null)
			{				
				// Placeholder class names map to the same types as their Flash base classes. Null
				// input, a missing class name, or any other class yields -1.
				if (theClass.isInstanceOf("mx.flash.UIMovieClip") || //$NON-NLS-1$ 
						className.equals(IFlashDocument.PLACEHOLDER_FLASH_COMPONENT))
				{
					return IFlashDocument.TYPE_NEW_COMPONENT;
				} 
				else if ((theClass.isInstanceOf("mx.flash.ContainerMovieClip")) || //$NON-NLS-1$ 
						className.equals(IFlashDocument.PLACEHOLDER_FLASH_CONTAINER))
				{
					return IFlashDocument.TYPE_NEW_CONTAINER;
				}
				else if (theClass.isInstanceOf("mx.controls.SWFLoader")) //$NON-NLS-1$ 
				{
                    // an Image is a SWFLoader, but it is not Flash content
                    if (theClass.isInstanceOf("mx.controls.Image")) //$NON-NLS-1$ 
                    {
                        return -1;
                    }
                    
                    return IFlashDocument.TYPE_MOVIE;
				}
			}
		}
		
		return -1;
	}

	// minimum Flash version required
	private static final Double minRequiredFlashVersion = 11.5;
	
	// latest version of Flash installed, according to BridgeTalk
	private String btFlashLatestVersionInstalled;
	
    /**
     * Make sure that BridgeTalk is initialized, and that the latest version of Flash installed is recent enough
     * 
     * @throws FlashDocumentException if BridgeTalk is not initialized or no suitable Flash version is installed
     */
	public void checkBridgeTalkInitedAndCorrectFlashVersionInstalled() throws FlashDocumentException
	{
		if (!BridgeTalkInterface.isBridgeTalkInited())
		{
			// Code 5 maps to the "application not running" message.
			throw new FlashDocumentException(5);
		}
		
		// ask BridgeTalk for the latest version of Flash
		btFlashLatestVersionInstalled = BridgeTalkInterface.GetInstalledAppLatestVersion(FLASH_PREFIX);

		// if there is no version installed, error
		if (btFlashLatestVersionInstalled == null || btFlashLatestVersionInstalled.equals("") || btFlashLatestVersionInstalled.equals("0")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			// Code 2 maps to the "not installed" message, and is also used below when the version
			// is too old.
			throw new FlashDocumentException(2);
		}
		
		// The version must parse as a decimal number, so a non-numeric string throws
		// NumberFormatException. E.g. "12.0" passes and "11.0" fails. The field keeps its value
		// even when the check throws.
		Double flashLatestVersionInstalled = new Double(btFlashLatestVersionInstalled);
		// error if the flash version is too old
		if (flashLatestVersionInstalled < minRequiredFlashVersion)
		{
			throw new FlashDocumentException(2);
		}
	}
	
	/**
	 * Gets the latest Flash version installed, as of the last call to checkBridgeTalkInitedAndCorrectFlashVersionInstalled
	 * Returned as a string, looking something like "flash-11.5", or "flash" if there is no version (and BridgeTalk should choose)
	 */
	public String getLatestFlashVersion()
	{
		// E.g. a stored "12.0" gives "flash-12.0". Before any check, or with an empty version, the
		// result is plain "flash".
		if (btFlashLatestVersionInstalled == null)
		{
			return FLASH_PREFIX; //$NON-NLS-1$
		}
		else if (btFlashLatestVersionInstalled.equals("")) //$NON-NLS-1$
		{
			return FLASH_PREFIX; //$NON-NLS-1$
		}
		else
		{
			return FLASH_PREFIX + "-" + btFlashLatestVersionInstalled; //$NON-NLS-1$
		}
	}
	
    /**
     * Convert a String representation of a URL to a URI
     *
     * @param urlString the String representation of a URL
     * @return a URI representation of the URL in the String
     */
    public URI getURIForURLString(String urlString)
    {
        // some chars need to be replaced to conform URL structure to
        // URI structure
        urlString = urlString.replace('|', ':');
        urlString = urlString.replaceAll("\\s", "%20");
        
        URI uri = null;
        
        try
        {
            // URI.create throws IllegalArgumentException on bad syntax, in which case null is
            // returned.
            uri = URI.create(urlString);
        }
        catch (IllegalArgumentException ex)
        {
            // invalid URI string; null is returned
        }
        
        return uri;
    }
}
