package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the ActionScript compiler's class definition: only the members the plug-ins call.
 */
public interface IClassDefinition extends IDocumentableDefinition
{
	/** The class's fully qualified name, such as mx.controls.Button. */
	String getQualifiedName();

	/** The path of the file that defines the class: its .as or .mxml source, or the .swc it comes from. */
	String getContainingFilePath();

	/** Whether this class is the class of that qualified name, or extends it. */
	boolean isInstanceOf(String baseClassName, ICompilerProject project);
}
