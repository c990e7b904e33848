package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;

/**
 * Stand-in for the code model's context information at an offset (see ASOffsetInformation.getContextInfo):
 * the call whose arguments the offset is in and the functions it may call, for parameter hints. A
 * plain value.
 */
public class ContextInformation
{
	private final IFunctionCallNode fCall;
	private final IDefinition[] fDefinitions;

	public ContextInformation(IFunctionCallNode call, IDefinition[] definitions)
	{
		fCall = call;
		fDefinitions = definitions == null ? new IDefinition[0] : definitions;
	}

	/** The call. */
	public IFunctionCallNode getCallNode()
	{
		return fCall;
	}

	/** The functions (or the class, for "new") the call may call. */
	public IDefinition[] getDefinitions()
	{
		return fDefinitions;
	}
}
