package com.adobe.flexbuilder.codemodel.definitions.filters;

/**
 * Stand-in for the code model's filter context: where a definition search starts, a node
 * (NodeFilterContext) or a definition (DefinitionFilterContext). The stand-in's searches start from the
 * scope they are handed, so the filter only keeps it.
 */
public interface IFilterContext
{
}
