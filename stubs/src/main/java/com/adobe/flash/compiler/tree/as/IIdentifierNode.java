package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's identifier node: a name, or a dotted fully qualified name such as
 * flash.events.Event where a type or an import is expected.
 */
public interface IIdentifierNode extends IExpressionNode
{
	/** The kinds of identifier. */
	enum IdentifierType
	{
		NAME,
		FULLY_QUALIFIED_NAME,
		NAMESPACE
	}

	/** The name, dotted for a fully qualified name. */
	String getName();

	/** The kind of identifier. */
	IdentifierType getIdentifierType();
}
