/*
 * Finds the brace pair to highlight at a cursor position in a CSS document. Both methods build a
 * CSSOffsetInformation from the document's CSS data at the cursor to find the enclosing rule set
 * or media rule. canHighlight also checks the "highlightBraces" preference. Neither method reads
 * the character argument.
 */
package com.adobe.flexide.css.core.highlighter;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.hightlighter.AbstractCloseBraceHighlighter;

public class CSSBraceHighlighter extends AbstractCloseBraceHighlighter
{

    /**
     * Returns true only when the preference is on, the document provides CSS data, and the cursor
     * lies inside a rule set or a media rule; any other document type gives false.
     */
    public boolean canHighlight(IFlexDocument document, int cursor,
            char character)
    {
        // The preference is checked first, so no CSS lookup is made while highlighting is switched
        // off.
        if (!EditorCore.getDefault().getPreferenceStore().getBoolean(
                "highlightBraces"))
        {
            return false;
        }
        if (document instanceof ICSSDataProvider)
        {
            CSSOffsetInformation info = new CSSOffsetInformation(cursor,
                    ((ICSSDataProvider) document).getCSSData(cursor));
            ICSSRuleSetData rule = info.getRuleSet();
            ICSSMediaData media = info.getMediaRule();
            // Either enclosing construct is enough here; getBracePair decides which pair is
            // actually reported.
            if (rule != null || media != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the start offsets of the left and right brace tokens of the construct around the
     * cursor, or null when there is none.
     */
    public BracePair getBracePair(IFlexDocument document, int cursor,
            char character)
    {
        if (document instanceof ICSSDataProvider)
        {
            CSSOffsetInformation info = new CSSOffsetInformation(cursor,
                    ((ICSSDataProvider) document).getCSSData(cursor));
            ICSSRuleSetData rule = info.getRuleSet();
            ICSSMediaData media = info.getMediaRule();

            // A rule set takes priority over a media rule; if the rule set's braces are missing or
            // implicit, null is returned without falling back to the media rule's braces.
            if (rule != null)
            {
                // Both brace tokens must exist and neither may be flagged implicit.
                if (rule.getLBraceToken() != null
                        && !rule.getLBraceToken().isImplicit()
                        && rule.getRBraceToken() != null
                        && !rule.getRBraceToken().isImplicit())
                {
                    return new BracePair(rule.getLBraceToken().getStart(),
                            rule.getRBraceToken().getStart());
                }
            }
            else if (media != null)
            {
                if (media.getLBraceToken() != null
                        && !media.getLBraceToken().isImplicit()
                        && media.getRBraceToken() != null
                        && !media.getRBraceToken().isImplicit())
                {
                    return new BracePair(media.getLBraceToken().getStart(),
                            media.getRBraceToken().getStart());
                }
            }
        }
        return null;
    }
}
