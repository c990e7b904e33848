package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Interface to be implemented by language specific implementers so that
 * decorators can be extensible.
 */
public interface INodeValidator {
    /**
     * Can the node at a particular position be modified ?
     * 
     * @param idNode -
     *            node under consideration (could be non-identifier, for e.g.
     *            string literal - don't assme this to be valid)
     * @param document -
     *            document containing the node
     * @return true if the node is eligible for modification
     */
    public boolean validateNodePosition(final IIdentifierNode idNode, IFlexDocument document);

    /**
     * Is this position part of content script ?
     * 
     * @param offset -
     *            position
     * @param document -
     *            document containing the position
     * @return true if the position is part of the scripting block in the
     *         MXML document
     */
    public boolean isInsideScripTag(int offset, IFlexDocument document);
}
