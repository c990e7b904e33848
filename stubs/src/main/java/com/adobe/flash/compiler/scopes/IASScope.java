package com.adobe.flash.compiler.scopes;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.tree.as.IScopedNode;

import java.util.Collection;

/**
 * Stand-in for the ActionScript compiler's scope: the definitions declared in one block (a file, package,
 * class, interface or function), inside the scope that encloses it. Names are looked up from a scope
 * outwards with ASScopeUtils.
 */
public interface IASScope
{
	/** The block the scope belongs to; null if it has none. */
	IScopedNode getScopeNode();

	/** The definition that opens the scope (a class, interface, function or package); null for a file. */
	IScopedDefinition getDefinition();

	/** The scope around this one; null for a file scope. */
	IASScope getContainingScope();

	/** The definitions declared in this scope, in source order. */
	Collection<IDefinition> getAllLocalDefinitions();

	/** The definitions of that name declared in this scope, in source order. */
	Collection<IDefinition> getLocalDefinitionSetByName(String name);
}
