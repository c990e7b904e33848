package com.adobe.flexide.editorcore.assets;

/**
 * An asset that the design view's SWF embeds (an image, a font...), known by its key.
 */
public interface IAsset
{
	Object getKey();
}
