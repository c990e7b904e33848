package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's definition of a setter (function set name(value)).
 */
public interface ISetterDefinition extends IAccessorDefinition
{
	/** The getter of the same name beside it; null if none. */
	IGetterDefinition resolveGetter(ICompilerProject project);
}
