package com.adobe.flexbuilder.codemodel.metadata;

/**
 * Stand-in for the code model's kinds of places metadata can stand before.
 */
public enum ContextType
{
	/** Before a class. */
	CLASS,
	/** In an MXML application. */
	APPLICATION,
	/** Before a constructor. */
	CONSTRUCTOR,
	/** Before a getter. */
	GETTER,
	/** Before a setter. */
	SETTER,
	/** Before a method. */
	METHOD,
	/** Before a variable. */
	VARIABLE,
	/** Anywhere. */
	UNKNOWN,
	/** Where no metadata can stand. */
	INVALID
}
