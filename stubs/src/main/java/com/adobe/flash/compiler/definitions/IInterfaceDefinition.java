package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IInterfaceNode;

/**
 * Stand-in for the ActionScript compiler's interface definition.
 */
public interface IInterfaceDefinition extends ITypeDefinition
{
	@Override
	IInterfaceNode getNode();

	/** The interfaces this one extends, those that resolve. */
	IInterfaceDefinition[] resolveExtendedInterfaces(ICompilerProject project);
}
