package com.adobe.flexide.editorcore.inserters;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Text to insert into a document: where, replacing how much, and where the cursor goes after.
 */
public interface IAutoInsertData extends IAdaptable
{
	String getText();

	int getOffset();

	int getReplaceLength();

	boolean hasCursorOffset();

	int getCursorOffset();
}
