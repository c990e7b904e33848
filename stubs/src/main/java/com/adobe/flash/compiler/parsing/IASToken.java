package com.adobe.flash.compiler.parsing;

/**
 * Stand-in for the ActionScript compiler's token, as IASTokenizer returns them.
 */
public interface IASToken extends ICMToken
{
	/** The kinds of token. */
	enum ASTokenKind
	{
		IDENTIFIER,
		KEYWORD,
		STRING_LITERAL,
		NUMBER_LITERAL,
		REGEX_LITERAL,
		OPERATOR,
		SCOPE_OPEN,
		SCOPE_CLOSE,
		PAREN_OPEN,
		PAREN_CLOSE,
		BRACKET_OPEN,
		BRACKET_CLOSE,
		SEMICOLON,
		COMMA,
		COLON,
		DOT,
		COMMENT,
		UNKNOWN
	}

	/** The kind of token. */
	ASTokenKind getTokenKind();

	/** Whether the token is a block or ASDoc comment (/* ... * /). */
	boolean isMultiLineComment();
}
