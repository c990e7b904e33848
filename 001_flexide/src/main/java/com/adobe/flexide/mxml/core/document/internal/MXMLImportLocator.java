package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flash.compiler.mxml.IMXMLTextData;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLTextData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

/**
 * Finds where imports go in an MXML document: inside an existing Script block, or a spot for a new
 * one. It returns a default location when no tag fits.
 */
public class MXMLImportLocator implements ILocationProcessor
{

    public MXMLImportLocator()
    {

    }

	@Override
	public MXMLInsertScriptContentLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
        if (!(document instanceof MXMLDocument))
            return bogusLocation;

        try
        {
            MXMLDocument mxmlDocument = (MXMLDocument)document;
            MXMLData mxmlData = mxmlDocument.getMXMLData();
            
            // Don't assume the fx: prefix is the reserved name.
			com.adobe.flash.compiler.common.XMLName scriptLocalName = mxmlDocument.getCoreMXMLLanguage().resolveScript();
			// The tag name uses the document's own prefix, so it matches Script tags however the
			// namespace is prefixed.
			String scriptTagName = mxmlDocument.buildTagName(scriptLocalName);

			// Is the offset contained within a foo:Script tag?
            // foo:Script tag must have an end tag and not be empty (<.../>)

            MXMLTagData targetTag = null;
            MXMLTagData tag = mxmlData.findTagOrSurroundingTagContainingOffset(referenceOffset);
            // Only an open Script tag with content counts. An empty Script tag falls through to
            // the sibling search.
            if (tag == null || !tag.isOpenAndNotEmptyTag() || !tag.getName().equals(scriptTagName))
            {
                // The offset is not contained in a foo:Script tag.
                // Look for a Script tag among the children of the containing tag.
                MXMLTagData parentTag = findTagToContainScript(mxmlDocument, mxmlData, referenceOffset);
                if (parentTag == null)
                {
                    // No tag can contain a Script tag.
                    return bogusLocation;
                }

                // An empty parent has no children. The returned location rewrites it into an open
                // tag, the script and an end tag.
                if (parentTag.isEmptyTag())
                {
                    // We must convert the empty tag into a new tag plus a Script tag.
                    int offset = parentTag.getContentEnd();
                    // Two characters are replaced if the tag has an explicit close.
                    int replaceLength = parentTag.hasExplicitCloseTag()? 2: 0;
                    MXMLInsertScriptContentInEmptyTagLocation location = new MXMLInsertScriptContentInEmptyTagLocation(offset, replaceLength, mxmlDocument, parentTag);
                    return location;
                }

                // See if parentTag has any children that are "Script" tags.
                MXMLTagData[] children = parentTag.getChildren(false);
                ArrayList<MXMLTagData> matchingClosePreviousTags = new ArrayList<MXMLTagData>();
                for (int i = 0; i < children.length; i++)
                {
                    MXMLTagData tag2 = children[i];
                    // Script tags with a source attribute are never chosen, since their code lives
                    // in the referenced file.
                    if (tag2.isOpenAndNotEmptyTag() && tag2.getName().equals(scriptTagName) &&
                    	tag2.getRawAttributeValue("source") == null) //$NON-NLS-1$
                    {
                        matchingClosePreviousTags.add(tag2);
                    }
                }
				for (MXMLTagData curTag : matchingClosePreviousTags)
				{
					MXMLTagData endTag = curTag.findMatchingEndTag();
					// This prefers the Script whose start is at or before the offset and whose end
					// tag, if any, starts at or after it. An unclosed Script matches any offset
					// past its start.
					if (curTag.getStart() <= referenceOffset &&
						(endTag == null || endTag.getStart() >= referenceOffset))
					{
						targetTag = curTag;
						break;
					}
				}
				// Otherwise the first Script child in document order is used.
				if (targetTag == null && matchingClosePreviousTags.size() > 0)
					targetTag = matchingClosePreviousTags.get(0);
            }
            else
            {
                // The offset is contained within a foo:Script tag.
                targetTag = tag;
            }

            if (targetTag != null)
            {
                return findImportLocationInScriptTag(mxmlDocument, targetTag);
            }
            else
            {
				// With no usable Script child, a new Script tag is placed among the parent's
				// children.
				MXMLTagData parentTag = findTagToContainScript(mxmlDocument, mxmlData, referenceOffset);
				if (parentTag == null)
				{
					// No tag can contain a Script tag.
					return bogusLocation;
				}
				return buildLocationForNewScriptTag(mxmlDocument, parentTag);
            }
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
            return bogusLocation;
        }
    }

    /**
     * Chooses where a new Script tag goes: after the last child ordered before TAG_ORDER_SCRIPT,
     * or just after the parent's start tag when there is none.
     */
    private MXMLInsertScriptContentLocation buildLocationForNewScriptTag(MXMLDocument mxmlDocument, MXMLTagData parentTag)
    		throws BadLocationException
    {
		MXMLTagData previousEndTag = null;
		MXMLTagData[] children = parentTag.getChildren(true);

        // Stops at the first child ordered at or after Script. previousEndTag tracks the end of
        // the last child before it.
        for (int i = 0; i < children.length; i++)
        {
			MXMLTagData tag = children[i];
			int tagOrder = -1;
			if (tag.isEmptyTag())
			{
				tagOrder = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, tag);
			}
			else if (tag.isOpenAndNotEmptyTag())
			{
				MXMLTagData endTag = tag.findMatchingEndTag();
				if (endTag == null)
				{
					tagOrder = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, tag);
					if (tagOrder >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
						break;

					// This open tag doesn't have an end tag.
					// Walk the following tags up to the parent's end tag and
					// remember the last empty or end tag that may precede Script.
					for (MXMLTagData tag2 = tag; tag2 != null &&
							(tag2.isCloseTag() && parentTag.getName().equals(tag2.getName())) == false;
							tag2 = tag2.getNextTag())
					{
						if (tag2.isEmptyTag() || tag2.isCloseTag())
						{
							int tagOrder2 = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, tag2);
							// Other-tag and other-property entries never stop the walk, even when
							// their order number is at or above Script.
							if (tagOrder2 != MXMLTagOrderUtility.TAG_ORDER_OTHER_TAG &&
								tagOrder2 != MXMLTagOrderUtility.TAG_ORDER_OTHER_PROPERTY &&
								tagOrder2 >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
							{
								break;
							}
							previousEndTag = tag2;
						}
					}
					// The outer loop ends after an unclosed tag, because the following tags were
					// already walked.
					break;
				}
				tagOrder = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, tag);
				// For a closed element the end tag becomes the candidate, so insertion lands after
				// the whole element.
				tag = endTag;
			}
			if (tagOrder >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
				break;
			previousEndTag = tag;
        }
        int offset;
        boolean needSemicolon;
        int bodyColumn;
        int tailColumn = -1;
        if (previousEndTag == null)
        {
        	// No preceding sibling; insert right after the parent's start tag.
        	offset = parentTag.getEnd();
			offset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(offset);
			needSemicolon = offset == parentTag.getEnd();	// Tag didn't actually end at end of line.
			if (needSemicolon)
				tailColumn = mxmlDocument.getColumnForOffset(parentTag.getStart());
			// Indents one level past the parent's start line; column 4 with an indent size of 4
			// gives 8.
			bodyColumn = mxmlDocument.getStartColumnForLineAtOffset(parentTag.getStart()) +
				FlexProjectCore.getDefault().getEffectiveIndentSize();
			MXMLInsertScriptContentLocation location = new MXMLInsertScriptContentLocation(
					offset, needSemicolon, false, bodyColumn, -1, tailColumn);
			return location;
        }
		int endTagEnd = previousEndTag.getEnd();
		if (previousEndTag.isEmptyTag())
		{
			// Locate the closing ">" of the empty tag.
			endTagEnd = mxmlDocument.search(endTagEnd, ">", true, false, false); //$NON-NLS-1$
		}
		if (endTagEnd == -1)
		{
			throw new BadLocationException("Document is very malformed, can't find end of " + previousEndTag); //$NON-NLS-1$
		}
		offset = endTagEnd+1;
		offset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(offset);
		needSemicolon = offset == endTagEnd+1;	// Tag didn't actually end at end of line.
		if (needSemicolon)
			tailColumn = mxmlDocument.getStartColumnForLineAtOffset(offset);
		// The new Script lines up with the line of the preceding sibling.
		bodyColumn = mxmlDocument.getStartColumnForLineAtOffset(previousEndTag.getStart());
		MXMLInsertScriptContentLocation location = new MXMLInsertScriptContentLocation(
				offset, needSemicolon, false, bodyColumn, -1, tailColumn);
		return location;
    }

    /*
     * Finds where to insert content inside an existing Script tag.
     */
	protected MXMLInsertScriptContentLocation findImportLocationInScriptTag(MXMLDocument mxmlDocument, MXMLTagData scriptTag)
	{
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		try
		{
			int offset = -1;
			int cdataBodyColumn = -1;

			// Skip comments and whitespace following the start tag.
			MXMLUnitData next = scriptTag.getNext();
			while (next instanceof MXMLTextData)
			{
				IMXMLTextData.TextType type = ((MXMLTextData)next).getTextType();
				if (type == IMXMLTextData.TextType.COMMENT ||
					type == IMXMLTextData.TextType.WHITESPACE)
				{
					next = next.getNext();
					continue;
				}
				break;
			}
			if (next instanceof MXMLTextData)
			{
				switch (((MXMLTextData)next).getTextType())
				{
					case CDATA:
						// In CDATA, insertion begins at the CDATA contents start.
						offset = ((MXMLTextData)next).getContentsStart();
						cdataBodyColumn = mxmlDocument.getStartColumnForLineAtOffset(((MXMLTextData)next).getStart());
						break;
					case TEXT:
					case OTHER:
						offset = next.getStart();
						break;
					default:
						// Only CDATA, TEXT and OTHER are expected here, because comments and
						// whitespace were skipped above.
						assert(false);
						break;
				}
			}
			else
			{
				// No text follows the start tag.
				MXMLTagData endTag = scriptTag.findMatchingEndTag();
				if (endTag != null && endTag.getStart() == scriptTag.getEnd())
				{
					// This script tag was "<script ...></script>"
					// We're between ">" and "</".
					offset = scriptTag.getEnd();
				}
				else
				{
					// Step past the end of the start tag.
					offset = scriptTag.getEnd() + 1;
				}
			}

			int newOffset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(offset);
			boolean needSemicolon = newOffset == offset;	// Needed because text between offset and end of line wasn't just whitespace.
			offset = newOffset;
			// A tail column is set only when the rest of the line must follow the inserted text.
			int tailColumn = needSemicolon ? mxmlDocument.getStartColumnForLineAtOffset(offset) : -1;

       		// Body indent follows the line of the Script start tag.
       		int bodyColumn = mxmlDocument.getStartColumnForLineAtOffset(scriptTag.getStart());
			MXMLInsertScriptContentLocation location = new MXMLInsertScriptContentLocation(
					offset, needSemicolon, true, bodyColumn, cdataBodyColumn, tailColumn);
        	return location;
		}
		catch (BadLocationException e)
		{
            ASCorePlugin.log(e.getLocalizedMessage(), e);
            return bogusLocation;
		}
	}

    /**
     * Find the tag that will contain the Script tag.
     *  
     * @param document The MXML document.
     * @param mxmlData The parsed MXML data of the document.
     * @param offset The offset where the Script tag should be added at.
     * @return The containing tag, or null if the document has no open tag.
     */
    private MXMLTagData findTagToContainScript(MXMLDocument document, MXMLData mxmlData, int offset)
    {
        MXMLTagData start = mxmlData.findTagOrSurroundingTagContainingOffset(offset);
        
        IMXMLCoreLanguage coreLanguage = document.getCoreMXMLLanguage();
        String definitionTagName = null;
        if (coreLanguage instanceof IMXML4Language)
        {
        	definitionTagName = document.buildTagName(((IMXML4Language)coreLanguage).resolveDefinition());
        }
        String componentTagName = document.buildTagName(document.getCoreMXMLLanguage().resolveComponent());
        if (start == null)
        {
        	// We're not inside any MXML tag in the source.
        	// Use the first open tag.
            for (MXMLUnitData tag : mxmlData.getUnits())
            {
            	if (tag.isTag() && ((MXMLTagData)tag).isOpenAndNotEmptyTag())
            	{
            		return (MXMLTagData)tag;
            	}
			}
            return null;
        }
        // Walk up to the tag whose parent is a Component or Definition tag, or to the root.
        MXMLTagData tag = start;
        do
        {
            if (tag.getParentTag() == null)
            {
            	// At the root tag.
            	return tag;
            }
        	// Inside a Component or Definition, the Script goes in that element's first child, or
        	// in the element itself when it has no children.
        	if (tag.getParentTag().getName().equals(componentTagName) ||
        		(definitionTagName != null && tag.getParentTag().getName().equals(definitionTagName)))
            {
				MXMLTagData parentTag = tag.getParentTag();
                MXMLTagData firstChild = parentTag.getFirstChild(true);
                if (firstChild != null)
                	return firstChild;
                return parentTag;
            }
            tag = tag.getParentTag();
        } while (tag != null);
        
        return null;
    }
}
