package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Stand-in for the code model's project: the code model's view of a workspace project, or of the
 * external files (see CMFactory.getManager()).
 */
public interface IProject
{
	/**
	 * The project's index of that name: "className" gives an IClassNameIndex, "tagInfo" an
	 * ITagInformationIndex; null for any other name.
	 */
	Object getIndex(String name);

	/** The compiler's side of the project. */
	ICompilerProject getCompilerProject();
}
