package com.adobe.flexide.css.core.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.HashMap;

/**
 * @private
 */
public class CSSCodeTemplateVariablesTable implements ICodeTemplateVariablesTable{
	
	/**
	 * Keys are template variable names. Setting a key again replaces its value, and unset keys
	 * return null.
	 */
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();
	
	/**
	 * Returns the value of the given attribute.
	 */
	public Object getAttributeValue(String attributeName) {
		return fParametersTable.get(attributeName);
	}
	
	/**
	 * Sets the value of the given attribute.
	 */
	public void setAttributeValue(String attributeName, Object attributeValue) {
		fParametersTable.put(attributeName, attributeValue);
	}

}
