package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flash.compiler.parsing.ICMToken;

import java.io.Reader;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's streaming partition scanner: a partition scanner that hands out its
 * tokens one at a time.
 */
public interface IStreamingPartitionScanner extends IPartitionScanner
{
	/** Sets the text to scan, which is text of the document. */
	void setInput(Reader reader, IDocument document);

	/** The next token of the input; null at its end. */
	ICMToken nextPartition();
}
