package com.adobe.flash.compiler.definitions;

/**
 * Stand-in for the ActionScript compiler's documentable definition: a definition that can carry an ASDoc
 * comment (see ASDocUtils).
 */
public interface IDocumentableDefinition extends IDefinition
{
	/** Whether an ASDoc comment stands right before the declaration. */
	boolean hasExplicitComment();
}
