package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

/**
 * Stand-in for the MXML model of a document with its states applied (the stateful model), over the
 * base model of the document as written.
 */
public interface IStatefulMXMLModel extends IMXMLModel
{
	/** The model of the document as written. */
	IBaseMXMLModel getBaseModel();
}
