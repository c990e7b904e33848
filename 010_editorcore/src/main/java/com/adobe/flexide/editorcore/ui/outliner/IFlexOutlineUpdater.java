package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexide.editorcore.editor.IFlexEditor;

/**
 * Keeps an outline up to date with its editor.
 */
public interface IFlexOutlineUpdater
{
	void connect(IFlexEditor editor);

	void disconnect(IFlexEditor editor);

	/**
	 * Called when the outline view is activated while its editor is the active one.
	 */
	void partActivated();
}
