package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's definition of a Vector type applied to an element type, such
 * as Vector.&lt;String&gt;.
 */
public interface IAppliedVectorDefinition extends IClassDefinition
{
	/** The element type; null if it does not resolve. */
	ITypeDefinition resolveElementType(ICompilerProject project);
}
