package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's resolver of an MXML tag (IMXMLCoreLanguage.getResolver): the class the
 * tag names, and what may be written as its child tags.
 */
public interface IMXMLChildTagResolver
{
	/** The provider the resolver was made for. */
	IMXMLDataProvider getIMXMLDataProvider();

	/** The project the resolver was made for. */
	IProject getIProject();

	/** Sets the tag's parent tag. */
	void setParent(XMLName parentTagName);

	/** Whether the tag's class is one of those classes or interfaces, or extends or implements one. */
	boolean isDerivedFrom(String[] qualifiedNames);

	/** Whether the tag may hold a tag of that name as a child (the tag being the root tag or not). */
	boolean isValidChildTag(XMLName childTagName, boolean isRoot);

	/** Whether the tag's class is an application (spark.components.Application, mx.core.Application...). */
	boolean isApplication();

	/** Whether the tag's class is a container of visual components (has child components). */
	boolean isFlexContainer();

	/** Whether the property of that name of the tag's class is of type mx.core.IFactory. */
	boolean attributeIsIFactory(String propertyName);
}
