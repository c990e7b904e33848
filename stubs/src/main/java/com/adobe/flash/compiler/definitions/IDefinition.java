package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;

/**
 * Stand-in for the ActionScript compiler's definition (of a class, function, variable...): only the
 * member the plug-ins call.
 */
public interface IDefinition
{
	/** The first metadata tag of that name on the definition, such as [Deprecated]; null if none. */
	IMetaTag getMetaTagByName(String name);
}
