package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Told when the namespaces (xmlns declarations) of an MXML document change, so that what was
 * worked out from the old prefixes can be dropped.
 */
public interface INamespaceChangedListener
{
	/**
	 * Called after the namespaces of the document have changed.
	 * 
	 * @param document - the document whose namespaces changed
	 */
	public void namespaceChanged(MXMLDocument document);
}
