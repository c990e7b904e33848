package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.common.ImportTarget;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.parsing.IDefinitionBuilder;
import com.adobe.flash.compiler.problems.AccessUndefinedPropertyProblem;
import com.adobe.flash.compiler.problems.CallUndefinedMethodProblem;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.problems.UnknownInterfaceProblem;
import com.adobe.flash.compiler.problems.UnknownSuperclassProblem;
import com.adobe.flash.compiler.problems.UnknownTypeProblem;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.ClassNode;
import com.adobe.flash.compiler.tree.as.DefinitionNode;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.FunctionCallNode;
import com.adobe.flash.compiler.tree.as.FunctionNode;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.ILanguageIdentifierNode;
import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IParameterNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.as.InterfaceNode;
import com.adobe.flash.compiler.tree.as.MemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.NamespaceNode;
import com.adobe.flash.compiler.tree.as.PackageNode;
import com.adobe.flash.compiler.tree.as.ParameterNode;
import com.adobe.flash.compiler.tree.as.ScopedBlockNode;
import com.adobe.flash.compiler.tree.as.ScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.StatementNode;
import com.adobe.flash.compiler.tree.as.UseNamespaceNode;
import com.adobe.flash.compiler.tree.as.VariableNode;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flash.compiler.tree.metadata.MetaTagNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's definition building (the parser's IDefinitionBuilder): makes
 * the definitions and scopes of each tree ASParser makes, from its declarations, and sets them on the
 * nodes (DefinitionNode.setDefinition, ScopedBlockNode.setScope).
 * <ul>
 * <li>The file scope holds the package blocks' definitions and those after the blocks; a package block's
 * scope holds its own, inside the file scope; a class, interface or function opens a scope of its own
 * (a function's holds its parameters and all the locals of its body, nested blocks included, which
 * answer it as their scope).</li>
 * <li>Names written in declarations (types, base classes, interfaces, namespaces) and in expressions are
 * resolved when asked, from the scope they are written in outwards, then through the file's imports,
 * its package and the project's files (see ASScopeUtils).</li>
 * </ul>
 * It also finds the problems of a tree: written types, names and calls that do not resolve
 * (findProblems); and the definitions of other files a tree refers to (getReferencedDefinitions).
 */
public final class DefinitionBuilder implements IDefinitionBuilder
{
	/** The top-level types every player has, which need no import and are known when no file defines them. */
	private static final Set<String> BUILT_IN_TYPES = new HashSet<String>(Arrays.asList("Object", "String", "Number", "int", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"uint", "Boolean", "Array", "Function", "Class", "XML", "XMLList", "Date", "RegExp", "Error", "EvalError", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"RangeError", "ReferenceError", "SecurityError", "SyntaxError", "TypeError", "URIError", "VerifyError", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"ArgumentError", "DefinitionError", "Math", "Namespace", "QName", "Vector", "JSON", "arguments")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * The other names every player defines at the top level (global functions and constants, and the
	 * methods every object has), known in code when no file defines them.
	 */
	private static final Set<String> BUILT_IN_NAMES = new HashSet<String>(Arrays.asList("trace", "parseInt", "parseFloat", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"isNaN", "isFinite", "escape", "unescape", "encodeURI", "encodeURIComponent", "decodeURI", "decodeURIComponent", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"isXMLName", "undefined", "NaN", "Infinity", "hasOwnProperty", "isPrototypeOf", "propertyIsEnumerable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			"setPropertyIsEnumerable", "toString", "toLocaleString", "valueOf", "constructor", "prototype")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	@Override
	public void buildDefinitions(FileNode fileNode)
	{
		String path = fileNode.getSourcePath();
		FileScope fileScope = new FileScope(fileNode);
		fileNode.setScope(fileScope);
		new Walker(path, fileScope).walk(fileNode, null, fileScope, fileNode instanceof IMXMLFileNode ? folderPackage(path) : ""); //$NON-NLS-1$
	}

	/**
	 * The package of an MXML file's class: the file's folder relative to its project's source folder
	 * (see IProject.getPackageNameForFileName); "" outside any.
	 */
	private static String folderPackage(String path)
	{
		if (path == null)
			return ""; //$NON-NLS-1$
		com.adobe.flexbuilder.codemodel.project.IProject project = com.adobe.flexbuilder.codemodel.common.CMFactory.getManager()
				.getProjectForFile(new org.eclipse.core.runtime.Path(path));
		String packageName = project == null ? null : project.getPackageNameForFileName(path);
		return packageName == null || packageName.equals("*") ? "" : packageName; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public IDefinition resolve(IExpressionNode expression, ICompilerProject project)
	{
		return ExpressionResolver.resolve(expression, project);
	}

	/** The scope of the block that holds the node; a function's for its parameters and return type. */
	static IASScope scopeOf(IASNode node)
	{
		for (IASNode block = node; block != null; block = block.getParent())
		{
			if (block instanceof IScopedNode && ((IScopedNode) block).getScope() != null)
				return ((IScopedNode) block).getScope();
			if (block instanceof FunctionNode && block != node && ((FunctionNode) block).getDefinition() instanceof FunctionDefinition)
				return ((FunctionDefinition) ((FunctionNode) block).getDefinition()).fScope;
		}
		return null;
	}

	/** Walks a tree, making a definition of each declaration and a scope of each class, interface, function. */
	private static final class Walker
	{
		private final String fPath;
		private final FileScope fFileScope;

		Walker(String path, FileScope fileScope)
		{
			fPath = path;
			fFileScope = fileScope;
		}

		void walk(IASNode node, Definition parent, Scope scope, String packageName)
		{
			for (int i = 0; i < node.getChildCount(); i++)
			{
				IASNode child = node.getChild(i);
				if (child == null || child instanceof IMetaTagNode || child instanceof IImportNode)
					continue;
				if (child instanceof ParameterNode)
				{
					// a function's parameters are made with the function; a catch clause's is a local
					if (((ParameterNode) child).getDefinition() == null)
						add((ParameterNode) child, new VariableDefinition((ParameterNode) child, packageName, fPath, scope), parent, scope);
					continue;
				}
				if (child instanceof PackageNode)
				{
					PackageNode packageNode = (PackageNode) child;
					String name = packageNode.getPackageName() == null ? "" : packageNode.getPackageName(); //$NON-NLS-1$
					PackageDefinition definition = new PackageDefinition(packageNode, name, fPath, fFileScope);
					definition.fContainingScope = fFileScope;
					add(packageNode, definition, null, fFileScope);
					if (packageNode.getScopedNode() != null)
						packageNode.getScopedNode().setScope(definition.fScope);
					walk(child, definition, fFileScope, name);
				}
				else if (child instanceof ClassNode || child instanceof InterfaceNode)
				{
					TypeDefinition definition = child instanceof ClassNode ? new ClassDefinition((ClassNode) child, packageName, fPath, scope)
							: new InterfaceDefinition((InterfaceNode) child, packageName, fPath, scope);
					add((DefinitionNode) child, definition, parent, scope);
					setScope(((ScopedDefinitionNode) child).getScopedNode(), definition.fScope);
					if (definition instanceof ClassDefinition)
						addMetadataDefinitions((ClassDefinition) definition);
					walk(child, definition, definition.fScope, packageName);
				}
				else if (child instanceof FunctionNode)
				{
					FunctionNode functionNode = (FunctionNode) child;
					FunctionDefinition definition = functionNode.isGetter() ? new GetterDefinition(functionNode, packageName, fPath, scope)
							: functionNode.isSetter() ? new SetterDefinition(functionNode, packageName, fPath, scope)
									: new FunctionDefinition(functionNode, packageName, fPath, scope);
					boolean named = definition.fBaseName.length() > 0;
					add(functionNode, definition, parent, named ? scope : null);
					setScope(functionNode.getScopedNode(), definition.fScope);
					for (IParameterNode parameterNode : functionNode.getParameterNodes())
					{
						ParameterDefinition parameter = new ParameterDefinition((ParameterNode) parameterNode, packageName, fPath, definition.fScope);
						add((ParameterNode) parameterNode, parameter, definition, definition.fScope);
						definition.fParameters.add(parameter);
					}
					walk(child, definition, definition.fScope, packageName);
				}
				else if (child instanceof VariableNode)
				{
					VariableNode variableNode = (VariableNode) child;
					VariableDefinition definition;
					if (variableNode.isConst())
						definition = new ConstantDefinition(variableNode, packageName, fPath, scope);
					else if (parent instanceof ClassDefinition && (((ClassDefinition) parent).isBindable() || hasTag(variableNode, "Bindable"))) //$NON-NLS-1$
						definition = new BindableVariableDefinition(variableNode, packageName, fPath, scope);
					else
						definition = new VariableDefinition(variableNode, packageName, fPath, scope);
					add(variableNode, definition, parent, scope);
					walk(child, parent, scope, packageName);
				}
				else if (child instanceof NamespaceNode)
				{
					add((NamespaceNode) child, new NamespaceDefinition((NamespaceNode) child, packageName, fPath, scope), parent, scope);
				}
				else
				{
					if (child instanceof ScopedBlockNode && ((ScopedBlockNode) child).getScope() == null)
						((ScopedBlockNode) child).setScope(scope);
					walk(child, parent, scope, packageName);
				}
			}
		}

		private static void setScope(ScopedBlockNode block, Scope scope)
		{
			if (block != null)
				block.setScope(scope);
		}

		private void add(DefinitionNode node, Definition definition, Definition parent, Scope scope)
		{
			definition.fParent = parent;
			node.setDefinition(definition);
			for (MetaTagNode tag : node.getMetaTagNodes())
				definition.fMetaTags.add(new MetaTag(tag, definition));
			if (scope == null)
				return;
			scope.fDefinitions.add(definition);
			if (parent instanceof PackageDefinition)
				((PackageDefinition) parent).fScope.fDefinitions.add(definition);
		}

		private void addMetadataDefinitions(ClassDefinition definition)
		{
			for (IMetaTag tag : definition.fMetaTags)
			{
				if (MetadataDefinition.attribute(tag, "name") == null) //$NON-NLS-1$
					continue;
				if ("Event".equals(tag.getTagName())) //$NON-NLS-1$
					definition.fMetadataDefinitions.add(new EventDefinition(tag, definition));
				else if ("Style".equals(tag.getTagName())) //$NON-NLS-1$
					definition.fMetadataDefinitions.add(new StyleDefinition(tag, definition));
				else if ("Effect".equals(tag.getTagName())) //$NON-NLS-1$
					definition.fMetadataDefinitions.add(new EffectDefinition(tag, definition));
			}
		}
	}

	private static boolean hasTag(DefinitionNode node, String name)
	{
		for (MetaTagNode tag : node.getMetaTagNodes())
		{
			if (name.equals(tag.getTagName()))
				return true;
		}
		return false;
	}

	/** The definitions set on the nodes of the tree under the node, in tree order. */
	private static void collectDefinitions(IASNode node, List<Definition> definitions)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child instanceof DefinitionNode && ((DefinitionNode) child).getDefinition() instanceof Definition)
				definitions.add((Definition) ((DefinitionNode) child).getDefinition());
			if (child != null)
				collectDefinitions(child, definitions);
		}
	}

	/**
	 * Adds the problems of the declarations of a tree whose written types do not resolve in the project:
	 * variable, parameter and return types (UnknownTypeProblem), base classes (UnknownSuperclassProblem)
	 * and implemented or extended interfaces (UnknownInterfaceProblem), each over the name as written. A
	 * name the player defines (such as String) or one an import names explicitly counts as known even if
	 * no file defines it.
	 */
	public static void findProblems(IFileNode fileNode, ICompilerProject project, Collection<ICompilerProblem> problems)
	{
		List<Definition> definitions = new ArrayList<Definition>();
		collectDefinitions(fileNode, definitions);
		for (Definition definition : definitions)
		{
			if (definition instanceof VariableDefinition)
			{
				IVariableNode node = ((VariableDefinition) definition).getNode();
				checkType(node.getVariableType(), node.getVariableTypeNode(), node, definition.typeSite(), project, problems);
			}
			else if (definition instanceof FunctionDefinition)
			{
				FunctionNode node = (FunctionNode) definition.fNode;
				checkType(node.getReturnType(), node.getReturnTypeNode(), node, definition.typeSite(), project, problems);
			}
			else if (definition instanceof ClassDefinition)
			{
				ClassNode node = (ClassNode) definition.fNode;
				String base = node.getBaseClassName();
				if (base != null && !base.isEmpty() && !isKnown(base, definition.typeSite(), project))
					problems.add(new UnknownSuperclassProblem(node.getBaseClassNode(), base));
				checkInterfaces(node.getImplementedInterfaceNodes(), definition, project, problems);
			}
			else if (definition instanceof InterfaceDefinition)
			{
				checkInterfaces(((InterfaceNode) definition.fNode).getExtendedInterfaceNodes(), definition, project, problems);
			}
		}
		String path = fileNode.getSourcePath();
		if (path != null && path.endsWith(".as")) //$NON-NLS-1$
			checkNames(fileNode, project, problems);
	}

	/**
	 * Adds a problem for each name used in code (not after a dot) that no definition in scope, import,
	 * package or the project has, and no player global is: CallUndefinedMethodProblem where it is called,
	 * else AccessUndefinedPropertyProblem. Names in a class whose base classes are not all read from
	 * source files (their members are not known), in a with statement, before a dot in lowercase (a
	 * package, as in flash.events.Event) or qualified by a namespace are not looked at.
	 */
	private static void checkNames(IASNode node, ICompilerProject project, Collection<ICompilerProblem> problems)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child == null || child instanceof IImportNode || child instanceof IMetaTagNode || child instanceof UseNamespaceNode
					|| (child instanceof StatementNode && "with".equals(((StatementNode) child).getKeyword()))) //$NON-NLS-1$
				continue;
			if (child instanceof ClassNode && !membersKnown(((ClassNode) child).getDefinition(), project))
				continue;
			if (child instanceof IdentifierNode && !(child instanceof ILanguageIdentifierNode) && isUse(node, child, i))
			{
				String name = ((IdentifierNode) child).getName();
				IASScope scope = scopeOf(child);
				if (!BUILT_IN_TYPES.contains(name) && !BUILT_IN_NAMES.contains(name) && !isImportedByName(name, scope, project)
						&& Resolver.resolveName(name, scope, project, IDefinition.class) == null)
				{
					if (node instanceof FunctionCallNode && ((FunctionCallNode) node).getNameNode() == child)
						problems.add(new CallUndefinedMethodProblem(child, name));
					else
						problems.add(new AccessUndefinedPropertyProblem(child, name));
				}
			}
			checkNames(child, project, problems);
		}
	}

	/** Whether an identifier (the index-th child of the parent) stands for a name used in code. */
	private static boolean isUse(IASNode parent, IASNode identifier, int index)
	{
		String name = ((IdentifierNode) identifier).getName();
		if (name.isEmpty() || name.indexOf("::") >= 0 || name.startsWith("@") || name.indexOf('.') >= 0) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		if (parent instanceof VariableNode && ((VariableNode) parent).getAssignedValueNode() == identifier)
			return true;
		if (parent instanceof DefinitionNode || parent instanceof StatementNode)
			return false;
		if (parent instanceof ILiteralNode)
			return false;
		if (parent instanceof MemberAccessExpressionNode)
		{
			MemberAccessExpressionNode access = (MemberAccessExpressionNode) parent;
			if (access.getLeftOperandNode() != identifier)
				return false;
			return !Character.isLowerCase(name.charAt(0));
		}
		return true;
	}

	/** Whether the members of the class and all its base classes are known: each is read from source. */
	private static boolean membersKnown(IClassDefinition type, ICompilerProject project)
	{
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition current = type; current != null; current = current.resolveBaseClass(project))
		{
			if (!(current instanceof ClassDefinition) || !seen.add(current.getQualifiedName()))
				return false;
			String base = ((ClassNode) ((ClassDefinition) current).fNode).getBaseClassName();
			if (base != null && !base.isEmpty() && current.resolveBaseClass(project) == null)
				return false;
		}
		return true;
	}

	private static void checkInterfaces(List<IdentifierNode> names, Definition definition, ICompilerProject project, Collection<ICompilerProblem> problems)
	{
		for (IdentifierNode name : names)
		{
			if (!name.getName().isEmpty() && !isKnown(name.getName(), definition.typeSite(), project))
				problems.add(new UnknownInterfaceProblem(name, name.getName()));
		}
	}

	private static void checkType(String type, IExpressionNode typeNode, IASNode node, Scope site, ICompilerProject project,
			Collection<ICompilerProblem> problems)
	{
		if (type == null || type.isEmpty() || isKnown(type, site, project))
			return;
		problems.add(new UnknownTypeProblem(typeNode == null ? node : typeNode, type));
	}

	/** Whether a type name written at the site resolves, is a player type or is imported by name. */
	private static boolean isKnown(String type, Scope site, ICompilerProject project)
	{
		type = type.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (type.equals("*") || type.equals("void") || BUILT_IN_TYPES.contains(type)) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		if (type.startsWith("Vector.<") && type.endsWith(">")) //$NON-NLS-1$ //$NON-NLS-2$
			return isKnown(type.substring(8, type.length() - 1), site, project);
		if (Resolver.resolveType(type, site, project) != null)
			return true;
		return type.indexOf('.') < 0 && isImportedByName(type, site, project);
	}

	/**
	 * Whether an import visible in the scope may supply the name although no file of the project defines
	 * it: an import of the name (import a.b.Name), or of a whole package no file of the project declares
	 * (such as a player or SDK package, import flash.display.*).
	 */
	private static boolean isImportedByName(String name, IASScope site, ICompilerProject project)
	{
		for (IImportNode importNode : importsAt(site))
		{
			IImportTarget target = importNode.getImportTarget();
			if (target == null)
				target = new ImportTarget(importNode.getImportName());
			if (target.isWildcard() ? !declaresPackage(project, target.getTargetPackage()) : name.equals(target.getTargetName()))
				return true;
		}
		return false;
	}

	/** Whether a file of the project declares the package. */
	private static boolean declaresPackage(ICompilerProject project, String packageName)
	{
		return !new ASDefinitionCache(project).findPackageMembers(packageName).isEmpty();
	}

	/** The import nodes visible in the scope: those of its block and the blocks around it. */
	private static List<IImportNode> importsAt(IASScope scope)
	{
		List<IImportNode> imports = new ArrayList<IImportNode>();
		if (scope == null)
			return imports;
		for (IASScope s = scope; s != null; s = s.getContainingScope())
		{
			if (s.getScopeNode() != null)
			{
				s.getScopeNode().getAllImportNodes(imports);
				break;
			}
		}
		return imports;
	}

	/**
	 * The package-level definitions of other files that a tree refers to: the types of its
	 * declarations, its base classes and interfaces, and what its identifiers name (the first name of a
	 * dotted expression).
	 */
	public static Collection<IDefinition> getReferencedDefinitions(IFileNode fileNode, ICompilerProject project)
	{
		List<Definition> definitions = new ArrayList<Definition>();
		collectDefinitions(fileNode, definitions);
		Set<IDefinition> referenced = new LinkedHashSet<IDefinition>();
		for (Definition definition : definitions)
		{
			if (definition instanceof VariableDefinition || definition instanceof FunctionDefinition)
				addReferenced(referenced, definition.resolveType(project));
			if (definition instanceof TypeDefinition)
			{
				for (ITypeDefinition type : ((TypeDefinition) definition).directSuperTypes(project))
					addReferenced(referenced, type);
			}
		}
		collectIdentifiers(fileNode, project, referenced);
		String path = fileNode.getSourcePath();
		referenced.removeIf(definition -> path != null && path.equals(definition.getContainingFilePath()));
		return referenced;
	}

	private static void collectIdentifiers(IASNode node, ICompilerProject project, Set<IDefinition> referenced)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child == null || child instanceof IImportNode)
				continue;
			if (child instanceof IIdentifierNode && !(node instanceof IMemberAccessExpressionNode && i > 0)
					&& !(node instanceof DefinitionNode && ((DefinitionNode) node).getNameNode() == child))
			{
				String name = ((IIdentifierNode) child).getName();
				if (!name.isEmpty())
					addReferenced(referenced, Resolver.resolveName(name, scopeOf(child), project, IDefinition.class));
			}
			collectIdentifiers(child, project, referenced);
		}
	}

	private static void addReferenced(Set<IDefinition> referenced, IDefinition definition)
	{
		if (definition == null || definition instanceof AppliedVectorDefinition || definition instanceof IPackageDefinition)
			return;
		if (definition instanceof Definition && !((Definition) definition).isPackageLevel())
			return;
		referenced.add(definition);
	}
}
