package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flash.compiler.parsing.ASLexer;
import com.adobe.flash.compiler.parsing.ASToken;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's ActionScript partition scanner: the tokens of the text that are no plain
 * code, with the types the partitioners map to content types (ASPartition): 5 line comment (without its
 * line end), 8 block comment, 18 string (quotes included), 28 ASDoc comment, 123 regular expression
 * (flags included). Offsets count from the start of the scanned text.
 */
public class ASPartitionScanner implements IPartitionScanner
{
	public List<ASToken> parseTokens(Reader reader, IDocument document, int offset)
	{
		List<ASToken> result = new ArrayList<ASToken>();
		ASLexer lexer = new ASLexer(ASLexer.readAll(reader));
		ASToken token;
		while ((token = lexer.nextToken()) != null)
		{
			ASTokenKind kind = token.getTokenKind();
			if (kind == ASTokenKind.COMMENT || kind == ASTokenKind.STRING_LITERAL || kind == ASTokenKind.REGEX_LITERAL)
				result.add(token);
		}
		return result;
	}
}
