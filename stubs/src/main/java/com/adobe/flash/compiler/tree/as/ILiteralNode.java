package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's literal node.
 */
public interface ILiteralNode extends IExpressionNode
{
	/** The kinds of literal. */
	enum LiteralType
	{
		STRING,
		NUMBER,
		BOOLEAN,
		NULL,
		REGEXP,
		ARRAY,
		OBJECT,
		XML
	}

	/** The value: for a string its text without the quotes and with the escapes applied, else the text. */
	String getValue();

	/** The kind of literal. */
	LiteralType getLiteralType();
}
