package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the code model's definition cache: a handle on the compiler project that definitions are
 * resolved in, which finds the package-level definitions of the project's files through the indices of
 * its code model project ("qualifiedNameIndex", "className", "interface", "packageName"). The stand-in
 * asks the indices anew each time, so it caches nothing.
 */
public class ASDefinitionCache
{
	private final ICompilerProject fProject;

	public ASDefinitionCache(ICompilerProject project)
	{
		fProject = project;
	}

	/** A cache for the compiler project of that code model project. */
	public ASDefinitionCache(IProject project)
	{
		this(project == null ? null : project.getCompilerProject());
	}

	public ICompilerProject getProject()
	{
		return fProject;
	}

	private Object index(String name)
	{
		IProject project = fProject == null ? null : CMFactory.getManager().getCMProjectFor(fProject);
		return project == null ? null : project.getIndex(name);
	}

	/** The package-level definition of that qualified name in the project's files; null if none. */
	public IDefinition findDefinition(String qualifiedName)
	{
		if (qualifiedName == null || qualifiedName.isEmpty())
			return null;
		Object index = index("qualifiedNameIndex"); //$NON-NLS-1$
		if (index instanceof IQualifiedNameIndex)
			return ((IQualifiedNameIndex) index).getByQualifedName(qualifiedName);
		Object classes = index("className"); //$NON-NLS-1$
		IDefinition found = classes instanceof IClassNameIndex ? ((IClassNameIndex) classes).getByQualifiedName(qualifiedName) : null;
		Object interfaces = index("interface"); //$NON-NLS-1$
		if (found == null && interfaces instanceof IInterfaceNameIndex)
			found = ((IInterfaceNameIndex) interfaces).getByQualifiedName(qualifiedName);
		return found;
	}

	/** The classes and interfaces of the project of that short name, or all of them for null. */
	public List<IDefinition> findTypes(String shortName)
	{
		List<IDefinition> types = new ArrayList<IDefinition>();
		Object classes = index("className"); //$NON-NLS-1$
		if (classes instanceof IClassNameIndex)
		{
			IClassDefinition[] found = shortName == null ? ((IClassNameIndex) classes).getAllClasses()
					: ((IClassNameIndex) classes).getByShortName(shortName);
			Collections.addAll(types, found == null ? new IClassDefinition[0] : found);
		}
		Object interfaces = index("interface"); //$NON-NLS-1$
		if (interfaces instanceof IInterfaceNameIndex)
		{
			IInterfaceDefinition[] found = shortName == null ? ((IInterfaceNameIndex) interfaces).getAllInterfaces()
					: ((IInterfaceNameIndex) interfaces).getByShortName(shortName);
			Collections.addAll(types, found == null ? new IInterfaceDefinition[0] : found);
		}
		return types;
	}

	/**
	 * The definitions the project's files declare in that package: its classes and interfaces, the
	 * members of the package block the package index gives, and the package's functions and variables.
	 */
	public List<IDefinition> findPackageMembers(String packageName)
	{
		List<IDefinition> members = new ArrayList<IDefinition>();
		for (IDefinition type : findTypes(null))
		{
			if (packageName.equals(type.getPackageName()))
				members.add(type);
		}
		Object packages = index("packageName"); //$NON-NLS-1$
		IPackageDefinition definition = packages instanceof IPackageNameIndex ? ((IPackageNameIndex) packages).getByQualifiedName(packageName) : null;
		if (definition != null && definition.getContainedScope() != null)
		{
			for (IDefinition member : definition.getContainedScope().getAllLocalDefinitions())
			{
				if (!members.contains(member))
					members.add(member);
			}
		}
		// the package index gives one file's package block: the functions and variables the other
		// files declare in the package come from their indices (a null short name gives them all)
		List<IDefinition> others = new ArrayList<IDefinition>();
		Object functions = index("functionName"); //$NON-NLS-1$
		if (functions instanceof IFunctionNameIndex)
			Collections.addAll(others, ((IFunctionNameIndex) functions).getByShortName(null));
		Object variables = index("variableName"); //$NON-NLS-1$
		if (variables instanceof IVariableNameIndex)
			Collections.addAll(others, ((IVariableNameIndex) variables).getByShortName(null));
		for (IDefinition member : others)
		{
			if (packageName.equals(member.getPackageName()) && !members.contains(member))
				members.add(member);
		}
		return members;
	}
}
