package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the code model's member utilities: the members of a class, interface or package that a
 * filter accepts. A package's are those its block declares and those the project's other files declare
 * in it. A type's, with IMMEDIATE_MEMBERS, are those declared in it; otherwise also those of its base
 * classes (for a class) or extended interfaces (for an interface), nearest first, where a member hides
 * one of the same name and kind further up, and constructors are not inherited.
 */
public final class MemberedDefinitionUtils
{
	private MemberedDefinitionUtils()
	{
	}

	/** The members of the container that the filter accepts, in source order, the container's own first. */
	public static IDefinition[] getAllMembers(IDefinition container, ICompilerProject project, ASDefinitionFilter filter)
	{
		return collect(container, project, null, filter).toArray(new IDefinition[0]);
	}

	/** The first member of that name that the filter accepts; null if none. */
	public static IDefinition getMemberByName(IDefinition container, ICompilerProject project, String name, ASDefinitionFilter filter)
	{
		List<IDefinition> members = collect(container, project, name, filter);
		return members.isEmpty() ? null : members.get(0);
	}

	private static List<IDefinition> collect(IDefinition container, ICompilerProject project, String name, ASDefinitionFilter filter)
	{
		List<IDefinition> members = new ArrayList<IDefinition>();
		if (!(container instanceof IScopedDefinition))
			return members;
		Set<String> hidden = new HashSet<String>();
		addMembers((IScopedDefinition) container, name, filter, false, hidden, members);
		if (container instanceof IPackageDefinition)
		{
			// the package's definitions in the project's other files
			ASDefinitionCache cache = new ASDefinitionCache(project);
			List<IDefinition> others = name == null ? cache.findPackageMembers(container.getBaseName())
					: Collections.singletonList(cache.findDefinition(container.getBaseName().isEmpty() ? name : container.getBaseName() + "." + name)); //$NON-NLS-1$
			for (IDefinition member : others)
			{
				if (member != null && hidden.add(key(member)) && filter.accepts(member, false))
					members.add(member);
			}
			return members;
		}
		if (filter.getSearchScope() == ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS)
			return members;
		Set<String> seen = new HashSet<String>();
		seen.add(container.getQualifiedName());
		if (container instanceof IClassDefinition)
		{
			for (IClassDefinition base = ((IClassDefinition) container).resolveBaseClass(project); base != null
					&& seen.add(base.getQualifiedName()); base = base.resolveBaseClass(project))
				addMembers(base, name, filter, true, hidden, members);
		}
		else if (container instanceof IInterfaceDefinition)
		{
			List<IInterfaceDefinition> todo = new ArrayList<IInterfaceDefinition>();
			for (IInterfaceDefinition extended : ((IInterfaceDefinition) container).resolveExtendedInterfaces(project))
				todo.add(extended);
			for (int i = 0; i < todo.size(); i++)
			{
				IInterfaceDefinition type = todo.get(i);
				if (!seen.add(type.getQualifiedName()))
					continue;
				addMembers(type, name, filter, true, hidden, members);
				for (IInterfaceDefinition extended : type.resolveExtendedInterfaces(project))
					todo.add(extended);
			}
		}
		return members;
	}

	private static void addMembers(IScopedDefinition container, String name, ASDefinitionFilter filter, boolean inherited,
			Set<String> hidden, List<IDefinition> members)
	{
		IASScope scope = container.getContainedScope();
		if (scope == null)
			return;
		for (IDefinition member : name == null ? scope.getAllLocalDefinitions() : scope.getLocalDefinitionSetByName(name))
		{
			if (inherited && member instanceof IFunctionDefinition && ((IFunctionDefinition) member).isConstructor())
				continue;
			String key = key(member);
			if (inherited && hidden.contains(key))
				continue;
			hidden.add(key);
			if (filter.accepts(member, inherited))
				members.add(member);
		}
	}

	/** Members of the same key hide one another: the name and whether it is a getter, a setter or else. */
	private static String key(IDefinition member)
	{
		String kind = member instanceof IGetterDefinition ? "get " : member instanceof ISetterDefinition ? "set " : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return kind + member.getBaseName();
	}
}
