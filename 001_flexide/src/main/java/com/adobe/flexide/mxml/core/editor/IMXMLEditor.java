package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * An editor of MXML documents: the text editor that holds the MXML source.
 */
public interface IMXMLEditor extends IFlexEditor
{
	/**
	 * @return the text editor of the MXML source.
	 */
	ITextEditor getTextEditor();
}
