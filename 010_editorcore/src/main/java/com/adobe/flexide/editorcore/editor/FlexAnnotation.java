package com.adobe.flexide.editorcore.editor;

import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;
import com.adobe.flexide.editorcore.quickfix.IMarkerAnnotation;

import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Marker annotation that another Flex annotation can overlay. While an overlay is set, this
 * annotation is marked deleted so that only the overlay is shown.
 */
public abstract class FlexAnnotation extends MarkerAnnotation implements IMarkerAnnotation {

    private IFlexAnnotation fOverlay;

    public FlexAnnotation(IMarker marker) {
        super(marker);
    }

    public FlexAnnotation(String type, IMarker marker) {
        super(type, marker);
    }

    /**
     * Indicates whether the problem behind the given marker can offer a quick fix.
     * 
     * @param marker - The markers for the current annotation
     * @return boolean - Indicates if this will provide a quickfix
     */
    protected boolean isProblemQuickFixable(IMarker marker) {
        int charStart = MarkerUtilities.getCharStart(marker);

        // getCharStart returns -1 when the marker has no start position, and such a marker offers
        // no quick fix.
        if (charStart == -1) {
            return false;
        }

        // Any marker with a position is treated as quick-fixable
        return true;
    }

    /**
     * This function returns the AS problem id to compare against.
     * 
     * @return ProblemID - Returns the AS problem id associated with the marker, if any.
     */
    public com.adobe.flash.compiler.problems.ProblemID getProblemId() {
        return null;
    }

    // Default implementation of the overlay methods. These should be implemented by the
    // intended subclass.
    public void addOverlaid(IMarkerAnnotation overlaid) {
    }

    public void removeOverlaid(IMarkerAnnotation overlaid) {
    }

    public Iterator<IMarkerAnnotation> getOverlaidIterator() {
        return null;
    }

    /**
     * Sets this annotation's overlay. If there is already an overlay, the old overlay is removed.
     * 
     * @param overlay marker annotation
     */
    public void setOverlay(IFlexAnnotation overlay) {

        // Detaches from the previous overlay so it no longer lists this annotation.
        if (fOverlay != null) {
            fOverlay.removeOverlaid(this);
        }

        fOverlay = overlay;

        // An annotation that is already marked deleted is never restored here. Otherwise it is
        // hidden exactly when an overlay is set.
        if (!isMarkedDeleted())
            markDeleted(fOverlay != null);

        if (fOverlay != null) {
            fOverlay.addOverlaid(this);
        }
    }

    public boolean hasOverlay() {
        return fOverlay != null ? true : false;
    }

    public IFlexAnnotation getOverlay() {
        return fOverlay;
    }

    public boolean isShowingError() {
        // Only this one type string counts as showing an error.
        if (getType().equals("com.adobe.flexide.as.core.asErrorType")) {
            return true;
        }
        return false;
    }
}
