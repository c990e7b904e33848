package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.OutlineTreeViewer;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.swt.widgets.Composite;

/**
 * Customizes the handling of outline events. Code is not selected for
 * elements that come from included files.
 * 
 */
public class CustomOutlineTreeViewer extends OutlineTreeViewer {

	public CustomOutlineTreeViewer(AbstractFlexOutliner outliner, Composite composite, int style) {
		super(outliner, composite, style);
	}

	/**
	 * Elements from included files are not in this editor's text, so no code is selected for them.
	 */
	public void selectCode(IFlexEditor editor, TreeElement element) {
		if (OutlineUtility.isIncludedElement(editor, element)) {
			return;
		}
		super.selectCode(editor, element);

	}

}
