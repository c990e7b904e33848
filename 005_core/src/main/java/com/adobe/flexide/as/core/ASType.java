/*
 * Maps a compiler definition to one ASType by testing its interface type in a fixed order, then
 * refines namespaces, accessors, functions and variables by their classification, the static
 * modifier and the override flag. isFunction and isVariable group the resulting kinds, so callers
 * can test a kind without listing every constant.
 */
package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IAccessorDefinition;
import com.adobe.flash.compiler.definitions.IAppliedVectorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;

/**
 * The kind of an ActionScript definition, as content assist sorts and cycles its proposals and as
 * help links point into the language reference.
 */
public enum ASType
{
	/**
	 * Declaration order fixes each constant's ordinal and its compareTo order, so inserting or
	 * moving a constant changes both.
	 */
	ARGUMENT,
	LOCAL_VARIABLE,
	STATIC_VARIABLE,
	MEMBER_VARIABLE,
	PACKAGE_VARIABLE,
	MEMBER_FUNCTION,
	OVERRIDDEN_FUNCTION,
	STATIC_FUNCTION,
	PACKAGE_FUNCTION,
	CLASS,
	INTERFACE,
	PACKAGE,
	NAMESPACE,
	LOCAL_NAMESPACE,
	EVENT,
	STYLE,
	EFFECT,
	VECTOR,
	/** The "void" proposal; no definition has this kind. */
	VOID,
	/** Code template proposals; no definition has this kind. */
	TEMPLATES,
	OTHER;

	/**
	 * The kind of a definition. Getters and setters count as variables, since they are used as
	 * properties. A null definition is OTHER.
	 */
	public static ASType getASType(IDefinition definition)
	{
		if (definition == null)
			return OTHER;

		// The order of these type tests decides the result for a definition that implements more
		// than one of the interfaces: the first match wins.
		if (definition instanceof IPackageDefinition)
			return PACKAGE;
		if (definition instanceof IInterfaceDefinition)
			return INTERFACE;
		// The vector test comes before the class test, so a definition that passes both is
		// reported as VECTOR, not CLASS.
		if (definition instanceof IAppliedVectorDefinition)
			return VECTOR;
		if (definition instanceof IClassDefinition)
			return CLASS;
		if (definition instanceof IEventDefinition)
			return EVENT;
		if (definition instanceof IStyleDefinition)
			return STYLE;
		if (definition instanceof IEffectDefinition)
			return EFFECT;

		if (definition instanceof INamespaceDefinition)
		{
			// LOCAL and CLASS_MEMBER namespaces become LOCAL_NAMESPACE; any other classification,
			// null included, falls through to NAMESPACE.
			INamespaceDefinition.NamespaceClassification classification = ((INamespaceDefinition)definition).getNamespaceClassification();
			if (classification == INamespaceDefinition.NamespaceClassification.LOCAL ||
				classification == INamespaceDefinition.NamespaceClassification.CLASS_MEMBER)
				return LOCAL_NAMESPACE;
			return NAMESPACE;
		}

		// Read once here and used by the accessor, function and variable branches below.
		boolean isStatic = definition.hasModifier(ASModifier.STATIC);

		// This must stay ahead of the function branch: the cast below treats an accessor as a
		// function definition, and if the two tests were swapped a getter would come back as
		// MEMBER_FUNCTION instead of MEMBER_VARIABLE.
		if (definition instanceof IAccessorDefinition)
		{
			IFunctionDefinition.FunctionClassification classification = ((IFunctionDefinition)definition).getFunctionClassification();
			if (classification == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER ||
				classification == IFunctionDefinition.FunctionClassification.FILE_MEMBER)
				return PACKAGE_VARIABLE;
			return isStatic ? STATIC_VARIABLE : MEMBER_VARIABLE;
		}

		if (definition instanceof IFunctionDefinition)
		{
			IFunctionDefinition function = (IFunctionDefinition)definition;
			IFunctionDefinition.FunctionClassification classification = function.getFunctionClassification();
			// Package and file members win over the static and override checks.
			if (classification == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER ||
				classification == IFunctionDefinition.FunctionClassification.FILE_MEMBER)
				return PACKAGE_FUNCTION;
			// Static is tested before override, so a static method comes back as STATIC_FUNCTION
			// whatever isOverride returns.
			if (isStatic)
				return STATIC_FUNCTION;
			if (function.isOverride())
				return OVERRIDDEN_FUNCTION;
			return MEMBER_FUNCTION;
		}

		if (definition instanceof IVariableDefinition)
		{
			// A parameter is ARGUMENT either by its type or by a PARAMETER classification on a
			// plain variable definition.
			if (definition instanceof IParameterDefinition)
				return ARGUMENT;
			IVariableDefinition.VariableClassification classification = ((IVariableDefinition)definition).getVariableClassification();
			if (classification == IVariableDefinition.VariableClassification.PARAMETER)
				return ARGUMENT;
			if (classification == IVariableDefinition.VariableClassification.LOCAL)
				return LOCAL_VARIABLE;
			if (classification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER ||
				classification == IVariableDefinition.VariableClassification.FILE_MEMBER)
				return PACKAGE_VARIABLE;
			// Any remaining classification (such as a class member) is split only by the static
			// modifier.
			return isStatic ? STATIC_VARIABLE : MEMBER_VARIABLE;
		}

		return OTHER;
	}

	/**
	 * @return true for the kinds of functions
	 */
	public static boolean isFunction(ASType type)
	{
		// Accessor kinds are absent here, because getASType reports getters and setters as
		// variable kinds.
		return type == MEMBER_FUNCTION || type == OVERRIDDEN_FUNCTION || type == STATIC_FUNCTION || type == PACKAGE_FUNCTION;
	}

	/**
	 * @return true for the kinds of variables (arguments included)
	 */
	public static boolean isVariable(ASType type)
	{
		// Every kind that getASType can return for an accessor is in this set, so isVariable is
		// true for accessors.
		return type == ARGUMENT || type == LOCAL_VARIABLE || type == STATIC_VARIABLE || type == MEMBER_VARIABLE || type == PACKAGE_VARIABLE;
	}
}
