/*
 * Ruler action that selects the marker under a ruler click by extending SelectMarkerRulerAction;
 * it also keeps the editor, ruler and resource bundle it was given in protected fields so
 * subclasses can use them.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.SelectMarkerRulerAction;

public class FlexSelectionAnnotationDelegate extends SelectMarkerRulerAction {

    protected ITextEditor fEditor;
    protected IVerticalRulerInfo fRuler;
    protected ResourceBundle fBundle;

    public FlexSelectionAnnotationDelegate(ResourceBundle bundle,
            String prefix,
            ITextEditor editor,
            IVerticalRulerInfo ruler) {
        super(bundle, prefix, editor, ruler);

        fEditor = editor;
        fRuler = ruler;
        fBundle = bundle;
    }

}
