package com.adobe.flexbuilder.util;

/**
 * Stand-in for the utilities' XML constants.
 */
public interface IXMLConstants
{
	/** The empty string. */
	String emptyString = ""; //$NON-NLS-1$
}
