/*
 * Reconciling strategy that sends each dirty region to the active Flex editor's unknown-identifier
 * decorator updater on the UI thread. reconcile stores the region in one shared runnable and
 * queues it with asyncExec. When the runnable runs, it finds whichever Flex editor is active,
 * adapts it and asks the updater to refresh. Whole-partition reconcile and setDocument do nothing.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;

public class LiveErrorHighlightStrategy implements IReconcilingStrategy {

    /**
     * One runnable is reused for every reconcile, and the region is read only when run executes,
     * so a later reconcile before that point replaces the region that all queued runs see.
     */
    EditorUpdater fUpdater = new EditorUpdater();

    private class EditorUpdater implements Runnable {

        private DirtyRegion fDirtyRegion;

        public void run() {
            IFlexEditor editor = EditorUtility.getActiveEditor();
            if (editor != null) {
                IUnknownIdentiferDecoratorUpdater decoratorUpdater = (IUnknownIdentiferDecoratorUpdater) editor.getAdapter(IUnknownIdentiferDecoratorUpdater.class);
                if (decoratorUpdater != null) {
                    String dirtyText = fDirtyRegion.getText();
                    // Regions whose text is only whitespace are skipped, while a region with null
                    // text still triggers an update.
                    if (dirtyText == null || dirtyText.trim().length() > 0) {
                        decoratorUpdater.updateDecorator(fDirtyRegion);
                    }
                }
            }
        }

        public void setRegion(DirtyRegion dirtyRegion) {
            fDirtyRegion = dirtyRegion;
        }
    }

    public LiveErrorHighlightStrategy(ISourceViewer sourceViewer) {
    }

    public void setDocument(IDocument document) {
    }

    /**
     * Asynchronously asks the active editor's unknown-identifier decorator to update for the
     * dirty region.
     */
    public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
        fUpdater.setRegion(dirtyRegion);
        Display.getDefault().asyncExec(fUpdater);
    }

    public void reconcile(IRegion partition) {
    }
}
