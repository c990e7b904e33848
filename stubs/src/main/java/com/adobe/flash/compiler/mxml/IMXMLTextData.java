package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's MXML text unit: a run of text between tags.
 */
public interface IMXMLTextData
{
	/** What the text is. */
	enum TextType
	{
		TEXT, WHITESPACE, CDATA, COMMENT, OTHER
	}

	TextType getTextType();
}
