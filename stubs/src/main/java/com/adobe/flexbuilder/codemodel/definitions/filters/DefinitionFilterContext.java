package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the code model's filter context of a search made from a definition (such as a type whose
 * members are searched).
 */
public class DefinitionFilterContext implements IFilterContext
{
	private final IDefinition fDefinition;

	public DefinitionFilterContext(IDefinition definition)
	{
		fDefinition = definition;
	}

	@Override
	public String toString()
	{
		return "context " + fDefinition; //$NON-NLS-1$
	}
}
