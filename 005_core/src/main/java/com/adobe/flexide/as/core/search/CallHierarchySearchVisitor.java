package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;

/**
 * Search visitor for call hierarchy references. Identifiers under an import are rejected; every
 * other node is accepted.
 */
class CallHierarchySearchVisitor implements IAdvancedSearchVisitor
{
    public boolean accept(IASNode node)
    {
        if (node instanceof IIdentifierNode)
        {
            if (node.getAncestorOfType(IImportNode.class) != null )
            {
                /*
                 * If this identifier node is under an import node, then it's
                 * not a usage in the file anyway.
                 */
                return false;
            }
        }
        return true;
    }
}
