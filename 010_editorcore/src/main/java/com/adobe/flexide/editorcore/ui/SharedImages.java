/*
 * Maps string ids to ImageLocator entries that point at icon files inside the EditorCore bundle.
 * It also offers a helper that puts an error or warning badge on an image. The constructor looks
 * up each icon folder once; for each folder found, it registers locators built from the folder
 * URL's protocol, host and path plus a fixed file name. getLocator then serves these entries to
 * IImageProvider callers, and ids whose folder was not found are never added.
 */
package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.EditorCore;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

public class SharedImages implements IImageProvider
{ 
   	/**
   	 * Id to locator, filled only in the constructor and read by getLocator; a value can be null
   	 * when create finds no file.
   	 */
   	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();
   	
   	private static final String ICONS_DIRECTORY = "/icons/"; // $NON-NLS-1$
   	private static final String FULL_DIRECTORY = ICONS_DIRECTORY+"project/"; //$NON-NLS-1$
	/**
	 * DEVICE and OBJECT_LIBRARIES are full bundle paths built from these folders, for example
	 * /icons/project/obj/library_obj.gif.
	 */
	private static final String OBJECT_DIRECTORY = FULL_DIRECTORY+"obj/"; //$NON-NLS-1$
	
	/**
	 * The name serves as both the locator id and the bundle-relative file path. The result is null
	 * when the bundle has no such file, so the map entry is then null.
	 */
	private static ImageLocator create(String name)
	{
		URL url = FileLocator.find(EditorCore.getDefault().getBundle(), new Path(name), null);
		
		return url == null ? null : new ImageLocator(name, url.getProtocol(), url.getHost(), name);
	}
	
	public SharedImages()
	{
		Path _path = null;
		URL _url = null;

		_path = new Path("icons/project/obj/");
		_url = FileLocator.find(EditorCore.getDefault().getBundle(), _path, null);
		
		// add images from icons/mxml/ folder
		_path = new Path("icons/mxml/");	
		// The folder URL is resolved once, and its protocol, host and path are shared by every
		// locator for files in that folder. Each file name is appended directly to the folder's
		// URL path.
		_url = FileLocator.find(EditorCore.getDefault().getBundle(), _path, null);
		if( _url != null ) 
		{
			String _protocol = _url.getProtocol();
			String _host = _url.getHost();
			String _urlPath = _url.getPath();
			fMap.put(ICON_MXML_TAG_ID, new ImageLocator(ICON_MXML_TAG_ID, _protocol, _host, _urlPath.concat("mxml_tag.gif")));
			fMap.put(ICON_MXML_SPARK_TAG_ID, new ImageLocator(ICON_MXML_SPARK_TAG_ID, _protocol, _host, _urlPath.concat("spark_tag.gif")));
			fMap.put(ICON_MXML_ATTRIBUTE_EVENT_ID, new ImageLocator(ICON_MXML_ATTRIBUTE_EVENT_ID, _protocol, _host, _urlPath.concat("C_Event_md.png")));
			fMap.put(ICON_MXML_ATTRIBUTE_EFFECT_ID, new ImageLocator(ICON_MXML_ATTRIBUTE_EFFECT_ID, _protocol, _host, _urlPath.concat("C_Effect_md.png")));
			fMap.put(ICON_MXML_VALUE_ID, new ImageLocator(ICON_MXML_VALUE_ID, _protocol, _host, _urlPath.concat("value.gif")));
			fMap.put(ICON_MXML_STATE_ID, new ImageLocator(ICON_MXML_STATE_ID, _protocol, _host, _urlPath.concat("state.gif")));
			fMap.put(ICON_MXML_SKIN_ID, new ImageLocator(ICON_MXML_SKIN_ID, _protocol, _host, _urlPath.concat("P_NewSkin_Sm_N.png")));
			fMap.put(ICON_MXML_ITEM_RENDERER_ID, new ImageLocator(ICON_MXML_ITEM_RENDERER_ID, _protocol, _host, _urlPath.concat("P_ItemRendererMxmlCodeHints_Sm_N.png")));
		}

		// add images from icons/contentassist/ folder
		_path = new Path("icons/contentassist/");	
		_url = FileLocator.find(EditorCore.getDefault().getBundle(), _path, null);
		if( _url != null ) 
		{
			String _protocol = _url.getProtocol();
			String _host = _url.getHost();
			String _urlPath = _url.getPath();
			fMap.put(ICON_METADATA_ID, new ImageLocator(ICON_METADATA_ID,_protocol, _host, _urlPath.concat("P_MetadataCodeCompletion_Sm_N.png")));

		}

		// add images from icons/css/ folder
		_path = new Path("$nl$/icons/css/");	
		// The $nl$ segment lets FileLocator look in locale-specific variants of the folder before
		// the plain one.
		_url = FileLocator.find(EditorCore.getDefault().getBundle(), _path, null);
		if( _url != null ) 
		{
			String _protocol = _url.getProtocol();
			String _host = _url.getHost();
			String _urlPath = _url.getPath();
			fMap.put(ICON_CSS_RULE, new ImageLocator(ICON_CSS_RULE, _protocol, _host, _urlPath.concat("C_StyleRule_md.png")));
			fMap.put(ICON_CSS_PROPERTY_ID, new ImageLocator(ICON_CSS_PROPERTY_ID, _protocol, _host, _urlPath.concat("C_Style_md.png")));
			fMap.put(ICON_CSS_VALUE_ID, new ImageLocator(ICON_CSS_VALUE_ID, _protocol, _host, _urlPath.concat("values.gif")));
		}
		
		// add images from icons/outline/ folder
		_path = new Path("$nl$/icons/outline/");	
		_url = FileLocator.find(EditorCore.getDefault().getBundle(), _path, null);
		if( _url != null ) 
		{
			String _protocol = _url.getProtocol();
			String _host = _url.getHost();
			String _urlPath = _url.getPath();
			fMap.put(TAG_18_18, new ImageLocator(TAG_18_18, _protocol, _host, _urlPath.concat("tag_18_18.jpg")));
			fMap.put(INVALID_NODE, new ImageLocator(INVALID_NODE, _protocol, _host, _urlPath.concat("invalidNode.gif")));
		}
		
		
		//put these images to be accessible from the flex editor core
		fMap.put(SharedImages.DEVICE, create(SharedImages.DEVICE));
		// These two entries are keyed by their full bundle path and resolved file by file through
		// create, so either value is null if its file is missing.
		fMap.put(SharedImages.OBJECT_LIBRARIES, create(SharedImages.OBJECT_LIBRARIES));
	}
	
	public ImageLocator getLocator(String key)
	{
		// An absent key and a null value both give null.
		Object locater = fMap.get(key);
		return locater instanceof ImageLocator ? (ImageLocator)locater : null;
	}
	
    // Object Icons
	public static final String DEVICE = OBJECT_DIRECTORY+"DeviceIcon9x16.png"; //$NON-NLS-1$

	public static final String OBJECT_LIBRARIES = OBJECT_DIRECTORY+"library_obj.gif"; //$NON-NLS-1$

	/**
	 * These ids are only map keys. A few, such as TAG_18_18, INVALID_NODE and ICON_CSS_RULE, equal
	 * their file names, but lookups still go through the folder URL found in the constructor.
	 */
	public static final String ICON_MXML_TAG_ID = "mxmlTag"; //$NON-NLS-1$
	
	public static final String ICON_MXML_SPARK_TAG_ID = "sparkTag"; //$NON-NLS-1$
	
	public static final String ICON_MXML_ATTRIBUTE_EVENT_ID = "event"; //$NON-NLS-1$
	
	public static final String ICON_MXML_VALUE_ID = "value"; //$NON-NLS-1$

	public static final String ICON_MXML_ATTRIBUTE_EFFECT_ID = "effect"; //$NON-NLS-1$
	
	public static final String ICON_MXML_STATE_ID = "state"; //$NON-NLS-1$

	public static final String ICON_MXML_SKIN_ID = "skin"; //$NON-NLS-1$
	
	public static final String ICON_MXML_ITEM_RENDERER_ID = "itemRenderer"; //$NON-NLS-1$
	
	public static final String ICON_METADATA_ID = "metadata"; //$NON-NLS-1$
	
	public static final String TAG_18_18 = "tag_18_18.jpg"; //$NON-NLS-1$
	
	public static final String INVALID_NODE = "invalidNode.gif"; //$NON-NLS-1$
	
	public static final String ICON_CSS_RULE = "C_StyleRule_md.png"; //$NON-NLS-1$
	
	public static final String ICON_CSS_PROPERTY_ID = "cssProp"; //$NON-NLS-1$
	
	public static final String ICON_CSS_VALUE_ID = "cssValue"; //$NON-NLS-1$

	/**
	 * Returns the input image unchanged in four cases: the resource is null, no error or warning
	 * marker is found within the given depth, or the marker search throws. Otherwise it returns
	 * the image with an overlay for the highest severity.
	 */
	static public Image getProblemDecoratedImage(Image image, IResource resource, int depth)
	{
		if (resource == null)
		{
			return image;
		}
		String overlayImage = null;
		try
		{
			// Passing true includes subtypes of the problem marker, and depth decides how far
			// below the resource the search goes.
			IMarker[] markers = resource.findMarkers("org.eclipse.core.resources.problemmarker", true, depth); //$NON-NLS-1$
			if (markers.length > 0)
			{
				// Severity starts at SEVERITY_INFO (0), so only WARNING (1) or ERROR (2) can raise
				// it, and an error beats a warning because 2 > 1. A marker without a severity
				// attribute counts as 0 and is ignored. For example, severities 1, 0 and 2 end at
				// 2 and give the error overlay.
				int severity = IMarker.SEVERITY_INFO;
				for (int x = 0; x < markers.length; x++)
				{
					int _sev = markers[x].getAttribute(IMarker.SEVERITY, 0);
					if ((_sev == IMarker.SEVERITY_ERROR || _sev == IMarker.SEVERITY_WARNING)
						&& _sev > severity)
					{
						severity = _sev;
					}
				}

				if (severity == IMarker.SEVERITY_ERROR || severity == IMarker.SEVERITY_WARNING)
				{
					switch (severity)
					{
						case IMarker.SEVERITY_WARNING :
							overlayImage = "warningOverlay";
							break;
						case IMarker.SEVERITY_ERROR :
							overlayImage = "errorOverlay";
							break;
						default :
							break;
					}

					// 2 is the overlay position.
					ImageOverlay overlay =	new ImageOverlay(overlayImage, 2);
					image = FlexImageDatabase.getOverlayImage(new ImageOverlay[]{overlay}, image);
				}
			}
		}
		catch (CoreException e)
		{
			// Return the undecorated image.
		}
		return image;
	}
}
