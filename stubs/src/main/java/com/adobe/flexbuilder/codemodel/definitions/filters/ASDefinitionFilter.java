package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IAccessorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;

/**
 * Stand-in for the code model's definition filter: which definitions a search (MemberedDefinitionUtils,
 * ASScopeUtils) gives, by kind (classification), by how far it looks (search scope), by visibility
 * (access rules), by modifier, and whether names from other files must be imported. It keeps what
 * callers set; ASScopeUtils and MemberedDefinitionUtils apply it.
 */
public class ASDefinitionFilter
{
	/** The kinds of definition a search gives. */
	public enum ClassificationValue
	{
		/** Everything. */
		ALL,
		/** Everything except getters and setters. */
		ALL_NO_ACCESSORS,
		/** Variables and constants (parameters included). */
		VARIABLES,
		/** Functions, getters and setters included. */
		FUNCTIONS,
		/** Variables, functions, classes, interfaces and namespaces: no packages. */
		MEMBERS_AND_TYPES,
		/** Classes and interfaces. */
		CLASSES_AND_INTERFACES;

		boolean accepts(IDefinition definition)
		{
			switch (this)
			{
				case ALL_NO_ACCESSORS:
					return !(definition instanceof IAccessorDefinition);
				case VARIABLES:
					return definition instanceof IVariableDefinition;
				case FUNCTIONS:
					return definition instanceof IFunctionDefinition;
				case MEMBERS_AND_TYPES:
					return !(definition instanceof IPackageDefinition);
				case CLASSES_AND_INTERFACES:
					return definition instanceof IClassDefinition || definition instanceof IInterfaceDefinition;
				default:
					return true;
			}
		}
	}

	/** How far a search looks. */
	public enum SearchScopeValue
	{
		/** The members declared in the scope (or type) itself. */
		IMMEDIATE_MEMBERS,
		/** Those and the members of base classes and extended interfaces. */
		INHERITED_MEMBERS,
		/** Every scope from the start outwards: members, file-level definitions, imports, the project. */
		ALL_SCOPES
	}

	/** Whether definitions of other files must be imported (or be in the same package) to be found. */
	public enum RequireImportsValue
	{
		YES, NO
	}

	/**
	 * An access rule: which visibilities a search accepts. PUBLIC accepts public definitions; PRIVATE
	 * those a class's own code sees (all of its own, and the public, protected and internal ones
	 * inherited); ALL everything. A rule made for a namespace accepts the definitions in that namespace.
	 */
	public static final class AccessValue
	{
		public static final AccessValue ALL = new AccessValue("all", null); //$NON-NLS-1$
		public static final AccessValue PRIVATE = new AccessValue("private", null); //$NON-NLS-1$
		public static final AccessValue PUBLIC = new AccessValue("public", null); //$NON-NLS-1$

		private final String fName;
		private final INamespaceDefinition fNamespace;

		private AccessValue(String name, INamespaceDefinition namespace)
		{
			fName = name;
			fNamespace = namespace;
		}

		/** The rule that accepts the definitions in that namespace. */
		public static AccessValue createAccessRule(INamespaceDefinition namespace)
		{
			return new AccessValue(namespace.getBaseName(), namespace);
		}

		/**
		 * Whether the rule accepts the definition.
		 *
		 * @param inherited whether the definition is a member of a base type of the one searched
		 */
		boolean accepts(IDefinition definition, boolean inherited)
		{
			if (fNamespace != null)
			{
				return definition.getNamespaceReference() != null
						&& fNamespace.getBaseName().equals(definition.getNamespaceReference().getBaseName());
			}
			if (this == ALL)
				return true;
			if (this == PUBLIC)
				return definition.isPublic();
			return !(inherited && definition.isPrivate());
		}

		@Override
		public String toString()
		{
			return fName;
		}
	}

	private ClassificationValue fClassification;
	private SearchScopeValue fSearchScope;
	private AccessValue fPrimaryAccessRule;
	private AccessValue fProjectAccessRule = AccessValue.ALL;
	private RequireImportsValue fRequireImports = RequireImportsValue.YES;
	private ASModifier fRequiredModifier;
	private ASModifier fExcludedModifier;
	private boolean fIncludeImplicitsAndConstructors = true;
	private boolean fIncludeExcludedClasses = true;
	/** Where the search starts (kept; the search starts from the scope it is handed). */
	private final IFilterContext fContext;

	public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IFilterContext context)
	{
		fClassification = classification;
		fSearchScope = searchScope;
		fPrimaryAccessRule = access;
		fContext = context;
	}

	/** A filter for a search made from a node. */
	public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IASNode context)
	{
		this(classification, searchScope, access, context == null ? null : new NodeFilterContext(context));
	}

	/** A filter for a search made from a definition (a type's members). */
	public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IDefinition context)
	{
		this(classification, searchScope, access, context == null ? null : new DefinitionFilterContext(context));
	}

	/** The members of a type and of its base types, of that kind, with any access. */
	public static ASDefinitionFilter createInheritedMemberFilter(IDefinition type, ClassificationValue classification, boolean includeImplicitsAndConstructors)
	{
		ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.INHERITED_MEMBERS, AccessValue.ALL, type);
		filter.fIncludeImplicitsAndConstructors = includeImplicitsAndConstructors;
		return filter;
	}

	/** The members declared in a type or package, of that kind, with any access. */
	public static ASDefinitionFilter createImmediateMemberFilter(IDefinition container, ClassificationValue classification, boolean includeImplicitsAndConstructors)
	{
		ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, container);
		filter.fIncludeImplicitsAndConstructors = includeImplicitsAndConstructors;
		return filter;
	}

	/** The members declared in the type or package of that node (or wherever they are searched). */
	public static ASDefinitionFilter createImmediateMemberFilter(IDefinitionNode container, ClassificationValue classification, boolean includeImplicitsAndConstructors)
	{
		ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, container);
		filter.fIncludeImplicitsAndConstructors = includeImplicitsAndConstructors;
		return filter;
	}

	/** The classes and interfaces seen from that node, imported or not. */
	public static ASDefinitionFilter createAllClassesAndInterfacesFilter(IASNode context)
	{
		ASDefinitionFilter filter = new ASDefinitionFilter(ClassificationValue.CLASSES_AND_INTERFACES, SearchScopeValue.ALL_SCOPES, AccessValue.ALL, context);
		filter.fRequireImports = RequireImportsValue.NO;
		return filter;
	}

	/** Every definition declared in the container (such as a package). */
	public static ASDefinitionFilter createAllObjectsFilter(IDefinition container)
	{
		return new ASDefinitionFilter(ClassificationValue.ALL, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.ALL, container);
	}

	/** Every definition seen from the context, in all the scopes around it and the project. */
	public static ASDefinitionFilter createAllObjectsFilter(IFilterContext context)
	{
		return new ASDefinitionFilter(ClassificationValue.ALL, SearchScopeValue.ALL_SCOPES, AccessValue.ALL, context);
	}

	/** Every member of a type and of its base types, with any access (the context is the type's node). */
	public static ASDefinitionFilter createAllSymbolsFilter(NodeFilterContext context)
	{
		return new ASDefinitionFilter(ClassificationValue.ALL, SearchScopeValue.INHERITED_MEMBERS, AccessValue.ALL, context);
	}

	/** The functions of a type and of its base types. */
	public static ASDefinitionFilter createAllFunctionsFilter(IFilterContext context)
	{
		return new ASDefinitionFilter(ClassificationValue.FUNCTIONS, SearchScopeValue.INHERITED_MEMBERS, AccessValue.ALL, context);
	}

	public void setClassification(ClassificationValue classification)
	{
		fClassification = classification;
	}

	public void setPrimaryAccessRule(AccessValue access)
	{
		fPrimaryAccessRule = access;
	}

	/** The access rule for definitions found in the project's other files (package-level definitions). */
	public void setProjectAccessRule(AccessValue access)
	{
		fProjectAccessRule = access;
	}

	public void setRequireImports(RequireImportsValue requireImports)
	{
		fRequireImports = requireImports;
	}

	/** Only definitions carrying that modifier (such as static) are found; null for any. */
	public void setRequiredModifier(ASModifier modifier)
	{
		fRequiredModifier = modifier;
	}

	/** Definitions carrying that modifier (such as static) are not found; null to exclude none. */
	public void setExcludedModifier(ASModifier modifier)
	{
		fExcludedModifier = modifier;
	}

	/** Whether implicit definitions and constructors are found. */
	public void setIncludeImplicitsAndConstructors(boolean include)
	{
		fIncludeImplicitsAndConstructors = include;
	}

	/**
	 * Whether classes marked [ExcludeClass] are found too. The stand-in's searches never leave them out,
	 * so the value is only kept.
	 */
	public void setIncludeExcludedClasses(boolean include)
	{
		fIncludeExcludedClasses = include;
	}

	public SearchScopeValue getSearchScope()
	{
		return fSearchScope;
	}

	/** Whether definitions of other files must be imported (or be in the same package) to be found. */
	public boolean requiresImports()
	{
		return fRequireImports != RequireImportsValue.NO;
	}

	/**
	 * Whether the filter accepts a definition found in a scope or type.
	 *
	 * @param inherited whether it is a member of a base type of the one searched
	 */
	public boolean accepts(IDefinition definition, boolean inherited)
	{
		return acceptsKind(definition) && fPrimaryAccessRule.accepts(definition, inherited);
	}

	/** Whether the filter accepts a package-level definition found in the project's other files. */
	public boolean acceptsFromProject(IDefinition definition)
	{
		return acceptsKind(definition) && fProjectAccessRule.accepts(definition, true)
				&& (fPrimaryAccessRule.fNamespace == null || fPrimaryAccessRule.accepts(definition, true));
	}

	private boolean acceptsKind(IDefinition definition)
	{
		if (definition == null || !fClassification.accepts(definition))
			return false;
		if (fRequiredModifier != null && !definition.hasModifier(fRequiredModifier))
			return false;
		if (fExcludedModifier != null && definition.hasModifier(fExcludedModifier))
			return false;
		if (!fIncludeImplicitsAndConstructors)
		{
			if (definition.isImplicit())
				return false;
			if (definition instanceof IFunctionDefinition && ((IFunctionDefinition) definition).isConstructor())
				return false;
		}
		return true;
	}
}
