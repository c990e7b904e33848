package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IVariableNode;

/**
 * Stand-in for the ActionScript compiler's variable definition (a var or const, a parameter).
 */
public interface IVariableDefinition extends IDocumentableDefinition
{
	/** Where the variable is declared. */
	enum VariableClassification
	{
		LOCAL, PARAMETER, CLASS_MEMBER, INTERFACE_MEMBER, PACKAGE_MEMBER, FILE_MEMBER, MXML_ID
	}

	VariableClassification getVariableClassification();

	@Override
	IVariableNode getNode();

	/** The same as getNode(). */
	IVariableNode getVariableNode();

	/** The namespace of the variable, resolved; null if it does not resolve. */
	INamespaceDefinition resolveNamespace(ICompilerProject project);
}
