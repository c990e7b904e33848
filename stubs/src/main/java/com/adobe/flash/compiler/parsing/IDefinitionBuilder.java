package com.adobe.flash.compiler.parsing;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;

/**
 * The hook through which the definitions stand-in builds the definitions and scopes of the trees ASParser
 * makes (see ASParser for how it is found).
 */
public interface IDefinitionBuilder
{
	/**
	 * Builds the definitions and scopes of a freshly parsed file's tree: calls setDefinition on its
	 * DefinitionNodes and setScope on its ScopedBlockNodes (the FileNode is one).
	 */
	void buildDefinitions(FileNode fileNode);

	/** The definition the expression names, looked up in that project; null if unknown. */
	IDefinition resolve(IExpressionNode expression, ICompilerProject project);
}
