/*
 * Gives elements with no children a default visitor walk: visit, then postVisit, with the visit
 * result ignored since there is nothing to descend into.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.document.IElement;

public abstract class AbstractElement implements IElement {
    /**
     * {@inheritDoc}
     * 
     * <p>The default implementation will <code>visit(this)</code> and 
     * <code>postVisit(this)</code></p>
     */
    @Override
    public void accept(IElementVisitor visitor) {
            visitor.visit(this);
            visitor.postVisit(this);
    }
}
