package com.adobe.flexide.editorcore.codetemplates;

/**
 * The values of the variables a code template is resolved with, by variable name.
 */
public interface ICodeTemplateVariablesTable
{
	Object getAttributeValue(String attributeName);

	void setAttributeValue(String attributeName, Object attributeValue);
}
