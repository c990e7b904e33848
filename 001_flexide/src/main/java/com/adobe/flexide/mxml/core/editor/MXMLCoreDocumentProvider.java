package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * MXML document provider, registered for .mxml files. Its documents are MXMLDocuments (see
 * MXMLDocumentFactory), partitioned by MXMLFastPartitioner.
 */
public class MXMLCoreDocumentProvider extends AbstractFlexDocumentProvider
{
	@Override
	public IDocumentPartitioner getPartitioner()
	{
		return new MXMLFastPartitioner();
	}
}
