/*
 * Generates the source text of an ActionScript metadata tag such as [Name(key="value")],
 * optionally preceded by an ASDoc comment. Callers set the tag name, either one unnamed value or
 * several key/value pairs, the comment and the blank-line flags, and then call generate. generate
 * also inspects the document at the insertion offset, so it adds a blank line before or after only
 * where one is not already there.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;

public class MetaTagElement extends AbstractElement implements IMetaTagElement
{
	private String fTagName;
	private String fComment;
	/**
	 * Being a LinkedHashMap keeps the pairs in insertion order, so the generated arguments appear
	 * in the order addValue was called. Re-adding an existing key changes its value but keeps its
	 * place.
	 */
	private Map<String, String> fValues;
	
	/**
	 * Both blank-line flags default to true.
	 */
	private boolean precededByBlankLine = true;
	public boolean isPrecededByBlankLine() {
		return precededByBlankLine;
	}

	public void setPrecededByBlankLine(boolean precededByBlankLine) {
		this.precededByBlankLine = precededByBlankLine;
	}

	private boolean followedByBlankLine = true;
	public boolean isFollowedByBlankLine() {
		return followedByBlankLine;
	}

	public void setFollowedByBlankLine(boolean followedByBlankLine) {
		this.followedByBlankLine = followedByBlankLine;
	}

	public MetaTagElement()
	{
		fValues = new LinkedHashMap<String,String>();
	}
	
	// ------------------------------------------------------------
	// IMetaTagElement implementation
	// ------------------------------------------------------------
	
	public void addSingleValue(String value)
	{
		// Clears all pairs, so a single value replaces them; the "single" key is what generate
		// checks for. Pairs added later stay in the map but are not printed.
		fValues.clear();
		fValues.put("single", value);
	}
	
	public void addValue(String key, String value)
	{
		fValues.put(key, value);
	}
	
	public void setTagName(String tagName)
	{
		fTagName = tagName;
	}
	
	public String generate(IFlexDocument document, InsertLocation location)
	{
		int insertionOffset = location.getOffset();
		try
		{
			// The comment lines are indented to the column where the line at the offset starts.
			int baseColumn = document.getStartColumnForLineAtOffset(insertionOffset);
			
			String newline = EditorUtility.getDelimiter(document, insertionOffset);
			String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);
			
			StringBuilder builder = new StringBuilder();
			
			// The leading newline is added only when wanted and when the document has no blank
			// line before the offset yet.
			if (isPrecededByBlankLine() && !document.isPrecededByBlankLine(insertionOffset))
				builder.append(newline);
				
			if (fComment != null && fComment.length() > 0)
			{
				String asdoc = WhitespaceUtility.precedeEachLineWith(fComment, indent0);
				builder.append(asdoc);
			}
			
			builder.append("[");
			builder.append(fTagName);
			
			// An empty map gives a bare tag with no parentheses, e.g. [Name].
			if (fValues.size() > 0)
			{
				builder.append("(");
				
				String sValue = fValues.get("single");
				// With no "single" entry, each pair prints as key="value", separated by ", ". For
				// example, keys a and b give (a="1", b="2"). A key named "single" added through
				// addValue also takes the single-value path.
				if (sValue == null)
				{
					for (Iterator<String> it = fValues.keySet().iterator(); it.hasNext(); )
					{
						String key = it.next();
						builder.append(key);
						builder.append("=\"");
						builder.append(fValues.get(key));
						builder.append("\"");
						if (it.hasNext())
							builder.append(", ");
					}
				}
				else
				{
					builder.append(sValue);
				}
				
				builder.append(")");
			}
				
			builder.append("]");
			
			if (isFollowedByBlankLine() && !document.isFollowedByBlankLine(insertionOffset))
				builder.append(newline);
			
			return builder.toString();
		}
		catch (BadLocationException e)
		{
			// On a bad offset the error is logged and an empty string is returned.
			ASCorePlugin.log(e.getLocalizedMessage(), e);
			return "";
		}
	}

	public void setASDoc(String asdoc)
	{
		fComment = asdoc;
	}
}
