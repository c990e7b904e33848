package com.adobe.flexbuilder.codemodel.common;

/**
 * Stand-in for the code model's names of the ActionScript language namespaces (see
 * codemodel.definitions.IDefinition.hasNamespace).
 */
public interface INamespaceConstants
{
	/** The namespace of definitions visible only inside their package. */
	String internal_ = "internal"; //$NON-NLS-1$
}
