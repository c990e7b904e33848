package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.scopes.IASScope;

/**
 * Stand-in for the ActionScript compiler's scoped definition: a definition (class, interface, function,
 * package) that opens a scope of its own.
 */
public interface IScopedDefinition extends IDefinition
{
	/** The scope the definition opens, holding its members or locals. */
	IASScope getContainedScope();
}
