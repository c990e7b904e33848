package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition of a getter (function get name()).
 */
public interface IGetterDefinition extends IAccessorDefinition
{
}
