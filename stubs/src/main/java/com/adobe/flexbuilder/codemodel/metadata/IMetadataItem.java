package com.adobe.flexbuilder.codemodel.metadata;

/**
 * Stand-in for the code model's description of a metadata tag ([Event], [Bindable] ...).
 */
public interface IMetadataItem
{
	/** The tag's name. */
	String getName();

	/** The tag's description. */
	String getHelp();

	/** The tag's attributes where it stands before that kind of place. */
	IAttributeInfo[] getAttributes(ContextType context);

	/** The tag's attribute of that name; null if none. */
	IAttributeInfo getAttributeInfo(String name);
}
