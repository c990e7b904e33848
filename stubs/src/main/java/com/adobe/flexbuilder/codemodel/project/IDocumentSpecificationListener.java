package com.adobe.flexbuilder.codemodel.project;

/**
 * Stand-in for the code model's listener to changes of a document specification.
 */
public interface IDocumentSpecificationListener
{
	/** Called before the document's text changes. */
	void documentAboutToChange(IDocumentSpecification document);

	/** Called after the document's text changed. */
	void documentChanged(IDocumentSpecification document);
}
