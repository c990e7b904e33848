package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's definition of a constant (const NAME = value).
 */
public interface IConstantDefinition extends IVariableDefinition
{
	/**
	 * The value of the initializer when it is a literal: a String, a Double, a Boolean, or null for
	 * null or anything else.
	 */
	Object resolveValue(ICompilerProject project);
}
