package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's definition of a function parameter.
 */
public interface IParameterDefinition extends IVariableDefinition
{
	/** Whether it is the ...rest parameter. */
	boolean isRest();

	/** Whether it has a default value. */
	boolean hasDefaultValue();

	/**
	 * The default value: a String, Double or Boolean for a literal (or a constant standing for one);
	 * null for null or an expression of another kind.
	 */
	Object resolveDefaultValue(ICompilerProject project);
}
