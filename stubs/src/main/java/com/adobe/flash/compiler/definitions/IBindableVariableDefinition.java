package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's definition of a variable decorated with [Bindable].
 */
public interface IBindableVariableDefinition extends IVariableDefinition
{
}
