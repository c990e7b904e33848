package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the code model's property attribute of an MXML tag: one per public variable or setter
 * of the class (with its base classes').
 */
public interface ITagInspectableAttribute extends ITagAttribute
{
	/** The variable or setter that the attribute sets. */
	IDefinition getInspectable();
}
