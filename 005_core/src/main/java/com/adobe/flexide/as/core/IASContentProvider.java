package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

/**
 * A provider for ActionScript content.
 * 
 */
public interface IASContentProvider
{
	/**
	 * Gets the definitions in this provider.
	 * 
	 * @param projectSpecification The project specification this content provider is associated with.
	 * @return The definitions in this provider.
	 */
	public IDefinition[] getDefinitions(IProjectSpecification projectSpecification);
}
