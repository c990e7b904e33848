/*
 * Picks where a new function goes inside an existing MXML Script tag. It overrides the import
 * locator's in-script search so text lands at the end of the script instead of its start. The
 * script body is scanned for a CDATA opener and then its closer. Text goes before "]]>" when both
 * are found; otherwise it goes before the Script end tag. MXMLImportLocator still chooses which
 * Script tag to use, or builds a new one.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;

public class MXMLFunctionLocator extends MXMLImportLocator
{
	
	@Override
	protected MXMLInsertScriptContentLocation findImportLocationInScriptTag(MXMLDocument mxmlDocument, MXMLTagData scriptTag)
	{
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		try
		{
            MXMLTagData endTag = scriptTag.findMatchingEndTag();
            // Content is taken to start one character after the tag name end. With no matching end
            // tag it runs to the document end; for example, a start of 20 in a 500-character
            // document gives a length of 480.
            int scriptContentStart = scriptTag.getNameEnd()+1;
            int scriptContentLength = endTag == null ? 
            		mxmlDocument.getLength() - scriptContentStart :
            		endTag.getStart()-scriptContentStart;
            String scriptContents = mxmlDocument.get(scriptContentStart, scriptContentLength);
            Pattern pattern = Pattern.compile("<!\\[CDATA\\["); //$NON-NLS-1$
            Matcher matcher = pattern.matcher(scriptContents);
            int insertOffset = -1;
            // This stays -1 unless "<![CDATA[" is found. It then holds the start column of the
            // line with that opener and becomes the CDATA body column of the result.
            int cdataBodyColumn = -1;
            if (matcher.find())
            {
            	// Script content is CDATA; insert before the closing "]]>".
            	cdataBodyColumn = mxmlDocument.getStartColumnForLineAtOffset(scriptContentStart+matcher.start());
            	pattern = Pattern.compile("]]>"); //$NON-NLS-1$
               	matcher = pattern.matcher(scriptContents);
               	if (matcher.find())
            	{
            		// Matcher positions are relative to the extracted contents, so the content
            		// start is added back to get a document offset.
            		insertOffset = scriptContentStart + matcher.start(); 
            	}
            	else
            	{
            		// The script contains a <![CDATA[ but no ]]>.
            		// This is unusual but not impossible.
            		if (endTag == null)
                		return bogusLocation;
                	// With an opener but no closer, the end tag is the only known boundary, so a
                	// missing end tag gives the default location.
                	insertOffset = endTag.getStart();
            	}
            }
            else
            {
            	// Script content is empty or is not CDATA.
            	if (endTag == null)
            		return bogusLocation;
            	insertOffset = endTag.getStart();
            }

			// findStartOfLineIfAllWhitespaceBetween may move the offset back toward its line start
			// when only whitespace lies between.
			insertOffset = mxmlDocument.findStartOfLineIfAllWhitespaceBetween(insertOffset); 
            
      		// The body column comes from the line of the Script start tag, not from the insertion
      		// line.
      		int bodyColumn = mxmlDocument.getStartColumnForLineAtOffset(scriptTag.getStart());
			// needSemicolon is false and the tail column is -1 here. The import locator, by
			// contrast, sets both when text follows on the same line.
			MXMLInsertScriptContentLocation location = new MXMLInsertScriptContentLocation(
					insertOffset, false, true, bodyColumn, cdataBodyColumn, -1);
        	return location;
		}
		catch (BadLocationException e)
		{
            ASCorePlugin.log(e.getLocalizedMessage(), e);
            // A bad offset is logged and yields the bare default location.
            return bogusLocation;
		}
	}
}
