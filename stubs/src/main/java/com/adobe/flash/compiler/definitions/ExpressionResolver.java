package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.ClassNode;
import com.adobe.flash.compiler.tree.as.DefinitionNode;
import com.adobe.flash.compiler.tree.as.ExpressionNode;
import com.adobe.flash.compiler.tree.as.FunctionCallNode;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.ILanguageIdentifierNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flash.compiler.tree.as.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): what an expression of a tree
 * names. A name is looked up from the scope it is written in; the name after a dot is a member (own or
 * inherited) of the type of what is before it: a class or interface itself, the type of a variable, the
 * return type of a called function, the class of a new expression. The name of a declaration names its
 * definition; this names the enclosing class, super its base class.
 */
final class ExpressionResolver
{
	private ExpressionResolver()
	{
	}

	static IDefinition resolve(IExpressionNode expression, ICompilerProject project)
	{
		if (expression == null)
			return null;
		IASNode parent = expression.getParent();
		if (parent instanceof DefinitionNode && ((DefinitionNode) parent).getNameNode() == expression)
			return ((DefinitionNode) parent).getDefinition();
		if (expression instanceof ILanguageIdentifierNode)
			return resolveLanguageIdentifier(expression, project);
		if (expression instanceof IIdentifierNode)
		{
			String name = ((IIdentifierNode) expression).getName();
			if (name == null || name.isEmpty())
				return null;
			if (parent instanceof MemberAccessExpressionNode && ((MemberAccessExpressionNode) parent).getRightOperandNode() == expression)
				return resolveMember(((MemberAccessExpressionNode) parent).getLeftOperandNode(), name, project);
			return Resolver.resolveName(name, DefinitionBuilder.scopeOf(expression), project, IDefinition.class);
		}
		if (expression instanceof MemberAccessExpressionNode)
			return resolve(((MemberAccessExpressionNode) expression).getRightOperandNode(), project);
		if (expression instanceof FunctionCallNode)
			return resolve(((FunctionCallNode) expression).getNameNode(), project);
		if (expression instanceof ITypedExpressionNode && expression instanceof ExpressionNode)
			return Resolver.resolveType(((ExpressionNode) expression).getTypeText(), DefinitionBuilder.scopeOf(expression), project);
		return null;
	}

	private static IDefinition resolveLanguageIdentifier(IExpressionNode expression, ICompilerProject project)
	{
		String name = ((IIdentifierNode) expression).getName();
		ClassNode classNode = (ClassNode) expression.getAncestorOfType(ClassNode.class);
		IClassDefinition type = classNode == null ? null : classNode.getDefinition();
		if (type == null)
			return null;
		if ("this".equals(name)) //$NON-NLS-1$
			return type;
		if ("super".equals(name)) //$NON-NLS-1$
			return type.resolveBaseClass(project);
		return null;
	}

	/** The member of that name of the type of the expression before the dot; null if unknown. */
	private static IDefinition resolveMember(IExpressionNode left, String name, ICompilerProject project)
	{
		ITypeDefinition type = typeOf(left, project);
		if (type == null)
		{
			// a qualified name written in code, such as flash.events.Event
			if (left instanceof IMemberAccessExpressionNode || left instanceof IIdentifierNode)
			{
				String prefix = left instanceof IMemberAccessExpressionNode ? ((IMemberAccessExpressionNode) left).getDisplayString()
						: ((IIdentifierNode) left).getName();
				return Resolver.resolveName(prefix + "." + name, DefinitionBuilder.scopeOf(left), project, IDefinition.class); //$NON-NLS-1$
			}
			return null;
		}
		ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(type, ASDefinitionFilter.ClassificationValue.ALL, true);
		return MemberedDefinitionUtils.getMemberByName(type, project, name, filter);
	}

	/** The type whose members the name after a dot is one of. */
	private static ITypeDefinition typeOf(IExpressionNode expression, ICompilerProject project)
	{
		IDefinition definition = resolve(expression, project);
		if (definition == null)
			return null;
		if (expression instanceof FunctionCallNode)
		{
			if (definition instanceof ITypeDefinition)
				return (ITypeDefinition) definition;
			return definition instanceof IFunctionDefinition ? ((IFunctionDefinition) definition).resolveReturnType(project) : null;
		}
		if (definition instanceof ITypeDefinition)
			return (ITypeDefinition) definition;
		return definition.resolveType(project);
	}
}
