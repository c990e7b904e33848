package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IFunctionNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a function, method or
 * constructor, with the scope of its parameters and locals. A method overrides a function of a base
 * class of the same name and kind (getter, setter or plain function), and implements one of an
 * interface its class (or a base class) implements.
 */
class FunctionDefinition extends Definition implements IFunctionDefinition
{
	final Scope fScope;
	final List<ParameterDefinition> fParameters = new ArrayList<ParameterDefinition>();

	FunctionDefinition(IFunctionNode node, String packageName, String path, Scope containingScope)
	{
		super(node, node.getName(), packageName, path);
		fContainingScope = containingScope;
		fScope = new Scope(node.getScopedNode(), this, containingScope);
	}

	@Override
	public IFunctionNode getNode()
	{
		return (IFunctionNode) fNode;
	}

	@Override
	public IFunctionNode getFunctionNode()
	{
		return getNode();
	}

	@Override
	public IASScope getContainedScope()
	{
		return fScope;
	}

	@Override
	public FunctionClassification getFunctionClassification()
	{
		if (fParent instanceof ClassDefinition)
			return FunctionClassification.CLASS_MEMBER;
		if (fParent instanceof InterfaceDefinition)
			return FunctionClassification.INTERFACE_MEMBER;
		if (fParent instanceof PackageDefinition)
			return FunctionClassification.PACKAGE_MEMBER;
		if (fParent == null)
			return FunctionClassification.FILE_MEMBER;
		return FunctionClassification.LOCAL;
	}

	@Override
	public IParameterDefinition[] getParameters()
	{
		return fParameters.toArray(new IParameterDefinition[0]);
	}

	@Override
	public String getReturnTypeAsDisplayString()
	{
		String type = getNode().getReturnType();
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return getReturnTypeAsDisplayString();
	}

	@Override
	public ITypeDefinition resolveReturnType(ICompilerProject project)
	{
		if (getReturnTypeAsDisplayString().trim().equals("void")) //$NON-NLS-1$
			return VoidTypeDefinition.VOID;
		return Resolver.resolveType(getReturnTypeAsDisplayString(), typeSite(), project);
	}

	@Override
	public boolean isConstructor()
	{
		return fParent instanceof ClassDefinition
				&& (getNode().isConstructor() || fBaseName.equals(fParent.getBaseName()));
	}

	@Override
	public boolean isCastFunction()
	{
		return false;
	}

	@Override
	public boolean isOverride()
	{
		return hasModifier(ASModifier.OVERRIDE);
	}

	@Override
	public INamespaceDefinition resolveNamespace(ICompilerProject project)
	{
		INamespaceReference reference = getNamespaceReference();
		return reference == null ? null : reference.resolveNamespaceReference(project);
	}

	/** Whether the other function has this one's name and kind (getter, setter, plain function). */
	boolean sameKind(IDefinition other)
	{
		return other instanceof IFunctionDefinition && other.getBaseName().equals(fBaseName)
				&& (other instanceof IGetterDefinition) == (this instanceof IGetterDefinition)
				&& (other instanceof ISetterDefinition) == (this instanceof ISetterDefinition);
	}

	/** Whether the function can override or implement: a non-static, non-constructor method. */
	private boolean isInstanceMethod()
	{
		return fParent instanceof ClassDefinition && !isConstructor() && !hasModifier(ASModifier.STATIC);
	}

	@Override
	public IFunctionDefinition resolveOverriddenFunction(ICompilerProject project)
	{
		if (!isInstanceMethod())
			return null;
		Set<String> seen = new HashSet<String>();
		seen.add(fParent.getQualifiedName());
		for (IClassDefinition type = ((ClassDefinition) fParent).resolveBaseClass(project); type != null
				&& seen.add(type.getQualifiedName()); type = type.resolveBaseClass(project))
		{
			IASScope members = type.getContainedScope();
			if (members == null)
				continue;
			for (IDefinition member : members.getLocalDefinitionSetByName(fBaseName))
			{
				if (sameKind(member) && !member.isPrivate() && !member.hasModifier(ASModifier.STATIC))
					return (IFunctionDefinition) member;
			}
		}
		return null;
	}

	@Override
	public boolean overridesAncestor(ICompilerProject project)
	{
		return resolveOverriddenFunction(project) != null;
	}

	/** Looks through the interfaces the class and its base classes implement, and those they extend. */
	@Override
	public IFunctionDefinition resolveImplementedFunction(ICompilerProject project)
	{
		if (!isInstanceMethod())
			return null;
		List<IInterfaceDefinition> interfaces = new ArrayList<IInterfaceDefinition>();
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition type = (ClassDefinition) fParent; type != null && seen.add(type.getQualifiedName()); type = type
				.resolveBaseClass(project))
		{
			for (IInterfaceDefinition implemented : type.resolveImplementedInterfaces(project))
				interfaces.add(implemented);
		}
		for (int i = 0; i < interfaces.size(); i++)
		{
			IInterfaceDefinition type = interfaces.get(i);
			if (!seen.add(type.getQualifiedName()))
				continue;
			IASScope members = type.getContainedScope();
			if (members != null)
			{
				for (IDefinition member : members.getLocalDefinitionSetByName(fBaseName))
				{
					if (sameKind(member))
						return (IFunctionDefinition) member;
				}
			}
			for (IInterfaceDefinition extended : type.resolveExtendedInterfaces(project))
				interfaces.add(extended);
		}
		return null;
	}

	@Override
	public boolean isImplementation(ICompilerProject project)
	{
		return resolveImplementedFunction(project) != null;
	}
}

/**
 * Part of the stand-in compiler's definitions: a getter (function get name(): Type).
 */
final class GetterDefinition extends FunctionDefinition implements IGetterDefinition
{
	GetterDefinition(IFunctionNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}
}

/**
 * Part of the stand-in compiler's definitions: a setter (function set name(value:Type)). Its type is
 * that of its parameter.
 */
final class SetterDefinition extends FunctionDefinition implements ISetterDefinition
{
	SetterDefinition(IFunctionNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return fParameters.isEmpty() ? "" : fParameters.get(0).getTypeAsDisplayString(); //$NON-NLS-1$
	}

	@Override
	public IGetterDefinition resolveGetter(ICompilerProject project)
	{
		if (fContainingScope == null)
			return null;
		for (IDefinition sibling : fContainingScope.getLocalDefinitionSetByName(fBaseName))
		{
			if (sibling instanceof IGetterDefinition)
				return (IGetterDefinition) sibling;
		}
		return null;
	}
}
