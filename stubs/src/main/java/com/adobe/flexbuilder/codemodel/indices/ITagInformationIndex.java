package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;

/**
 * Stand-in for the code model's MXML tag index of a project (IProject.getIndex("tagInfo")).
 */
public interface ITagInformationIndex
{
	/** What the project knows of the tag of that name; null if the tag names no class. */
	ITagInformation getTagInformation(XMLName tagName, DefaultMXMLProvider provider);

	/** The tag names that make an instance of the class: its package's "pkg.*" namespace and its name. */
	XMLName[] getTagsForClass(IClassDefinition classDefinition);

	/** What the project knows of the tag of that name for that class. */
	ITagInformation getTagInformationForClass(XMLName tagName, IClassDefinition classDefinition, DefaultMXMLProvider provider);
}
