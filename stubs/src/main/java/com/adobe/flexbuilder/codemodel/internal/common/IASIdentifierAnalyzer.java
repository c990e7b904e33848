package com.adobe.flexbuilder.codemodel.internal.common;

/**
 * Stand-in for the code model's analyser of ActionScript identifiers (CMFactory.getASIdentifierAnalyzer).
 */
public interface IASIdentifierAnalyzer
{
	/** Whether the character may stand in an identifier after its first character. */
	boolean isValidIdentifierPart(char c);

	/** Whether the character may start an identifier. */
	boolean isValidIdentiferStart(char c);
}
