package com.adobe.flexide.css.core;

import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * CSS document provider, used for associating with
 * .css files. 
 *
 */
public class CSSDocumentProvider extends AbstractFlexDocumentProvider
{
	public CSSDocumentProvider()
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider#getPartitioner()
	 */
	@Override
	public IDocumentPartitioner getPartitioner() 
	{
		// Each call returns a new partitioner, so no partitioner state is shared between
		// documents.
		return new CSSFastPartitioner();
	}
}
