package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;

/**
 * Stand-in for the code model's information on an MXML tag (see ITagInformationIndex): the class it
 * makes an instance of, and the attributes and child tags it may have.
 */
public interface ITagInformation extends ITagAdapter
{
	/** The tag's name: its namespace and local name. */
	XMLName getName();

	/** The class the tag makes an instance of; null for a tag that names no class. */
	IClassDefinition getClassForTag();

	/**
	 * The tag's attributes: its class's public properties (ITagInspectableAttribute), events
	 * (ITagEventAttribute), styles (ITagStyleAttribute) and effects (ITagEffectAttribute), then the
	 * language attributes (ILanguageAttribute) of a tag that is not the root tag.
	 */
	ITagAttribute[] getTagAttributes();

	/** The tag's attributes, with the root tag's language attributes if it is the root tag. */
	ITagAttribute[] getTagAttributes(boolean isRootTag);

	/** The attribute of that name, language attributes included; null if none. */
	ITagAttribute getTagAttribute(String name);

	/**
	 * The attribute of that name; language attributes (those of the root tag if it is the root) only
	 * if asked. Null if none.
	 */
	ITagAttribute getTagAttribute(String name, boolean isRootTag, boolean includeLanguageAttrs);

	/** What may be written as a child tag of the tag: its class's properties, events, styles, effects. */
	ITagAdapter[] getChildTags();

	/** Whether the tag names an ActionScript top-level type (String, Number, Array, Object...). */
	boolean isActionScriptBuiltin();

	/** Whether the tag is one of the MXML language's own tags (Script, Style, Declarations...). */
	boolean isFlexBuiltin();
}
