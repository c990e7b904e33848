package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the design model's manager: makes the design model of a document. The stand-in makes
 * CSS models only (see cssmodel.ICSSModel), built from the document's text and kept up to date with it.
 */
public class DesignModelManager
{
	private DesignModelManager()
	{
	}

	/** The CSS model of the document; null for no document. */
	public static IDesignModel createModelForDocument(IDocument document)
	{
		return document == null ? null : new CSSModel(document);
	}
}
