package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's text provider: the source text behind a design model. Only the member
 * the plug-ins call.
 */
public interface ITextProvider
{
	/** The name of the file the text comes from. */
	String getFileName();
}
