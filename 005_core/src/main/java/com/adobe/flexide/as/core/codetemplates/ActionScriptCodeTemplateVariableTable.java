package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.HashMap;

/**
 * The values of the variables of ActionScript code templates, by variable name. Setting a name again
 * replaces its value, and unset names give null.
 */
public class ActionScriptCodeTemplateVariableTable implements ICodeTemplateVariablesTable
{
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();

	public Object getAttributeValue(String attributeName)
	{
		return fParametersTable.get(attributeName);
	}

	public void setAttributeValue(String attributeName, Object attributeValue)
	{
		fParametersTable.put(attributeName, attributeValue);
	}
}
