package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;

/**
 * Stand-in for the code model's MXML tag index of a project (IProject.getIndex("tagInfo")). A tag
 * written with a prefix ("s:Button") is resolved through the provider's root tag namespaces.
 */
public interface ITagInformationIndex
{
	/** What the project knows of the tag of that name; null if the tag names no class. */
	ITagInformation getTagInformation(XMLName tagName, IMXMLDataProvider provider);

	/** What the project knows of the tag written so ("s:Button"); null if it names no class. */
	ITagInformation getTagInformation(String tagName, IMXMLDataProvider provider);

	/**
	 * What the project knows of the tag written so inside a parent tag: a tag that names no class but
	 * a property of the parent's class ("s:layout" in "s:Group") is that property. Null if neither.
	 */
	ITagInformation getTagInformation(String tagName, String parentTagName, IMXMLDataProvider provider);

	/** The tag names that make an instance of the class: its package's "pkg.*" namespace and its name. */
	XMLName[] getTagsForClass(IClassDefinition classDefinition);

	/**
	 * The tag name of the class in a namespace the provider's root tag declares; null if none of them
	 * has the class.
	 */
	XMLName getTagForClass(IClassDefinition classDefinition, IMXMLDataProvider provider);

	/** What the project knows of the tag of that name for that class. */
	ITagInformation getTagInformationForClass(XMLName tagName, IClassDefinition classDefinition, IMXMLDataProvider provider);

	/**
	 * The tags the provider's root tag namespaces give, as written with their prefixes ("s:Button"),
	 * sorted; only those whose class is a visual component if asked.
	 */
	String[] getTagNames(IMXMLDataProvider provider, boolean visualOnly);

	/** The component tags of the namespaces the provider's root tag does not declare. */
	XMLName[] getUnmappedTagNames(IMXMLDataProvider provider);

	/** Adds a listener told of changes of the index (once). */
	void addListener(ITagInformationIndexListener listener);

	/** Removes a listener. */
	void removeListener(ITagInformationIndexListener listener);
}
