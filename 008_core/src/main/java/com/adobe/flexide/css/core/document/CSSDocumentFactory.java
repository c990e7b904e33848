/*
 * Document factory for the file-buffer framework: each createDocument call returns a new, empty
 * CSSDocument rather than a plain text document.
 */
package com.adobe.flexide.css.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

public class CSSDocumentFactory implements IDocumentFactory
{
	// --------------------------------------------------------------------------
	// Methods: IDocumentFactory
	// --------------------------------------------------------------------------
	
	/**
	 * @see IDocumentFactory#createDocument()
	 */
	public IDocument createDocument()
	{
		return new CSSDocument();
	}
	
}
