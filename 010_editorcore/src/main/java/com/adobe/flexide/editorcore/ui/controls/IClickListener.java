package com.adobe.flexide.editorcore.ui.controls;

/**
 * Told when a button of a ButtonBar is clicked.
 */
public interface IClickListener
{
	void clicked(AbstractButton button);

	void doubleClicked(AbstractButton button);
}
