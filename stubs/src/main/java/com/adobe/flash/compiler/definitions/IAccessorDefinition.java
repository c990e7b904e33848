package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition of a getter or setter.
 */
public interface IAccessorDefinition extends IFunctionDefinition
{
}
