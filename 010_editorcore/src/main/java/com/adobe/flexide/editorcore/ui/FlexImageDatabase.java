package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.EditorCore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;

/**
 * The images of the Flex editors by key, as the editor core's SharedImages locates them, kept in the
 * editor core's image registry. A key without an image gets a blank placeholder.
 */
public class FlexImageDatabase
{
	private static IImageProvider fProvider;

	private static FlexImageDatabase fDefault;

	/**
	 * The files written for the images handed to getImageURL, by image.
	 */
	private final Map<ImageDescriptor, URL> fImageURLs = new HashMap<ImageDescriptor, URL>();

	/**
	 * @return the database instance, for the calls that need one (getImageURL).
	 */
	public static synchronized FlexImageDatabase getDefault()
	{
		if (fDefault == null)
		{
			fDefault = new FlexImageDatabase();
		}
		return fDefault;
	}

	/**
	 * Gives the image a URL that HTML (such as an ASDoc hover) can show: the image is written once as
	 * a PNG file under the editor core's state location.
	 * 
	 * @return the file URL of the image, or null if it has no data or could not be written
	 */
	public synchronized URL getImageURL(ImageDescriptor descriptor)
	{
		if (descriptor == null)
		{
			return null;
		}
		URL url = fImageURLs.get(descriptor);
		if (url == null)
		{
			ImageData data = descriptor.getImageData(100);
			if (data == null)
			{
				return null;
			}
			try
			{
				File folder = EditorCore.getDefault().getStateLocation().append("images").toFile(); //$NON-NLS-1$
				folder.mkdirs();
				File file = new File(folder, "image" + fImageURLs.size() + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { data };
				loader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);
				url = file.toURI().toURL();
				fImageURLs.put(descriptor, url);
			}
			catch (Exception e)
			{
				EditorCore.log("Could not write the image file", e); //$NON-NLS-1$
				return null;
			}
		}
		return url;
	}

	private static ImageRegistry getRegistry()
	{
		return EditorCore.getDefault().getImageRegistry();
	}

	public static synchronized ImageDescriptor getDescriptor(String key)
	{
		ImageDescriptor descriptor = getRegistry().getDescriptor(key);
		if (descriptor == null)
		{
			if (fProvider == null)
			{
				fProvider = new SharedImages();
			}
			ImageLocator locator = fProvider.getLocator(key);
			try
			{
				descriptor = locator == null ? null : ImageDescriptor.createFromURL(locator.getURL());
			}
			catch (MalformedURLException e)
			{
				EditorCore.log(e.getMessage(), e);
			}
			if (descriptor == null || descriptor.getImageData(100) == null)
			{
				ImageData blank = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
				blank.alphaData = new byte[16 * 16];
				descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blank : null);
			}
			getRegistry().put(key, descriptor);
		}
		return descriptor;
	}

	public static Image get(String key)
	{
		getDescriptor(key);
		return getRegistry().get(key);
	}

	/**
	 * @return the image with the overlays drawn over it; the same overlays over the same image give
	 *         the same image.
	 */
	public static synchronized Image getOverlayImage(ImageOverlay[] overlays, Image image)
	{
		StringBuilder key = new StringBuilder("overlay:").append(System.identityHashCode(image)); //$NON-NLS-1$
		ImageDescriptor[] quadrants = new ImageDescriptor[5];
		for (ImageOverlay overlay : overlays)
		{
			quadrants[overlay.position] = getDescriptor(overlay.key);
			key.append(':').append(overlay.position).append(overlay.key);
		}
		Image result = getRegistry().get(key.toString());
		if (result == null)
		{
			getRegistry().put(key.toString(), new DecorationOverlayIcon(image, quadrants));
			result = getRegistry().get(key.toString());
		}
		return result;
	}
}
