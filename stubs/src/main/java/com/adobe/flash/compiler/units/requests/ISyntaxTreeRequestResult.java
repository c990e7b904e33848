package com.adobe.flash.compiler.units.requests;

import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the ActionScript compiler's result of a syntax tree request.
 */
public interface ISyntaxTreeRequestResult
{
	/** The root of the tree: the IFileNode of the unit's file. */
	IASNode getAST();
}
