package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the older code model's definition filter, as the CSS plug-in still uses it (the
 * ActionScript code uses codemodel.definitions.filters.ASDefinitionFilter): which members of a package
 * IPackage.getAllMembers gives. It keeps what the caller set and lists the members from the project's
 * indices: the classes and interfaces of the package, then its direct subpackages that some file declares.
 */
public class ASDefinitionFilter
{
	/** The kinds of member the filter gives. */
	public enum ClassificationValue
	{
		/** Classes, interfaces and subpackages. */
		CLASSES_AND_PACKAGES
	}

	private final IDefinition fScope;
	private final ClassificationValue fClassification;
	private final boolean fIncludeExcluded;

	private ASDefinitionFilter(IDefinition scope, ClassificationValue classification, boolean includeExcluded)
	{
		fScope = scope;
		fClassification = classification;
		fIncludeExcluded = includeExcluded;
	}

	/**
	 * A filter for the members declared in the scope itself.
	 *
	 * @param includeExcluded whether types marked [ExcludeClass] are given too
	 */
	public static ASDefinitionFilter createImmediateMemberFilter(IDefinition scope, ClassificationValue classification,
		boolean includeExcluded)
	{
		return new ASDefinitionFilter(scope, classification, includeExcluded);
	}

	/** The members of the package the filter accepts, types sorted before subpackages. */
	IDefinition[] getMembers(IPackage pkg)
	{
		List<IDefinition> result = new ArrayList<IDefinition>();
		ICompilerProject compilerProject = CMFactory.getManager().getCompilerProjectForDefinition(pkg);
		IProject project = compilerProject == null ? null : CMFactory.getManager().getProjectFor(compilerProject);
		if (project == null || fClassification != ClassificationValue.CLASSES_AND_PACKAGES)
			return new IDefinition[0];
		String name = pkg.getQualifiedName();
		synchronized (CMFactory.getLockObject())
		{
			List<ITypeDefinition> types = new ArrayList<ITypeDefinition>();
			for (IClassDefinition type : ((IClassNameIndex) project.getIndex("className")).getAllClasses(fIncludeExcluded)) //$NON-NLS-1$
				types.add(type);
			IInterfaceNameIndex interfaces = (IInterfaceNameIndex) project.getIndex("interface"); //$NON-NLS-1$
			if (interfaces != null)
			{
				for (ITypeDefinition type : interfaces.getAllInterfaces(fIncludeExcluded))
					types.add(type);
			}
			Set<String> subpackages = new LinkedHashSet<String>();
			for (ITypeDefinition type : types)
			{
				String packageName = type.getPackageName();
				if (name.equals(packageName))
					result.add((IDefinition) type);
				else if (packageName != null && packageName.startsWith(name + '.'))
				{
					int end = packageName.indexOf('.', name.length() + 1);
					subpackages.add(end == -1 ? packageName : packageName.substring(0, end));
				}
			}
			IPackageNameIndex packages = (IPackageNameIndex) project.getIndex("packageName"); //$NON-NLS-1$
			for (String subpackage : subpackages)
			{
				IPackageDefinition definition = packages.getByQualifiedName(subpackage);
				if (definition != null)
					result.add(definition);
			}
		}
		return result.toArray(new IDefinition[result.size()]);
	}

	@Override
	public String toString()
	{
		return fClassification + " of " + (fScope == null ? null : fScope.getQualifiedName()); //$NON-NLS-1$
	}
}
