package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's listener of a project's MXML tag index (ITagInformationIndex.addListener).
 */
public interface ITagInformationIndexListener
{
	/** What the index knows of the tag changed. */
	void tagInformationChanged(XMLName tagName, IProject project);

	/** The index was closed (its project closed or removed). */
	void tagInformationClosed(IProject project);

	/** All that the index knows may have changed. */
	void tagInformationReset(IProject project);
}
