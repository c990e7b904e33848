package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's container node: a node whose children are a list (a block, the
 * parameters of a function, the arguments of a call).
 */
public interface IContainerNode extends IASNode
{
	/** How the container is written. */
	enum ContainerType
	{
		/** Between braces. */
		BRACES,
		/** Between parentheses. */
		PARENTHESIS,
		/** Without delimiters (a single statement as a body, or a file). */
		IMPLICIT,
		/** A conditional compilation block: CONFIG::name { ... }. */
		CONFIG_BLOCK
	}

	/** How the container is written. */
	ContainerType getContainerType();
}
