package com.adobe.flexide.editorcore.document;

/**
 * Thrown when a position would overlap the positions already in its category.
 */
public class PositionOverlapException extends Exception
{
	private static final long serialVersionUID = 1L;
}
