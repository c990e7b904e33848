package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flash.compiler.parsing.ICMToken;

import java.io.Reader;
import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's partition scanner: scans text into the tokens the editors' partitioners
 * turn into partitions. The language plug-ins implement it.
 */
public interface IPartitionScanner
{
	/**
	 * Scans all of the reader's text into tokens. The text is text of the document whose first
	 * character stands at that offset; the tokens' positions count from there.
	 */
	List<? extends ICMToken> parseTokens(Reader reader, IDocument document, int offset);
}
