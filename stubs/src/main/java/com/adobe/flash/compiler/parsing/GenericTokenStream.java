package com.adobe.flash.compiler.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the compiler's token stream over a list of tokens, as the simple parsers read them.
 */
public class GenericTokenStream
{
	private final List<ICMToken> fTokens;
	private int fIndex;

	public GenericTokenStream(List<? extends ICMToken> tokens)
	{
		fTokens = new ArrayList<ICMToken>(tokens);
	}

	/** The next token; null after the last one. */
	public ICMToken nextToken()
	{
		return fIndex < fTokens.size() ? fTokens.get(fIndex++) : null;
	}

	/** The token the next nextToken call gives; null at the end. */
	public ICMToken peek()
	{
		return fIndex < fTokens.size() ? fTokens.get(fIndex) : null;
	}
}
