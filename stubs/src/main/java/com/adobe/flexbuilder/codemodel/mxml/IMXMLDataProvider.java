package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.mxml.MXMLData;

/**
 * Stand-in for the code model's provider of a document's MXML data (MXML documents implement it).
 */
public interface IMXMLDataProvider
{
	/** The document's MXML data. */
	MXMLData getMXMLData();
}
