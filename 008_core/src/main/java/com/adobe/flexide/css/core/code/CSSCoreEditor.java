/*
 * Abstract base for CSS text editors; its constructor sets the help context, the viewer
 * configuration from the subclass, the shared CSS document provider and the ruler menu. It lazily
 * gets the CSS design model from the active CSSDocument. It then registers that model with
 * DesignModelPlugin, together with the viewer's selection provider and undo manager, so model
 * edits share the editor's undo history and edit enablement. The nested CSSSourceViewer exposes
 * the undo manager and selection-change firing, which getUndoManager and fireSelectionChanged
 * reach by casting the source viewer.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.ui.outliner.CSSOutliner;
import com.adobe.flexide.editorcore.editor.AbstractModelAwareEditor;
import com.adobe.flexide.editorcore.editor.FlexSourceViewer;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public abstract class CSSCoreEditor extends AbstractModelAwareEditor {

    private ICSSModel m_cssModel;

    /**
     * createSourceViewerConfig runs during construction, before subclass fields are initialized,
     * so implementations must not depend on their own instance fields.
     */
    public CSSCoreEditor() {
        this.setHelpContextId("com.adobe.flexbuilder.help.CSSEditor");
        this.setSourceViewerConfiguration(createSourceViewerConfig());
        setDocumentProvider(CSSEditorCore.getDocumentProvider());
        setRulerContextMenuId("#com.adobe.flexide.css.core.RulerContext");
    }

    protected abstract FlexSourceViewerConfiguration createSourceViewerConfig();

    @Override
    public void dispose() {
        // Clearing the cache makes a later getModel fetch and register the model again.
        this.m_cssModel = null;
        super.dispose();
    }

    @Override
    public Object getAdapter(Class adapter) {
        // A new outline page is created on each request.
        if (adapter.equals(IContentOutlinePage.class)) {
            return new CSSOutliner(this);

        }
        return super.getAdapter(adapter);
    }

    public IPreferenceStore getEditorPreferenceStore() {
        return CSSEditorCore.getDefault().getPreferenceStore();
    }

    protected String[] collectContextMenuPreferencePages() {
        return new String[] { "com.adobe.flexide.css.core.main.preferences" };
    }

    /**
     * Returns the cached model or, on first use, reads it from the active document, which must be
     * a CSSDocument because of the cast. While the document is null or gives no model, null is
     * returned and the lookup is retried on the next call.
     */
    public ICSSModel getModel() throws ModelEditException {
        if (this.m_cssModel == null) {
            IDocument document = getCurrentActiveDocument();
            ISelectionProvider selectionProvider = getSelectionProvider();
            IUndoManager undoManager = getUndoManager();

            if ((this.m_cssModel == null) && (document != null)) {
                this.m_cssModel = ((CSSDocument) document).getModel();

                if (this.m_cssModel != null) {
                    // The EditEnabler defers to this editor's enableEditing, so the design model
                    // asks the editor each time whether edits are allowed.
                    DesignModelPlugin.getDefault().setModelEnvironment(this.m_cssModel, selectionProvider, undoManager,
                                                                       new DesignModelPlugin.EditEnabler() {
                                                                           public boolean enableEditing() {
                                                                               return CSSCoreEditor.this
                                                                                       .enableEditing();
                                                                           }
                                                                       });
                }
            }
        }
        return this.m_cssModel;
    }

    /**
     * Exposes the protected fUndoManager and makes fireSelectionChanged public for the outer
     * editor.
     */
    public class CSSSourceViewer extends FlexSourceViewer {

        public CSSSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
                               boolean isOverviewRulerVisible, int styles) {
            super(parent, verticalRuler, overviewRuler, isOverviewRulerVisible, styles);
        }

        public IUndoManager getUndoManager() {
            return this.fUndoManager;
        }

        @Override
        public void fireSelectionChanged(SelectionChangedEvent event) {
            super.fireSelectionChanged(event);
        }
    }

    /**
     * Annotation access and the overview ruler are assigned first because the viewer constructor
     * and decoration support read them. A CSSSourceViewer is built here because getUndoManager and
     * fireSelectionChanged depend on it through their casts.
     */
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
        this.fAnnotationAccess = createAnnotationAccess();
        this.fOverviewRuler = createOverviewRuler(getSharedColors());
        ISourceViewer viewer = new CSSSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
        // Called for its side effect of creating the decoration support for this viewer.
        getSourceViewerDecorationSupport(viewer);

        return viewer;
    }

    public IUndoManager getUndoManager() {
        return ((CSSSourceViewer) getSourceViewer()).getUndoManager();
    }

    public IDesignModel getDesignModel() throws Exception {
        return getModel();
    }

    protected void fireSelectionChanged(SelectionChangedEvent event) {
        // The cast works only because the text viewer acts as its own selection provider.
        CSSSourceViewer selectionProvider = (CSSSourceViewer) getSourceViewer().getSelectionProvider();
        selectionProvider.fireSelectionChanged(event);
    }
}
