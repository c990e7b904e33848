package com.adobe.flexbuilder.codemodel.definitions.filters;

import com.adobe.flash.compiler.scopes.IASScope;

/**
 * Stand-in for the code model's filter context: where a definition search starts (see
 * NodeFilterContext and DefinitionFilterContext). Access to private, protected and internal members is
 * judged from there.
 */
public interface IFilterContext
{
	/** The scope the search starts from; null if unknown. */
	IASScope getScope();

	/** The package the search is made from; "" for the unnamed package. */
	String getPackageName();
}
