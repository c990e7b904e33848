package com.adobe.flash.compiler.mxml;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the ActionScript compiler's definition of an MXML state (a State tag or a state group);
 * its base name is the state's name.
 */
public interface IStateDefinitionBase extends IDefinition
{
}
