package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flash.compiler.parsing.ASLexer;
import com.adobe.flexbuilder.codemodel.css.CSSParser;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.io.Reader;
import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's CSS partition scanner: the comments and quoted strings of CSS text, as
 * ICSSTokens (kinds COMMENT and STRING_LITERAL). Offsets count from the start of the scanned text.
 */
public class CSSPartitionScanner implements IPartitionScanner
{
	public List<ICSSToken> parseTokens(Reader reader, IDocument document, int offset)
	{
		return CSSParser.scanCommentsAndStrings(ASLexer.readAll(reader));
	}
}
