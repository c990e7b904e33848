package com.adobe.flexide.editorcore.ui.folding;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Finds the foldable ranges of the document of one editor.
 */
public interface IFoldingScanner
{
	/**
	 * @return the document scanned, or null once disposed
	 */
	IFlexDocument getDocument();

	/**
	 * @param isEditorInit true when the editor is opening: the ranges then carry their initial folded
	 *            state, as the initial folding delegate says
	 * @return the foldable ranges of the whole document
	 */
	FoldingPosition[] determineFoldingPositions(boolean isEditorInit);

	/**
	 * Sets who decides which ranges start folded; without one, none does.
	 */
	void setInitialFoldingDelegate(IInitialFoldingDelegate delegate);

	/**
	 * Lets go of the document.
	 */
	void dispose();
}
