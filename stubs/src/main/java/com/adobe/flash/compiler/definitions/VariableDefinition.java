package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flash.compiler.tree.as.IParameterNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.as.ParameterNode;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a variable (var), with its type as
 * written.
 */
class VariableDefinition extends Definition implements IVariableDefinition
{
	VariableDefinition(IVariableNode node, String packageName, String path, Scope containingScope)
	{
		super(node, node.getName(), packageName, path);
		fContainingScope = containingScope;
	}

	@Override
	public IVariableNode getNode()
	{
		return (IVariableNode) fNode;
	}

	@Override
	public IVariableNode getVariableNode()
	{
		return getNode();
	}

	@Override
	public VariableClassification getVariableClassification()
	{
		if (fParent instanceof ClassDefinition)
			return VariableClassification.CLASS_MEMBER;
		if (fParent instanceof InterfaceDefinition)
			return VariableClassification.INTERFACE_MEMBER;
		if (fParent instanceof PackageDefinition)
			return VariableClassification.PACKAGE_MEMBER;
		if (fParent == null)
			return VariableClassification.FILE_MEMBER;
		return VariableClassification.LOCAL;
	}

	@Override
	public String getTypeAsDisplayString()
	{
		String type = getNode().getVariableType();
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public INamespaceDefinition resolveNamespace(ICompilerProject project)
	{
		INamespaceReference reference = getNamespaceReference();
		return reference == null ? null : reference.resolveNamespaceReference(project);
	}
}

/**
 * Part of the stand-in compiler's definitions: a constant (const). Its value is that of a literal
 * initializer.
 */
final class ConstantDefinition extends VariableDefinition implements IConstantDefinition
{
	ConstantDefinition(IVariableNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}

	@Override
	public Object resolveValue(ICompilerProject project)
	{
		return valueOf(getNode().getAssignedValueNode(), project, 0);
	}

	/**
	 * The value of an initializer: a String, Double or Boolean for a literal, the value of the constant a
	 * name stands for; null for null or anything else.
	 */
	static Object valueOf(IExpressionNode value, ICompilerProject project, int depth)
	{
		if (value instanceof ILiteralNode)
		{
			ILiteralNode literal = (ILiteralNode) value;
			switch (literal.getLiteralType())
			{
				case STRING:
					return literal.getValue();
				case BOOLEAN:
					return Boolean.valueOf(literal.getValue());
				case NUMBER:
					try
					{
						String text = literal.getValue();
						if (text.startsWith("0x") || text.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
							return Double.valueOf(Long.parseLong(text.substring(2), 16));
						return Double.valueOf(text);
					}
					catch (NumberFormatException e)
					{
						return null;
					}
				default:
					return null;
			}
		}
		if (value == null || depth > 8)
			return null;
		IDefinition named = ExpressionResolver.resolve(value, project);
		if (named instanceof ConstantDefinition)
			return valueOf(((ConstantDefinition) named).getNode().getAssignedValueNode(), project, depth + 1);
		return null;
	}
}

/**
 * Part of the stand-in compiler's definitions: a variable of a [Bindable] class or marked [Bindable].
 */
final class BindableVariableDefinition extends VariableDefinition implements IBindableVariableDefinition
{
	BindableVariableDefinition(IVariableNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}
}

/**
 * Part of the stand-in compiler's definitions: a parameter of a function, held in the function's scope.
 */
final class ParameterDefinition extends VariableDefinition implements IParameterDefinition
{
	ParameterDefinition(IParameterNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}

	@Override
	public VariableClassification getVariableClassification()
	{
		return VariableClassification.PARAMETER;
	}

	@Override
	public boolean isRest()
	{
		return ((ParameterNode) fNode).isRest();
	}

	@Override
	public boolean hasDefaultValue()
	{
		return getNode().getAssignedValueNode() != null;
	}

	@Override
	public Object resolveDefaultValue(ICompilerProject project)
	{
		return ConstantDefinition.valueOf(getNode().getAssignedValueNode(), project, 0);
	}

	/** The ...rest parameter is an Array when no type is written. */
	@Override
	public String getTypeAsDisplayString()
	{
		String type = super.getTypeAsDisplayString();
		return type.isEmpty() && isRest() ? "Array" : type; //$NON-NLS-1$
	}
}
