package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IScopedDefinition;
import com.adobe.flash.compiler.scopes.IASScope;

/**
 * Stand-in for the code model's filter context of a search made from a definition: its scope is the one
 * the definition opens (a class's members), or else the one that holds it.
 */
public class DefinitionFilterContext implements IFilterContext
{
	private final IDefinition fDefinition;

	public DefinitionFilterContext(IDefinition definition)
	{
		fDefinition = definition;
	}

	@Override
	public IASScope getScope()
	{
		if (fDefinition instanceof IScopedDefinition && ((IScopedDefinition) fDefinition).getContainedScope() != null)
			return ((IScopedDefinition) fDefinition).getContainedScope();
		return fDefinition == null ? null : fDefinition.getContainingScope();
	}

	@Override
	public String getPackageName()
	{
		return fDefinition == null ? "" : fDefinition.getPackageName(); //$NON-NLS-1$
	}
}
