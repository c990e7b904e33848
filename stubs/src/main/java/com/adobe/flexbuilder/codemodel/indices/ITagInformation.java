package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IClassDefinition;

/**
 * Stand-in for the code model's information on an MXML tag (see ITagInformationIndex).
 */
public interface ITagInformation
{
	/** The class the tag makes an instance of. */
	IClassDefinition getClassForTag();

	/** The tag's attributes: its class's events and styles (ITagEventAttribute, ITagStyleAttribute). */
	ITagAttribute[] getTagAttributes();
}
