package com.adobe.flexbuilder.codemodel.scanner;

import com.adobe.flash.compiler.parsing.ASLexer;
import com.adobe.flash.compiler.parsing.ASToken;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;

/**
 * Stand-in for the code model's brace-balancing scanner: counts the braces of ActionScript text, leaving
 * out those in comments, strings and regular expressions.
 */
public class BalancingScanner
{
	/** Whether the text closes at least as many braces as it opens. */
	public boolean areBracesBalancedOrOverbalanced(String text)
	{
		int depth = 0;
		ASLexer lexer = new ASLexer(text);
		ASToken token;
		while ((token = lexer.nextToken()) != null)
		{
			if (token.getTokenKind() == ASTokenKind.SCOPE_OPEN)
				depth++;
			else if (token.getTokenKind() == ASTokenKind.SCOPE_CLOSE)
				depth--;
		}
		return depth <= 0;
	}
}
