package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Turns an empty tag such as "<a/>" into "<a>", the script content and "</a>".
 */
public class MXMLInsertScriptContentInEmptyTagLocation extends MXMLInsertScriptContentLocation
{
	private MXMLTagData fEmptyTag;

    public MXMLInsertScriptContentInEmptyTagLocation(int offset, int replaceLength, MXMLDocument doc, MXMLTagData emptyTag)
    		throws BadLocationException
	{
		// The body is indented one level past the empty tag; column 2 with an indent size of 4
		// gives 6.
		super(offset, false, false, doc.getColumnForOffset(emptyTag.getStart()) +
			FlexProjectCore.getDefault().getEffectiveIndentSize(),
			-1, -1);
		fEmptyTag = emptyTag;
		// The replaced characters are the empty tag's "/>", which the generated ">" and end tag
		// stand in for.
		fReplaceLength = replaceLength;
	}

    /*
     * Wraps the generated script content so that the empty tag
     * becomes an open tag followed by a matching end tag.
     */
    @Override
	public String generate(MXMLDocument doc, String text)
    {
		try
		{
			String toBeInserted = super.generate(doc, text);
 			String delimiter = doc.getLineDelimiter(doc.getLineOfOffset(getOffset()));
			int emptyTagColumn = doc.getColumnForOffset(fEmptyTag.getStart());
			// Close the start tag and begin a new line.
			toBeInserted = ">" + delimiter + toBeInserted;
			// Append indentation and the end tag.
			toBeInserted += WhitespaceUtility.convertColumnToWhitespace(emptyTagColumn);
			// The end tag uses the empty tag's own name and is aligned with its column.
			toBeInserted += "</" + fEmptyTag.getName() + ">" + delimiter;
			return toBeInserted;
		}
		catch (BadLocationException e)
		{
			// On failure nothing is inserted.
			return "";
		}
    }
}
