package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IFunctionNode;

/**
 * Stand-in for the ActionScript compiler's function definition (a method, a getter or setter, a
 * package, file or local function).
 */
public interface IFunctionDefinition extends IDocumentableDefinition, IScopedDefinition
{
	/** Where the function is declared. */
	enum FunctionClassification
	{
		LOCAL, CLASS_MEMBER, INTERFACE_MEMBER, PACKAGE_MEMBER, FILE_MEMBER
	}

	FunctionClassification getFunctionClassification();

	@Override
	IFunctionNode getNode();

	/** The same as getNode(). */
	IFunctionNode getFunctionNode();

	IParameterDefinition[] getParameters();

	/** The return type as written; "" when none is written. */
	String getReturnTypeAsDisplayString();

	/** The return type resolved in the project; null when none is written or it does not resolve. */
	ITypeDefinition resolveReturnType(ICompilerProject project);

	/** Whether the function is its class's constructor. */
	boolean isConstructor();

	/** Whether the function is a class's cast function (never, in the stand-in: no source declares one). */
	boolean isCastFunction();

	/** Whether the function carries the override modifier. */
	boolean isOverride();

	/** The namespace of the function, resolved; null if it does not resolve. */
	INamespaceDefinition resolveNamespace(ICompilerProject project);

	/** The function of a base class that this one overrides; null if none. */
	IFunctionDefinition resolveOverriddenFunction(ICompilerProject project);

	/** The function of an implemented interface that this one implements; null if none. */
	IFunctionDefinition resolveImplementedFunction(ICompilerProject project);

	/** Whether a base class has a function of the same name and kind that this one overrides. */
	boolean overridesAncestor(ICompilerProject project);

	/** Whether an interface the class implements declares a function of the same name and kind. */
	boolean isImplementation(ICompilerProject project);
}
