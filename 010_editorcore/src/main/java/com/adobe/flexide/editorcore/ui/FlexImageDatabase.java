package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.EditorCore;

import java.net.MalformedURLException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * The images of the Flex editors by key, as the editor core's SharedImages locates them, kept in the
 * editor core's image registry. A key without an image gets a blank placeholder.
 */
public class FlexImageDatabase
{
	private static IImageProvider fProvider;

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
