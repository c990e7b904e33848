package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.asdoc.IDocumentableDefinition;

/**
 * Stand-in for the older code model's type (a class or an interface), as the CSS plug-in still uses
 * it: the compiler's type definitions (ITypeDefinition) are ITypes.
 */
public interface IType extends IDefinition, IDocumentableDefinition
{
}
