package com.adobe.flexbuilder.codemodel;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.scopes.IFileScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.ITypeNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's helpers on definitions and nodes: only the members the plug-ins call.
 */
public class CodeModelSupport
{
	private CodeModelSupport()
	{
	}

	/** Whether the definition comes from a SWC library. */
	public static boolean isDefinitionFromSWC(IDefinition definition)
	{
		String path = definition.getContainingFilePath();
		return path != null && path.toLowerCase().endsWith(".swc"); //$NON-NLS-1$
	}

	/** Whether the definition comes from a source file (.as or .mxml), not from a SWC library. */
	public static boolean isDefinitionFromSource(IDefinition definition)
	{
		String path = definition == null ? null : definition.getContainingFilePath();
		return path != null && !isDefinitionFromSWC(definition);
	}

	/** The scope of the file that declares the definition: the outermost scope around it; null if none. */
	public static IFileScope getContainingFileScope(IDefinition definition)
	{
		IASScope scope = definition == null ? null : definition.getContainingScope();
		while (scope != null && !(scope instanceof IFileScope))
			scope = scope.getContainingScope();
		return (IFileScope) scope;
	}

	/**
	 * The compiler project of the code model project (see CMFactory.getManager()) whose workspace
	 * project's folder holds the file that defines the definition; null if no loaded project holds it.
	 */
	public static ICompilerProject findCompilerProjectForDefinition(IDefinition definition)
	{
		String path = definition == null ? null : definition.getContainingFilePath();
		if (path == null)
			return null;
		IPath file = new Path(path);
		IPath best = null;
		for (org.eclipse.core.resources.IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			IPath location = project.getLocation();
			// the innermost project folder wins
			if (location != null && location.isPrefixOf(file)
					&& (best == null || location.segmentCount() > best.segmentCount())
					&& CMFactoryInternal.getManager().getCMProjectFor(location) != null)
				best = location;
		}
		if (best == null)
			return null;
		IProject project = CMFactoryInternal.getManager().getCMProjectFor(best);
		return project.getCompilerProject();
	}

	/**
	 * Whether the definition comes from one of the files of the compiler project's code model project:
	 * its own files or the SDK's sources.
	 */
	public static boolean containsDefinition(ICompilerProject project, IDefinition definition)
	{
		if (project == null || definition == null || definition.getContainingFilePath() == null)
			return false;
		IProject codeModelProject = CMFactory.getManager().getCMProjectFor(project);
		return codeModelProject != null && codeModelProject.findFileNodeInProject(new Path(definition.getContainingFilePath())) != null
				&& CMFactory.getManager().getProjectForFile(new Path(definition.getContainingFilePath())) == codeModelProject;
	}

	/**
	 * The definitions the filter accepts as seen from the scope, inner ones first (see
	 * ASScopeUtils.findAllDefinitions).
	 */
	public static void findAllDefinitions(ICompilerProject project, IASScope scope, ASDefinitionFilter filter, List<IDefinition> definitions)
	{
		if (scope != null)
			ASScopeUtils.findAllDefinitions(scope, project, filter, definitions);
	}

	/**
	 * The function a called definition stands for: a function itself, a class's constructor; null for
	 * anything else or a class without a constructor.
	 */
	public static IFunctionDefinition toFunctionDefinition(IDefinition definition)
	{
		if (definition instanceof IFunctionDefinition)
			return (IFunctionDefinition) definition;
		if (definition instanceof IClassDefinition)
			return constructorOf((IClassDefinition) definition);
		return null;
	}

	/** The class's constructor; null if it declares none. */
	private static IFunctionDefinition constructorOf(IClassDefinition definition)
	{
		ICompilerProject project = CMFactory.getManager().getCompilerProjectForDefinition(definition);
		IDefinition constructor = MemberedDefinitionUtils.getMemberByName(definition, project, definition.getBaseName(),
				ASDefinitionFilter.createImmediateMemberFilter(definition, ASDefinitionFilter.ClassificationValue.FUNCTIONS, true));
		return constructor instanceof IFunctionDefinition && ((IFunctionDefinition) constructor).isConstructor()
				? (IFunctionDefinition) constructor : null;
	}

	/**
	 * The scope of the class or interface the node is in: of its nearest enclosing type declaration, and
	 * for the file node of an MXML file (whose text is all its document's class) of the document's class;
	 * null if there is none.
	 */
	public static IASScope getContainingTypeScope(IASNode node)
	{
		IASNode type = getNodeOfType(node, ITypeNode.class);
		if (type == null && node instanceof IMXMLFileNode)
			type = ((IMXMLFileNode) node).getDocumentNode();
		if (!(type instanceof IScopedDefinitionNode))
			return null;
		IScopedNode block = ((IScopedDefinitionNode) type).getScopedNode();
		return block == null ? null : block.getScope();
	}

	/** The node itself or its nearest ancestor of that type; null if none. */
	public static IASNode getNodeOfType(IASNode node, Class<?> type)
	{
		IASNode current = node;
		while (current != null && !type.isInstance(current))
			current = current.getParent();
		return current;
	}
}
