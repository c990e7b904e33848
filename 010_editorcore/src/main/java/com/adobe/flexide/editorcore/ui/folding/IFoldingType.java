package com.adobe.flexide.editorcore.ui.folding;

/**
 * A kind of foldable code of a language (for example functions, comments, ASDoc comments), for the
 * preferences that fold some kinds when an editor opens. Each language defines its own instances.
 */
public interface IFoldingType
{
	/**
	 * @return the number telling the kinds of a language apart.
	 */
	int type();
}
