package com.adobe.flexbuilder.codemodel.project;

/**
 * Stand-in for the code model's specification of a workspace project.
 */
public interface IFlexIDEProjectSpecification extends IProjectSpecification
{
	/** The workspace project. */
	org.eclipse.core.resources.IProject getEclipseProject();
}
