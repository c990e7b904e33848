package com.adobe.flexide.css.core.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;

import java.util.HashMap;

public class CSSFileTemplatesParameterTable implements IFileTemplatesParameterTable {

	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();
	
	public Object getAttributeValue(String attributeName) {		
		return fParametersTable.get(attributeName);
	}

	public void setAttributeValue(String attributeName, Object attributeValue) {
        // The first value wins: setting a name that is already present is ignored, even when the
        // stored value is null.
        if (!fParametersTable.containsKey(attributeName))
            fParametersTable.put(attributeName, attributeValue);
	}

}
