package com.adobe.flash.compiler.mxml;

/**
 * Stand-in for the ActionScript compiler's definition of an MXML state (a State tag): its name is the
 * base name, and it belongs to the state groups its stateGroups attribute lists.
 */
public interface IStateDefinition extends IStateDefinitionBase
{
	/** The names of the state groups the state belongs to; empty if none. */
	String[] getStateGroups();
}
