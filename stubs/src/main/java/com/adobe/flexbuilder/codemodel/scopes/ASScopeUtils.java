package com.adobe.flexbuilder.codemodel.scopes;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.common.ImportTarget;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.scopes.IFileScope;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLClassDefinitionNode;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the code model's scope utilities: finds the definitions a filter accepts as seen from a
 * scope. How far it looks is the filter's search scope:
 * <ul>
 * <li>IMMEDIATE_MEMBERS: the definitions declared in the scope;</li>
 * <li>INHERITED_MEMBERS: those, and for a class's or interface's scope the members of its base types;</li>
 * <li>ALL_SCOPES: from the scope outwards each enclosing scope (with a type's inherited members), then the
 * package-level definitions of the project's files (through the code model project's indices) that the
 * file's imports name, those of the file's package and of the unnamed package; when the filter does not
 * require imports, every class and interface of the project as well.</li>
 * </ul>
 * Inner definitions come first, so a name's first definition is the one that hides the others. A
 * qualified name (a.b.C) is looked up in the file and the project directly.
 */
public final class ASScopeUtils
{
	private ASScopeUtils()
	{
	}

	/** Adds the definitions the filter accepts, as seen from the scope. */
	public static void findAllDefinitions(IASScope scope, ICompilerProject project, ASDefinitionFilter filter, Collection<IDefinition> definitions)
	{
		collect(scope, project, null, filter, definitions, false);
	}

	/** Adds the definitions of that name the filter accepts, as seen from the scope, innermost first. */
	public static void findAllDefinitionsByName(IASScope scope, ICompilerProject project, String name, ASDefinitionFilter filter,
			Collection<IDefinition> definitions)
	{
		if (name != null && !name.isEmpty())
			collect(scope, project, name, filter, definitions, false);
	}

	/** The innermost definition of that name the filter accepts, as seen from the scope; null if none. */
	public static IDefinition findDefinitionByName(IASScope scope, ICompilerProject project, String name, ASDefinitionFilter filter)
	{
		List<IDefinition> found = new ArrayList<IDefinition>();
		if (name != null && !name.isEmpty())
			collect(scope, project, name, filter, found, true);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @param first whether the search may stop at the first scope (or the project) that gives a
	 *            definition
	 */
	private static void collect(IASScope scope, ICompilerProject project, String name, ASDefinitionFilter filter, Collection<IDefinition> out,
			boolean first)
	{
		if (scope == null)
			return;
		Collector collector = new Collector(out, filter);
		if (name != null && name.indexOf('.') > 0)
		{
			IASScope file = scope;
			while (file.getContainingScope() != null)
				file = file.getContainingScope();
			for (IDefinition definition : file.getAllLocalDefinitions())
			{
				if (name.equals(definition.getQualifiedName()) && !(definition instanceof IPackageDefinition))
					collector.add(definition, false);
			}
			collector.addFromProject(new ASDefinitionCache(project).findDefinition(name));
			return;
		}
		ASDefinitionFilter.SearchScopeValue searchScope = filter.getSearchScope();
		IASScope last = scope;
		for (IASScope s = scope; s != null; s = s.getContainingScope())
		{
			last = s;
			IScopedDefinition owner = s.getDefinition();
			if (searchScope != ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS && owner instanceof ITypeDefinition)
			{
				for (IDefinition member : MemberedDefinitionUtils.getAllMembers(owner, project, filter))
				{
					if (name == null || name.equals(member.getBaseName()))
						collector.add(member, member.getContainingScope() != s);
				}
			}
			else
			{
				for (IDefinition definition : name == null ? s.getAllLocalDefinitions() : s.getLocalDefinitionSetByName(name))
				{
					if (!(definition instanceof IPackageDefinition))
						collector.add(definition, false);
				}
			}
			if (searchScope != ASDefinitionFilter.SearchScopeValue.ALL_SCOPES || (first && !out.isEmpty()))
				return;
		}
		addFromProject(scope, last, project, name, filter, collector);
	}

	/** Adds the package-level definitions of the project's files seen from the file. */
	private static void addFromProject(IASScope scope, IASScope fileScope, ICompilerProject project, String name, ASDefinitionFilter filter,
			Collector collector)
	{
		String packageName = ""; //$NON-NLS-1$
		for (IDefinition definition : fileScope.getAllLocalDefinitions())
		{
			if (definition instanceof IPackageDefinition)
			{
				packageName = definition.getBaseName();
				break;
			}
			// an MXML file has no package block: its class is in the package of the file's folder
			if (definition.getNode() instanceof IMXMLClassDefinitionNode)
				packageName = definition.getPackageName();
		}
		List<IImportNode> imports = new ArrayList<IImportNode>();
		for (IASScope s = scope; s != null; s = s.getContainingScope())
		{
			if (s.getScopeNode() != null)
			{
				s.getScopeNode().getAllImportNodes(imports);
				break;
			}
		}
		if (project == null)
			return;
		ASDefinitionCache cache = new ASDefinitionCache(project);
		for (IImportNode importNode : imports)
		{
			IImportTarget target = importNode.getImportTarget();
			if (target == null)
				target = new ImportTarget(importNode.getImportName());
			if (name != null)
				collector.addFromProject(cache.findDefinition(target.getQualifiedName(name)));
			else if (target.isWildcard())
				collector.addFromProject(cache.findPackageMembers(target.getTargetPackage()));
			else
				collector.addFromProject(cache.findDefinition(target.getQualifiedName(target.getTargetName())));
		}
		if (name != null)
		{
			collector.addFromProject(cache.findDefinition(packageName.isEmpty() ? name : packageName + "." + name)); //$NON-NLS-1$
			collector.addFromProject(cache.findDefinition(name));
		}
		else
		{
			collector.addFromProject(cache.findPackageMembers(packageName));
			collector.addFromProject(cache.findPackageMembers("")); //$NON-NLS-1$
		}
		if (!filter.requiresImports())
			collector.addFromProject(cache.findTypes(name));
	}

	/**
	 * Adds what the filter accepts, each once. A package-level definition of the project whose qualified
	 * name is already there (such as the file's own, read from the open document) is left out.
	 */
	private static final class Collector
	{
		private final Collection<IDefinition> fOut;
		private final ASDefinitionFilter fFilter;
		private final Set<IDefinition> fAdded = new HashSet<IDefinition>();
		private final Set<String> fQualifiedNames = new HashSet<String>();

		Collector(Collection<IDefinition> out, ASDefinitionFilter filter)
		{
			fOut = out;
			fFilter = filter;
		}

		void add(IDefinition definition, boolean inherited)
		{
			if (definition.getContainingScope() instanceof IFileScope)
				fQualifiedNames.add(definition.getQualifiedName());
			if (fFilter.accepts(definition, inherited) && fAdded.add(definition))
				fOut.add(definition);
		}

		void addFromProject(IDefinition definition)
		{
			if (definition == null || definition instanceof IPackageDefinition || !fQualifiedNames.add(definition.getQualifiedName()))
				return;
			if (fFilter.acceptsFromProject(definition) && fAdded.add(definition))
				fOut.add(definition);
		}

		void addFromProject(Collection<? extends IDefinition> definitions)
		{
			for (IDefinition definition : definitions)
				addFromProject(definition);
		}
	}
}
