package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.mxml.MXMLData;
import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's helpers on MXML data.
 */
public class MXMLDataUtils
{
	private MXMLDataUtils()
	{
	}

	/**
	 * Repairs the data in place after an edit that replaced the text from start to end with length
	 * characters, and tells whether it could. The stand-in repairs nothing in place: it answers false,
	 * so the caller parses the document again.
	 */
	public static boolean repair(MXMLData data, int start, int end, int length, IDocument document)
	{
		return false;
	}
}
