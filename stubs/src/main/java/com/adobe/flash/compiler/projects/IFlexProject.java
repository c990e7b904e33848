package com.adobe.flash.compiler.projects;

import org.eclipse.core.resources.IWorkspace;

/**
 * Stand-in for the ActionScript compiler's Flex project: the compiler project of a Flex or ActionScript
 * code model project.
 */
public interface IFlexProject extends ICompilerProject
{
	/** The workspace the project belongs to (the Eclipse workspace). */
	IWorkspace getWorkspace();
}
