package com.adobe.flexide.fxg.core.document;

import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * FXG document provider, registered for .fxg files. Its documents are FXGDocuments (see
 * FXGDocumentFactory), registered with the code model like the other Flex documents; they are not
 * partitioned (all of an FXG file is one default partition).
 */
public class FXGDocumentProvider extends AbstractFlexDocumentProvider
{
	public FXGDocumentProvider()
	{
	}

	/**
	 * @return null: FXG documents get no partitioner
	 */
	@Override
	public IDocumentPartitioner getPartitioner()
	{
		return null;
	}
}
