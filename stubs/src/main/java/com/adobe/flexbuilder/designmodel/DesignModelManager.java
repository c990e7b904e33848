package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLModel;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the design model's manager: makes the design model of a document. The stand-in makes
 * MXML models (see mxmlmodel.MXMLModel) of MXML documents (those that provide MXML data) and CSS models
 * (see cssmodel.ICSSModel) of other documents, each built from the document's text and kept up to date
 * with it.
 */
public class DesignModelManager
{
	private DesignModelManager()
	{
	}

	/** The MXML model of an MXML document, the CSS model of another document; null for no document. */
	public static IDesignModel createModelForDocument(IDocument document)
	{
		if (document instanceof IMXMLDataProvider)
			return new MXMLModel(document);
		return document == null ? null : new CSSModel(document);
	}
}
