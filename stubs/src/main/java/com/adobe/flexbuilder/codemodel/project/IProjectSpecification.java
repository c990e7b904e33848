package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's specification of a project: its name, source folders and MXML
 * version.
 */
public interface IProjectSpecification
{
	/** The project's name. */
	String getProjectName();

	/** The project's source folders (absolute locations). */
	IPath[] getSourcePaths();

	/** The version of MXML the project's files are written in. */
	MXMLVersion getMXMLVersion();

	/** The project's folder (absolute location); null for the external project. */
	IPath getPath();
}
