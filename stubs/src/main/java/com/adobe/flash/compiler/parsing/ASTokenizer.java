/*
 * Returns ASLexer's tokens for the text, leaving out comments unless setCollectComments(true) was
 * called.
 */
package com.adobe.flash.compiler.parsing;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's tokenizer, over ASLexer.
 */
public class ASTokenizer implements IASTokenizer
{
	private boolean fCollectComments;

	public void setCollectComments(boolean collect)
	{
		fCollectComments = collect;
	}

	public IASToken[] getTokens(Reader reader)
	{
		return getTokens(ASLexer.readAll(reader));
	}

	public IASToken[] getTokens(String text)
	{
		List<IASToken> tokens = new ArrayList<IASToken>();
		for (ASToken token : new ASLexer(text).getAllTokens())
		{
			if (fCollectComments || !token.isComment())
				tokens.add(token);
		}
		return tokens.toArray(new IASToken[tokens.size()]);
	}
}
