package com.adobe.flexide.editorcore.ui.folding;

/**
 * Decides which ranges start folded when an editor opens (usually from the folding preferences by the
 * kind of the range).
 */
public interface IInitialFoldingDelegate
{
	boolean shouldBeFoldedByDefault(FoldingPosition position);
}
