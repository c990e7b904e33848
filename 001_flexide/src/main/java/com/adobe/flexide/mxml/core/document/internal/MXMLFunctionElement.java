package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * A function to insert into an MXML document: its stub is indented to the body of the Script
 * block and, when there is no Script block, wrapped in a new one.
 */
public class MXMLFunctionElement extends FunctionElement
{
	@Override
	public String generate(IFlexDocument document, InsertLocation location)
	{
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$

		// Other location types fall back to plain ActionScript generation.
		if (!(location instanceof MXMLInsertScriptContentLocation))
			return super.generate(document, location);

		MXMLDocument mxmlDocument = (MXMLDocument)document;
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;
		try
		{
			String delimiter = EditorUtility.getDelimiter(document, location.getOffset());
			String body = generateMethodStub(document, mxmlLocation.getBodyColumn(), delimiter, location.getOffset()) + delimiter;
			return mxmlLocation.generate(mxmlDocument, body);
		}
		catch (BadLocationException e)
		{
			return ""; //$NON-NLS-1$
		}
	}
}
