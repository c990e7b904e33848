package com.adobe.flexbuilder.codemodel.definitions.links;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the code model's definition link: a handle on a definition that a view (outline, search,
 * lookup) keeps. See DefinitionLinkFactory.
 */
public interface IDefinitionLink
{
	/** The definition; null if it is gone. */
	IDefinition resolveLink();
}
