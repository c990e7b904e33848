package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.parsing.ASParser;
import com.adobe.flash.compiler.parsing.IDefinitionBuilder;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's expression node: the base of the expression nodes. Also the node
 * of an expression the stand-in parser does not tell apart (an object or XML literal, a function
 * expression...), with its parts as children.
 */
public class ExpressionNode extends ASNode implements IExpressionNode
{
	public ExpressionNode(ASTNodeID id)
	{
		super(id);
	}

	/** Resolved by the definition builder (see ASParser); null without one. */
	public IDefinition resolve(ICompilerProject project)
	{
		IDefinitionBuilder builder = ASParser.getDefinitionBuilder();
		return builder != null ? builder.resolve(this, project) : null;
	}

	/** The expression as a type name is written, such as a.b.C or Vector.&lt;int&gt;; "" if it is none. */
	public String getTypeText()
	{
		return ""; //$NON-NLS-1$
	}
}
