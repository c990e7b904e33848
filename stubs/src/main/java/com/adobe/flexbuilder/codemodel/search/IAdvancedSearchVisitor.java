package com.adobe.flexbuilder.codemodel.search;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the code model's visitor of the occurrences a search with an AdvancedSearchFilter
 * finds.
 */
public interface IAdvancedSearchVisitor
{
	/** Whether the occurrence at that node is reported. */
	boolean accept(IASNode node);
}
