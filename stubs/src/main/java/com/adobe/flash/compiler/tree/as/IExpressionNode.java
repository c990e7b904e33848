package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's expression node.
 */
public interface IExpressionNode extends IASNode
{
	/** The definition the expression names (an identifier, a member access, a call...); null if unknown. */
	IDefinition resolve(ICompilerProject project);
}
