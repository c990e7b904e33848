package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flash.compiler.parsing.ICMToken;

/**
 * Stand-in for the code model's CSS token, as the CSS scanner (ScannerFactory.getCSSScanner), the "css"
 * partition scanner and the CSS parse (CSSOffsetInformation) hand them out. getType answers the CSS
 * partition type: 302 comment, 301 string, 304 anything else.
 */
public interface ICSSToken extends ICMToken
{
	/** What a token is, from where it stands in the CSS. */
	enum CSSTokenKind
	{
		/** A block comment. */
		COMMENT,
		/** A quoted string outside a declaration value (an @namespace uri, in the partition scanner any string). */
		STRING_LITERAL,
		/** An at-keyword such as "@media" or "@font-face". */
		AT_RULE,
		/** A part of a selector, between blanks and commas. */
		SELECTOR,
		/** "{"; an implicit one has no text. */
		OPEN_BRACE,
		/** "}"; an implicit one (where the text ends before the block does) has no text. */
		CLOSE_BRACE,
		/** A declaration's property name. */
		NAME,
		/** ":" after a property name or a media feature name. */
		COLON,
		/** A word, string or function call (such as ClassReference("a.B")) of a declaration's value. */
		VALUE,
		/** ";" */
		SEMICOLON,
		/** A media type of a media query, such as "screen". */
		MEDIA_TYPE,
		/** "(" of a media query. */
		OPEN_ROUND_BRACE,
		/** ")" of a media query. */
		CLOSE_ROUND_BRACE,
		/** A media feature name, such as "application-dpi". */
		MEDIA_FEATURE_NAME,
		/** A media feature value, such as "160". */
		MEDIA_FEATURE_VALUE,
		/** "and" of a media query. */
		AND,
		/** "," between media queries. */
		OR,
		/** "not" of a media query. */
		NOT,
		/** "only" of a media query. */
		ONLY
	}

	/** What the token is. */
	CSSTokenKind getTokenKind();

	/** The line (from 0) of the token's first character in the scanned text. */
	int getLine();

	/** Whether the token stands for a brace the text leaves out; it then has no text. */
	boolean isImplicit();
}
