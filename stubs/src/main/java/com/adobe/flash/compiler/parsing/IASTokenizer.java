package com.adobe.flash.compiler.parsing;

import java.io.Reader;

/**
 * Stand-in for the ActionScript compiler's tokenizer: splits ActionScript text into tokens, whose offsets
 * count from the start of that text.
 */
public interface IASTokenizer
{
	/** Whether comments are returned as tokens too; by default they are left out. */
	void setCollectComments(boolean collect);

	/** The tokens of the reader's text. */
	IASToken[] getTokens(Reader reader);

	/** The tokens of the text. */
	IASToken[] getTokens(String text);
}
