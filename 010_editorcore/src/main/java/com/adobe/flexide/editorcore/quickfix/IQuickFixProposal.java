package com.adobe.flexide.editorcore.quickfix;

/**
 * Interface to be added to code completion proposals to extend the info which can included
 * in sorting the quick fixes
 *
 */
public interface IQuickFixProposal {

    /**
     * Higher values sort earlier; proposals without this interface rank as 0.
     */
    public int getRelevance();
}
