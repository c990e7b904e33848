package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.document.internal.MetaTagElement;

/**
 * A function declaration to be generated into a document.
 */
public interface IFunctionElement extends IElement
{
	void setName(String name);

	String getName();

	/**
	 * Sets the namespace or access modifier, such as "protected".
	 */
	void setNamespace(String namespace);

	/**
	 * Adds a parameter with the type as typed by the user.
	 */
	void addParameter(String paramName, String paramType);

	void setReturnType(String userType);

	String getReturnType();

	IArgumentElement[] getArguments();

	void setComment(String comment);

	void setBody(String body);

	void setMetaTagElements(MetaTagElement[] elements);
}
