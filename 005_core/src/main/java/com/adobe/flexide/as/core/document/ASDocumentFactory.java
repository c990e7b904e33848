package com.adobe.flexide.as.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * File buffers of .as files created through this factory are ASDocument instances.
 */
public class ASDocumentFactory implements IDocumentFactory
{
	public IDocument createDocument()
	{
		return new ASDocument();
	}
}
