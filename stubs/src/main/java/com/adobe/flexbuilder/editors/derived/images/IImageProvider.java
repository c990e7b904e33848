package com.adobe.flexbuilder.editors.derived.images;

/**
 * Stand-in for the editors' image provider: gives where the image of a key is.
 */
public interface IImageProvider
{
	/** Where the image of that key is; null if the provider has no image for it. */
	ImageLocator getLocator(String key);
}
