package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's CSS declaration ("name: value;") in a rule set.
 */
public interface ICSSDeclarationData
{
	/** The property name as written. */
	String getName();

	/** The property name's token. */
	ICSSToken getNameToken();

	/** The first token of the value; null if no value is written yet. */
	ICSSToken getFirstValueToken();
}
