package com.adobe.flexide.editorcore.ui;

/**
 * An image of FlexImageDatabase drawn over another one, in a quadrant: 0 top left, 1 top right, 2 bottom
 * left, 3 bottom right.
 */
public class ImageOverlay
{
	public final String key;
	public final int position;

	public ImageOverlay(String key, int position)
	{
		this.key = key;
		this.position = position;
	}
}
