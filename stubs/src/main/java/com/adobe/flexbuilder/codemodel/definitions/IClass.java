package com.adobe.flexbuilder.codemodel.definitions;

/**
 * Stand-in for the older code model's class, as the CSS plug-in still uses it: the compiler's class
 * definitions (IClassDefinition) are IClasses.
 */
public interface IClass extends IType
{
}
