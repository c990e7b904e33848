package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import org.eclipse.core.resources.IFile;

/**
 * A platform that also checks a project's application descriptor when the project is built.
 */
public interface IPlatform3 extends IPlatform2
{
	/**
	 * Checks the application descriptor of the project for this platform and reports the
	 * problems through the build context.
	 */
	void validateAppXml(IMultiPlatformActionScriptProject project, IFile applicationXml, IApolloXMLBuilderContext2 context);
}
