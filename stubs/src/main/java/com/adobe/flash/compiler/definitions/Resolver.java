package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.IFilterContext;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): resolves a name written in a
 * declaration from the scope it is written in, through the enclosing scopes, the file's imports, its
 * package and the project's files (see ASScopeUtils).
 */
final class Resolver
{
	private Resolver()
	{
	}

	/**
	 * The class or interface a type name (such as Button, mx.controls.Button or Vector.&lt;T&gt;) names;
	 * null for "*", "void", no name, or a name that does not resolve.
	 */
	static ITypeDefinition resolveType(String name, IASScope site, ICompilerProject project)
	{
		if (name == null)
			return null;
		name = name.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (name.isEmpty() || name.equals("*") || name.equals("void")) //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		if (name.startsWith("Vector.<") && name.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
			return new AppliedVectorDefinition(name.substring(8, name.length() - 1), (Scope) site, project);
		IDefinition type = resolveName(name, site, project, ITypeDefinition.class);
		return type instanceof ITypeDefinition ? (ITypeDefinition) type : null;
	}

	/** The innermost definition that a name, simple or qualified, names from the scope, if of that kind. */
	static IDefinition resolveName(String name, IASScope site, ICompilerProject project, Class<? extends IDefinition> kind)
	{
		if (site == null)
			return null;
		ASDefinitionFilter filter = new ASDefinitionFilter(
				ITypeDefinition.class.isAssignableFrom(kind) ? ASDefinitionFilter.ClassificationValue.CLASSES_AND_INTERFACES
						: ASDefinitionFilter.ClassificationValue.ALL,
				ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.ALL, (IFilterContext) null);
		IDefinition found = ASScopeUtils.findDefinitionByName(site, project, name, filter);
		return kind.isInstance(found) ? found : null;
	}
}
