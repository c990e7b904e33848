package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The tree of an outline page. Selecting an element selects its code in the editor, unless the outline
 * itself is being changed; the outline page hears of every selection.
 */
public class OutlineTreeViewer extends TreeViewer
{
	public OutlineTreeViewer(final AbstractFlexOutliner outliner, Composite parent, int style)
	{
		super(parent, style);
		addSelectionChangedListener(outliner);
		addSelectionChangedListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (!outliner.fChangeInProgress && element instanceof TreeElement)
			{
				selectCode(outliner.getIFlexEditor(), (TreeElement) element);
			}
		});
	}

	public void selectCode(IFlexEditor editor, TreeElement element)
	{
		editor.selectAndRevealInCodeView(element.offset, element.length);
	}
}
