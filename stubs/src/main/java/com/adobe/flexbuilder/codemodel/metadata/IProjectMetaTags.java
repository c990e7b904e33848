package com.adobe.flexbuilder.codemodel.metadata;

import com.adobe.flash.compiler.tree.as.IDefinitionNode;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the code model's metadata tags known to a project (see CMFactory.getMetadataManager()).
 */
public interface IProjectMetaTags
{
	/** The project. */
	IProject getProject();

	/** The tag of that name; null if none. */
	IMetadataItem getTagInfoByName(String name);

	/** The tags that can stand before that kind of place (all for UNKNOWN). */
	IMetadataItem[] getTagInfoForContext(ContextType context, IDefinitionNode definitionNode);
}
