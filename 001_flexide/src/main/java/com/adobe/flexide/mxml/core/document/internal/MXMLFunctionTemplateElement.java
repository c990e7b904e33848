/*
 * Generates a function stub for MXML insertion. The stub is built at the location's body column,
 * ended with the line delimiter at the insert offset, and then wrapped by the MXML location's own
 * generate. Non-MXML documents get an empty string, and other location types fall back to the
 * parent's generation.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionTemplateElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

public class MXMLFunctionTemplateElement extends FunctionTemplateElement
{

    public MXMLFunctionTemplateElement(String id)
    {
        super(id);
    }

    /**
     * Each MXML generate call sets this to the stub's index within the wrapped result, which is
     * the length of any text added before it. Calls that fall back to the parent leave it
     * unchanged.
     */
    private int replacementLength = 0;

    @Override
    public String generate(IFlexDocument document, InsertLocation location)
    {
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$

		if (!(location instanceof MXMLInsertScriptContentLocation))
			return super.generate(document, location);

		MXMLDocument mxmlDocument = (MXMLDocument)document;
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;

		String delimiter;
		try { delimiter = EditorUtility.getDelimiter(document, location.getOffset()); }
		catch (BadLocationException e) { return ""; } //$NON-NLS-1$
		String body = generateMethodStub(document, mxmlLocation.getBodyColumn(), delimiter, location.getOffset()) + delimiter;
		String result = mxmlLocation.generate(mxmlDocument, body);
		replacementLength = result.indexOf(body);
		return result;
    }

	@Override
	public int getReplacementLength()
	{
		return replacementLength;
	}
}
