package com.adobe.flexbuilder.codemodel.metadata;

/**
 * Stand-in for the code model's description of a metadata tag's attribute.
 */
public interface IAttributeInfo
{
	/** The attribute's name; null for the tag's unnamed (first) value. */
	String getName();

	/** Whether the attribute must be given. */
	boolean getMandatory();

	/** The value proposed for it; null if none. */
	String getDefaultValue();

	/** The values it can take; null if any. */
	String[] getValues();

	/** The kind of value it takes ("boolean", "properties", "events", "classes"); null if any text. */
	String getHintKind();

	/** For class values, the qualified name of the type the class must be of; null if any. */
	String getHintValueType();

	/** The attribute's description. */
	String getHelp();
}
