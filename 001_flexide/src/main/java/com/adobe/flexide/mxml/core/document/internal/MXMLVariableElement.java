package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.VariableElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * A variable to insert into an MXML document: its declaration goes on a line of its own, indented
 * to the body of the Script block, and is wrapped in a new Script block when there is none.
 */
public class MXMLVariableElement extends VariableElement
{
	@Override
	public String generate(IFlexDocument document, InsertLocation location)
	{
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$

		// Other locations, and a declaration that replaces its target, are generated as in
		// ActionScript.
		if (!(location instanceof MXMLInsertScriptContentLocation) || replaceTarget)
			return super.generate(document, location);

		MXMLDocument mxmlDocument = (MXMLDocument)document;
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;
		try
		{
			int insertionOffset = location.getOffset();
			String delimiter = EditorUtility.getDelimiter(document, insertionOffset);
			String indent = WhitespaceUtility.convertColumnToWhitespace(mxmlLocation.getBodyColumn());
			// the bare signature (with its metadata), then the statement on its own line
			String signature = generateVariable(document, insertionOffset, indent, delimiter, true);
			String text = indent + signature + ";" + delimiter; //$NON-NLS-1$
			return mxmlLocation.generate(mxmlDocument, text);
		}
		catch (BadLocationException e)
		{
			MXMLCorePlugin.log(e.getLocalizedMessage(), e);
			return ""; //$NON-NLS-1$
		}
	}
}
