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

	/**
	 * Whether the name (with or without the extension) may name a file of a class: 0 if it may, 1 if it is
	 * empty, 2 if it is a keyword, 3 if it has a character no identifier may have, 4 if it does not start
	 * as an identifier does.
	 */
	int isValidFileName(String name, String extension);
}
