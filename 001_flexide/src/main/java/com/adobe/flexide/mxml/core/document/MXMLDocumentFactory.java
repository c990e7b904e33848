package com.adobe.flexide.mxml.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * File buffers of .mxml files created through this factory are MXMLDocument instances.
 */
public class MXMLDocumentFactory implements IDocumentFactory
{
	public IDocument createDocument()
	{
		return new MXMLDocument();
	}
}
