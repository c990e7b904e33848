/*
 * Builds import statement text for an MXML Script location. Each name in fNames becomes one
 * statement, indented to the location's body column and ended with a line delimiter. The whole
 * block is then passed to the location's generate for any wrapping. Any other document or location
 * type yields an empty string.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.ImportElement;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

public class MXMLImportElement extends ImportElement
{
	@Override
	public String generate(IFlexDocument document, InsertLocation location)
	{
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$
		
		if (!(location instanceof MXMLInsertScriptContentLocation))
			return ""; //$NON-NLS-1$
		
		MXMLDocument mxmlDocument = (MXMLDocument)document;
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;

		String delimiter = null;
		try
		{
		    delimiter = mxmlDocument.getLineDelimiter(mxmlDocument.getLineOfOffset(location.getOffset()));
		}
		catch (BadLocationException e)
		{
		}
		// The target line's own delimiter is preferred. If the lookup fails or returns null, the
		// system line separator is used, or "\n" if that property is unset.
		if (delimiter == null)
		{
 		    delimiter = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String whitespace = WhitespaceUtility.convertColumnToWhitespace(mxmlLocation.getBodyColumn());
		StringBuilder text = new StringBuilder();
		for (String name : fNames)
		{
			String statement = buildStatement(name);
			text.append(whitespace + statement + delimiter);
		}

		String result = mxmlLocation.generate(mxmlDocument, text.toString());
		return result;
	}
}
