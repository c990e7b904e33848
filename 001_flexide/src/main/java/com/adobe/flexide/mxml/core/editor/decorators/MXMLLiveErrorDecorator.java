/*
 * Restricts live error checking in MXML documents to identifiers inside the script tag. The
 * decorator's constructor installs a NodeValidator into the inherited fNodeValidator field. Both
 * validator methods find the tag at or around an offset and compare its name with the name that
 * buildTagName produces for the language's resolved script XMLName. validateNodePosition also
 * requires that the identifier's text actually occurs in the document.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexide.as.core.decorators.INodeValidator;
import com.adobe.flexide.as.core.decorators.LiveErrorDecorator;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;

/**
 * Subclass of {@link LiveErrorDecorator} for MXML documents, which only accepts
 * nodes located inside script tags.
 */
public class MXMLLiveErrorDecorator extends LiveErrorDecorator
{
    /**
     * Validates node positions against the surrounding MXML script tag.
     */
    private class NodeValidator implements INodeValidator
    {
        public boolean validateNodePosition(IIdentifierNode node, IFlexDocument document)
        {
            // The document must be both an IMXMLDataProvider and an MXMLDocument, since it is cast
            // to each; any other document type throws ClassCastException.
            IMXMLDataProvider activeDocument = (IMXMLDataProvider) document;
            MXMLTagData outerTag = activeDocument.getMXMLData().findTagOrSurroundingTagContainingOffset(node.getStart());
            XMLName scriptTag = activeDocument.getCoreMXMLLanguage().resolveScript();
            String script = ((MXMLDocument) document).buildTagName(scriptTag);
            if (outerTag != null && outerTag.getName().equals(script))
            {
                FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(document);
                try
                {
                    // Searches forward from the script tag's start offset for the node's name as a
                    // case-sensitive, whole-word, non-regex match; any match at or after that
                    // offset counts.
                    IRegion find = finder.find(outerTag.getStart(), node.getName(), true, true, true, false);
                    if (find == null)
                    {
                        return false;
                    }
                    return true;
                }
                catch (BadLocationException e)
                {
                    // A bad offset from either exception is treated the same as no match, so the
                    // node is rejected rather than the error propagating.
                    return false;
                }
                catch (IndexOutOfBoundsException e)
                {
                    return false;
                }
            }
            return false;
        }
        
        /**
         * Same script-tag test as above but for a raw offset, without the text search.
         */
        public boolean isInsideScripTag(int offset, IFlexDocument document)
        {
            IMXMLDataProvider activeDocument = (IMXMLDataProvider) document;
            MXMLTagData outerTag = activeDocument.getMXMLData().findTagOrSurroundingTagContainingOffset(offset);
            XMLName scriptTag = activeDocument.getCoreMXMLLanguage().resolveScript();
            String script = ((MXMLDocument) document).buildTagName(scriptTag);
            if (outerTag != null && outerTag.getName().equals(script))
            {
                return true;
            }
            return false;
        }
    }
    
    public MXMLLiveErrorDecorator()
    {
        super();
        // Replaces whatever validator the base constructor left in the inherited field.
        fNodeValidator = new NodeValidator();
    }
}
