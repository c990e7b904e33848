package com.adobe.flexbuilder.project;

/**
 * Stand-in for the IDE's project model: the table of named values a new-file wizard hands to the
 * file templates, and into which template resolution writes results back.
 * It keeps attribute values under their names.
 */
public interface IFileTemplatesParameterTable
{
	/** Stores value under name (e.g. "cursor" with the cursor's Position). */
	void setAttributeValue(String name, Object value);

	/** The value stored under name; null if none. */
	Object getAttributeValue(String name);
}
