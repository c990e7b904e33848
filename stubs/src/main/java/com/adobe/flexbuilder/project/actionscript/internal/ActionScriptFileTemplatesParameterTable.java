package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the project model's parameter table of the ActionScript file templates: the named
 * values a template's ${...} variables are replaced with (see FlexProjectManager.getFileTemplateContent),
 * and where template resolution writes results back (the "cursor" position). A plain value.
 */
public class ActionScriptFileTemplatesParameterTable implements IFileTemplatesParameterTable
{
	private final Map<String, Object> fValues = new LinkedHashMap<String, Object>();

	@Override
	public void setAttributeValue(String name, Object value)
	{
		fValues.put(name, value);
	}

	/** The value stored under that name; null if none. */
	public Object getAttributeValue(String name)
	{
		return fValues.get(name);
	}

	/** The names that have values, in the order they were first set. */
	public String[] getAttributeNames()
	{
		return fValues.keySet().toArray(new String[fValues.size()]);
	}
}
