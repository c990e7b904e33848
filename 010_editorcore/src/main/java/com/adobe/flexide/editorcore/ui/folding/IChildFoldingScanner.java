package com.adobe.flexide.editorcore.ui.folding;

import org.eclipse.jface.text.IDocument;

/**
 * Finds the foldable ranges of one region of a document, for a language embedded in another (such as
 * ActionScript in a script block) or a part of a document shown elsewhere.
 */
public interface IChildFoldingScanner
{
	/**
	 * @return the foldable ranges that start within rangeStart..rangeEnd, none if the scanner does not
	 *         read this kind of document
	 */
	FoldingPosition[] determineFoldingPositions(IDocument document, int rangeStart, int rangeEnd,
			boolean isEditorInit);
}
