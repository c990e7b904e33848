package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's textual occurrence of a definition's name (see ITextualOccurrence) in a
 * string or comment, with what the text most likely is.
 */
public interface ITextualDefinitionOccurrence extends ITextualOccurrence, IDefinitionRelativeLocation
{
	/** What the matched text most likely is. */
	enum ProbableIdentifierType
	{
		/** The qualified name (a.b.C) of the definition. */
		QUALIFIED_NAME,
		/** The definition's simple name alone. */
		SIMPLE_NAME
	}

	ProbableIdentifierType getProbableIdentifierType();
}
