package com.adobe.flexide.css.core.ui.outliner;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.css.core.code.CSSCoreEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Displays outline of CSS file in outline view. <br/>
 * 
 * 
 */
public class CSSOutliner extends AbstractFlexOutliner {

    /**
     * Created once in the constructor and returned by every getUpdater call, so all callers share
     * one updater.
     */
    private CSSItemOutlineUpdater myUpdater = null;
    
    /**
     * Creates an outliner for the given editor.
     * 
     * @param flexEditor
     *            Flex Editor as an object of type IFlexEditor
     */
    public CSSOutliner(IFlexEditor flexEditor) {
        super(flexEditor);
        myUpdater = new CSSItemOutlineUpdater(this);
    }

    /**
     * (non-Javadoc) Returns a content provider which displays the outline
     * 
     * @return new CSSContentProvider()
     */
    public ITreeContentProvider getContentProvider() {
        return new CSSContentProvider();
    }

    /**
     * (non-Javadoc) Displays the outline tree
     * 
     * @param parent
     *            The container for the outliner
     * @see com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        // Runs after the superclass has built the control, so there is a tree to sync the
        // selection into.
        myUpdater.syncSelection();
    }

    /**
     * Return the outliner for the CSSTextEditor or the .CSS design file input
     * as an object
     */
    public Object getInput() {
        // When the product action indicator is above 1, a bare Object is returned, which
        // CSSContentProvider turns into an empty outline.
        if (ASNBridge.getDefault().getProductActionIndicator() > 1)
            return new Object();
        try {
            Object temp = null;
            // When the editor is not itself a CSSCoreEditor, the CSSCoreEditor is looked up
            // through the editor's ITextEditor adapter.
            if (!(fEditor instanceof CSSCoreEditor)) {
                temp = fEditor.getAdapter(ITextEditor.class);
                if (temp instanceof CSSCoreEditor) {
                    return ((CSSCoreEditor) temp).getModel();
                } else {
                    // Failure paths return a bare Object rather than null, so the outline shows
                    // empty instead of breaking.
                    GlobalLog.log("Could not get input for CSS Editor", null);
                    return new Object();
                }
            } else {
                return ((CSSCoreEditor) fEditor).getModel();
            }
        } catch (ModelEditException e) {
            // Model errors are logged and also give an empty outline.
            GlobalLog.log(null, e);
            return new Object();
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @return a new DesignItemLabelProvider
     * @see com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner#getLabelProvider()
     */
    public ILabelProvider getLabelProvider() {
        return new DesignItemLabelProvider();
    }

    /**
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner#getUpdater()
     */
    public IFlexOutlineUpdater getUpdater() {
        return myUpdater;
    }
}
