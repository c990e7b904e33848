package com.adobe.flexide.as.core.filetemplates.generator;

import org.eclipse.core.resources.IProject;

/**
 * Makes the content of a new file from a file template, for a project.
 */
public interface IFileContentGenerator
{
	/**
	 * @return the content of the new file
	 */
	String generateFileContent();

	/**
	 * @return the id of the file template the content is made from
	 */
	String getTemplateId();

	void setTemplateId(String templateId);

	/**
	 * @return the project the file is made in
	 */
	IProject getProject();

	void setProject(IProject eclipseProject);

	/**
	 * @return the name of the file made
	 */
	String getMainFileName();

	void setMainFileName(String filename);
}
