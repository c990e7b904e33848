package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;

import java.util.Iterator;

/**
 * Annotations of this type count as quick-fixable unless marked deleted. FlexCorrectionProcessor
 * checks them for corrections only when getProblemId returns a non-null id. An annotation can
 * overlay marker annotations, which it tracks through addOverlaid and removeOverlaid. The two type
 * constants distinguish errors from warnings.
 */
public interface IFlexAnnotation {
    
    /**
     * Error annotation type
     * 
     */
    static final String ERROR_ANNOTATION_TYPE = "com.adobe.flexide.as.core.asErrorType"; //$NON-NLS-1$
    
    /**
     * Warning annotation type
     * 
     */
    static final String WARNING_ANNOTATION_TYPE = "com.adobe.flexide.as.core.asWarningType";//$NON-NLS-1$
    
    /**
     * Returns the appropriate problem type.
     * @return the problem type constant
     */
    public ProblemID getProblemId();
    
    /**
     * Return <code>true</code> if there is an overlay.
     * @return the boolean indicating whether an overlay is set
     */
    public boolean hasOverlay();
    
    /**
     * Returns the overlay for the problem represented by this annotation.
     * 
     * @return the overlay or null if there isn't one set
     */
    public IFlexAnnotation getOverlay();
    
    /**
     * Returns the iterator of annotations overlaid by this annotation.
     * 
     * @return an iterator on a non empty set of annotations (element type:
 * {@link IMarkerAnnotation}) that are overlaid or <code>null</code> if there
 * are none
     */
    public Iterator<IMarkerAnnotation> getOverlaidIterator();

    /**
     * Adds the given annotation to the list of overlaid annotations.
     * 
     * @param annotation the overlaid marker annotation
     */
    public void addOverlaid(IMarkerAnnotation annotation);
    
    /**
     * Removes the given annotation from the list of overlaid annotations.
     * 
     * @param annotation the overlaid marker annotation
     */
    public void removeOverlaid(IMarkerAnnotation annotation);
    
    /**
     * Returns <code>true</code> if this annotation is marked as deleted.
     * 
     * @return <code>true</code> if this annotation is marked as deleted
     */
    public boolean isMarkedDeleted();
    
    /**
     * Returns the annotation type.
     * 
     * @return the annotation type
     */
    public String getType();
    
    /**
     * Returns the annotation's displayable state.
     * Note that the displayable state does not return the
     * presentation (layer) filter set for this annotation.
     * 
     * @return <code>true</code> if this annotation should be visualized
     */
    public boolean isShowingError();
    
}
