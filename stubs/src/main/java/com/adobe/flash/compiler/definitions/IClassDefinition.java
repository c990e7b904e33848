package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

/**
 * Stand-in for the ActionScript compiler's class definition. It is also the older code model's IClass.
 */
public interface IClassDefinition extends ITypeDefinition, IClass
{
	/** The class's fully qualified name, such as mx.controls.Button. */
	@Override
	String getQualifiedName();

	/** The path of the file that defines the class: its .as or .mxml source, or the .swc it comes from. */
	@Override
	String getContainingFilePath();

	/** Whether this class is the class of that qualified name, or extends it. */
	@Override
	boolean isInstanceOf(String baseClassName, ICompilerProject project);

	@Override
	IClassNode getNode();

	/** The class this one extends; null for Object or when it does not resolve. */
	IClassDefinition resolveBaseClass(ICompilerProject project);

	/** The interfaces the class declares it implements, those that resolve. */
	IInterfaceDefinition[] resolveImplementedInterfaces(ICompilerProject project);

	/** The [Event] metadata of the class and its base classes. */
	IEventDefinition[] findEventDefinitions(ICompilerProject project);

	/** The [Style] metadata of the class and its base classes. */
	IStyleDefinition[] findStyleDefinitions(ICompilerProject project);
}
