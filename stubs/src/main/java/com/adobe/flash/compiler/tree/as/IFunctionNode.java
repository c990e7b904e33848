package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IFunctionDefinition;

/**
 * Stand-in for the ActionScript compiler's function node: a function, method, getter, setter or constructor.
 */
public interface IFunctionNode extends IScopedDefinitionNode
{
	/** The function definition; null until definitions are built for the tree. */
	@Override
	IFunctionDefinition getDefinition();

	/** The parameters; empty when none. */
	IParameterNode[] getParameterNodes();

	/** The return type as written; "" when not given. */
	String getReturnType();

	/** Whether the function is the constructor of its class. */
	boolean isConstructor();

	/** Whether the function is a getter (function get x()). */
	boolean isGetter();

	/** Whether the function is a setter (function set x(v)). */
	boolean isSetter();
}
