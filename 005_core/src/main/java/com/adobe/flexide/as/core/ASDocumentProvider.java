package com.adobe.flexide.as.core;

import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * ActionScript document provider, registered for .as files. Its documents are ASDocuments (see
 * ASDocumentFactory), partitioned by ActionScriptFastPartitioner.
 */
public class ASDocumentProvider extends AbstractFlexDocumentProvider
{
	@Override
	public IDocumentPartitioner getPartitioner()
	{
		return new ActionScriptFastPartitioner();
	}
}
