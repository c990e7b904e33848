package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignModel;

/**
 * Stand-in for the MXML model: the design model of an MXML document, a tree of MXML items. Only the
 * members the plug-ins call.
 */
public interface IMXMLModel extends IDesignModel
{
	/** The item whose id attribute is that id; null if none. */
	IMXMLItem findItemByID(String id);
}
