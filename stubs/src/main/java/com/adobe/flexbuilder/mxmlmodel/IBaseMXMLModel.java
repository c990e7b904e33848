package com.adobe.flexbuilder.mxmlmodel;

/**
 * Stand-in for the MXML model of a document as written, without states applied (the non-stateful model).
 */
public interface IBaseMXMLModel extends IMXMLModel
{
}
