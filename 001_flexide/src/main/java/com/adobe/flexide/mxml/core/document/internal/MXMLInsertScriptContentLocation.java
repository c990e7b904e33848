package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Where script content (imports, variables, functions) goes in an MXML document: inside an
 * existing Script block, or at a place where a new Script block is written around it. The columns
 * given are those of the lines of the Script tag and of its CDATA section; the body is indented
 * one level past the innermost of them (two levels past a new Script tag, whose CDATA section is
 * one level in).
 */
public class MXMLInsertScriptContentLocation extends InsertLocation
{
	/**
	 * True when the text at the offset goes on after the insertion on the same line, so the
	 * inserted content must start on a new line
	 */
	private boolean fNeedSemicolon;
	
	/**
	 * True when the content goes into an existing Script block
	 */
	private boolean fHasScriptTag;
	
	/**
	 * The column of the line of the Script tag (of the new one when there is none)
	 */
	private int fScriptColumn;
	
	/**
	 * The column of the line of the CDATA section of the Script block, -1 without one
	 */
	private int fCDATABodyColumn;
	
	/**
	 * The column the rest of the line after the offset is indented to, -1 to leave it as it is
	 */
	private int fTailColumn;
	
	/**
	 * A location that was not found: offset -1.
	 */
	public MXMLInsertScriptContentLocation()
	{
		this(-1, false, false, 0, -1, -1);
	}
	
	/**
	 * Constructor
	 * 
	 * @param offset - where the content goes
	 * @param needSemicolon - whether text follows the offset on its line
	 * @param hasScriptTag - whether the content goes into an existing Script block
	 * @param bodyColumn - the column of the line of the Script tag
	 * @param cdataBodyColumn - the column of the line of its CDATA section, or -1
	 * @param tailColumn - the column for the rest of the line after the offset, or -1
	 */
	public MXMLInsertScriptContentLocation(int offset, boolean needSemicolon, boolean hasScriptTag,
			int bodyColumn, int cdataBodyColumn, int tailColumn)
	{
		super(offset);
		fNeedSemicolon = needSemicolon;
		fHasScriptTag = hasScriptTag;
		fScriptColumn = bodyColumn;
		fCDATABodyColumn = cdataBodyColumn;
		fTailColumn = tailColumn;
	}
	
	/**
	 * @return true when the content goes into an existing Script block
	 */
	public boolean getHasScriptTag()
	{
		return fHasScriptTag;
	}
	
	/**
	 * @return true when text follows the offset on its line
	 */
	public boolean getNeedSemicolon()
	{
		return fNeedSemicolon;
	}
	
	/**
	 * @return the column the lines of the content are indented to
	 */
	public int getBodyColumn()
	{
		int indent = getIndentSize();
		if (!fHasScriptTag)
			return fScriptColumn + 2 * indent;
		if (fCDATABodyColumn != -1)
			return fCDATABodyColumn + indent;
		return fScriptColumn + indent;
	}
	
	/**
	 * Builds the text to insert at the offset for the given content (lines indented to
	 * getBodyColumn, each ending with a line delimiter): the content itself inside an existing
	 * Script block, or a new Script block with a CDATA section around it.
	 * 
	 * @param doc - the document
	 * @param text - the content
	 * @return the text to insert
	 */
	public String generate(MXMLDocument doc, String text)
	{
		String delimiter = getDelimiter(doc);
		StringBuilder result = new StringBuilder();
		if (fNeedSemicolon)
			result.append(delimiter);
		if (fHasScriptTag)
		{
			result.append(text);
		}
		else
		{
			String scriptTag = doc.buildTagName(doc.getCoreMXMLLanguage().resolveScript());
			String tagIndent = WhitespaceUtility.convertColumnToWhitespace(fScriptColumn);
			String cdataIndent = WhitespaceUtility.convertColumnToWhitespace(fScriptColumn + getIndentSize());
			result.append(tagIndent).append('<').append(scriptTag).append('>').append(delimiter);
			result.append(cdataIndent).append("<![CDATA[").append(delimiter); //$NON-NLS-1$
			result.append(text);
			result.append(cdataIndent).append("]]>").append(delimiter); //$NON-NLS-1$
			result.append(tagIndent).append("</").append(scriptTag).append('>').append(delimiter); //$NON-NLS-1$
		}
		if (fTailColumn != -1)
			result.append(WhitespaceUtility.convertColumnToWhitespace(fTailColumn));
		return result.toString();
	}
	
	private String getDelimiter(MXMLDocument doc)
	{
		String delimiter = null;
		try
		{
			if (fOffset >= 0 && fOffset <= doc.getLength())
				delimiter = EditorUtility.getDelimiter(doc, fOffset);
		}
		catch (BadLocationException e)
		{
		}
		return delimiter != null ? delimiter : System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	private static int getIndentSize()
	{
		FlexProjectCore core = FlexProjectCore.getDefault();
		return core != null ? core.getEffectiveIndentSize() : 4;
	}
}
