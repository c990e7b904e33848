/*
 * Contract for Flex editors that gives callers the active Flex document, caret offset and
 * selection, selecting and revealing ranges in the code view, the preference store and the source
 * viewer, and control over refreshing the viewer and enabling editing.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

public interface IFlexEditor extends IEditorPart {

    public IFlexDocument getCurrentActiveDocument();

    public int getInsertionPointOffset();

    public Point getSelectedRange();

    public void selectAndRevealInCodeView(int offset, int length, boolean forceRefresh);
    
    public void selectAndRevealInCodeView(int offset, int length);

    public IPreferenceStore getEditorPreferenceStore();

    public void refreshSourceViewer();

    public boolean enableEditing();

    public ISourceViewer getViewer();

}
