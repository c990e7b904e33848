package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.HashMap;

/**
 * The values of the predefined variables (file and project name) for one completion request.
 */
public class MXMLCodeTemplateVariablesTable implements ICodeTemplateVariablesTable
{
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();

	/**
	 * Returns the value of the given attribute, null if it is not set.
	 */
	public Object getAttributeValue(String attributeName)
	{
		return fParametersTable.get(attributeName);
	}

	/**
	 * Sets the value of the given attribute.
	 */
	public void setAttributeValue(String attributeName, Object attributeValue)
	{
		fParametersTable.put(attributeName, attributeValue);
	}
}
