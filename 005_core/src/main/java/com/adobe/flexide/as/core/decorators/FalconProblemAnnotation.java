/*
 * Shows one compiler problem in the editor as an annotation that draws its own ruler image and
 * reports whether quick fixes exist. The annotation type decides the drawing layer and the image.
 * The error and warning types each use their configured presentation layer plus one, computed once
 * when the class loads. The image is chosen on first paint, and the correction processor is asked
 * about the problem ID only if no quick-fix state was set. Marker annotations can be registered as
 * overlaid on it, but it never reports an overlay of its own.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flexide.editorcore.quickfix.FlexCorrectionProcessor;
import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;
import com.adobe.flexide.editorcore.quickfix.IMarkerAnnotation;
import com.adobe.flexide.editorcore.quickfix.IRealTimeProblemAnnotation;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.jface.text.quickassist.IQuickFixableAnnotation;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.AnnotationPreferenceLookup;

/**
 * Annotation for a real-time compiler problem, painted in the editor's
 * vertical ruler with a warning, error or quick-fix image. Marker annotations
 * can be overlaid on it.
 */
public class FalconProblemAnnotation extends Annotation implements IQuickFixableAnnotation, IAnnotationPresentation,
        IRealTimeProblemAnnotation {
    private String fMessage;
    /**
     * Quick-fix flag. It only has meaning once quickFixableStateSet is true, because until then
     * its default false cannot be told apart from an explicit false.
     */
    private boolean state;
    private boolean quickFixableStateSet = false;
    private ProblemID problemID;
    private int fLayer;
    /**
     * Images shared by every instance. initializeImages loads them once, and fgImagesInitialized
     * guards the loading.
     */
    private static Image fgQuickFixImage;
    private static Image fgQuickFixErrorImage;
    private static Image fgWarningImage;
    private static Image fgErrorImage;
    private static boolean fgImagesInitialized = false;
    private boolean fImageInitialized = false;
    private Image fImage;
    private List<IMarkerAnnotation> fOverlaids;

    /**
     * Layers for the error and warning types, filled by the static initializer before any instance
     * exists.
     */
    static private int WARNING_LAYER;
    static private int ERROR_LAYER;

    static {
        AnnotationPreferenceLookup lookup = EditorsUI.getAnnotationPreferenceLookup();
        WARNING_LAYER = computeLayer("com.adobe.flexide.as.core.asWarningType", lookup);
        ERROR_LAYER = computeLayer("com.adobe.flexide.as.core.asErrorType", lookup);
    }

    /**
     * Looks up the preference for a throwaway annotation of the given type and returns its
     * presentation layer plus one. For example, a configured layer of 5 gives 6. If no preference
     * is registered, it returns the default layer plus one.
     */
    private static int computeLayer(String annotationType, AnnotationPreferenceLookup lookup) {
        Annotation fWarningAnnotation = new Annotation(annotationType, false, null);
        AnnotationPreference preference = lookup.getAnnotationPreference(fWarningAnnotation);
        if (preference != null) {
            return preference.getPresentationLayer() + 1;
        }
        return IAnnotationPresentation.DEFAULT_LAYER + 1;
    }

    public FalconProblemAnnotation(String type, String message) {
        // The superclass is given empty text; getText returns the message stored here instead.
        super(type, false, ""); //$NON-NLS-1$
        fMessage = message;
        // Default layer, kept for any type other than the error and warning types.
        fLayer = IAnnotationPresentation.DEFAULT_LAYER;
    }

    public String getText() {
        return fMessage;
    }

    public void setQuickFixable(boolean state) {
        this.state = state;
        quickFixableStateSet = true;
    }

    public boolean isQuickFixableStateSet() {
        return quickFixableStateSet;
    }

    /**
     * Returns false until setQuickFixable runs, either when a caller invokes it or when
     * initializeImage invokes it on first paint.
     */
    public boolean isQuickFixable() throws AssertionFailedException {
        return this.state;
    }

    @Override
    public int getLayer() {
        // Recomputed from the current type on every call. A type that matches neither string keeps
        // whatever value fLayer last held.
        if (this.getType().equals("com.adobe.flexide.as.core.asErrorType")) {
            fLayer = ERROR_LAYER;
        }

        if (this.getType().equals("com.adobe.flexide.as.core.asWarningType")) {
            fLayer = WARNING_LAYER;
        }
        return fLayer;
    }

    /**
     * Runs once per instance. A quick-fixable annotation gets the quick-fix error image if its
     * type is the error type, and the plain quick-fix image otherwise. A non-quick-fixable
     * annotation gets the warning or error image by type. Any other type keeps the error image
     * assigned as the starting value.
     */
    private void initializeImage() {
        if (!fImageInitialized) {
            initializeImages();
            fImage = fgErrorImage;
            if (!isQuickFixableStateSet()) {
                // The correction processor is consulted only when no caller has set the state. Its
                // answer is stored, so later reads reuse it.
                setQuickFixable(FlexCorrectionProcessor.hasCorrections(getProblemId()));
            }
            if (isQuickFixable()) {
                if ("com.adobe.flexide.as.core.asErrorType".equals(getType())) {
                    fImage = fgQuickFixErrorImage;
                } else {
                    fImage = fgQuickFixImage;
                }
            } else {
                String type = getType();
                if ("com.adobe.flexide.as.core.asWarningType".equals(type)) {
                    fImage = fgWarningImage;
                } else if ("com.adobe.flexide.as.core.asErrorType".equals(type)) {
                    fImage = fgErrorImage;
                }
            }
            fImageInitialized = true;
        }
    }

    private void initializeImages() {
        if (fgImagesInitialized) {
            return;
        }
        fgQuickFixImage = FlexImageDatabase.get("quickwarning"); //$NON-NLS-1$
        fgQuickFixErrorImage = FlexImageDatabase.get("quickError"); //$NON-NLS-1$

        // Reads the workbench's shared images, so the workbench must be running when the first
        // annotation paints.
        ISharedImages sharedInterface = PlatformUI.getWorkbench().getSharedImages();
        fgWarningImage = sharedInterface.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
        fgErrorImage = sharedInterface.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
        fgImagesInitialized = true;
    }

    @Override
    public void paint(GC gc, Canvas canvas, Rectangle r) {
        // The image is fixed by the first paint, so later changes to type or quick-fix state do
        // not change what is drawn. It is centered horizontally and aligned to the top of the
        // ruler rectangle.
        initializeImage();
        if (fImage != null) {
            ImageUtilities.drawImage(fImage, gc, canvas, r, SWT.CENTER, SWT.TOP);
        }
    }

    public ProblemID getProblemId() {
        return this.problemID;
    }

    public void setProblemId(ProblemID problemID) {
        this.problemID = problemID;
    }

    @Override
    public void addOverlaid(IMarkerAnnotation annotation) {
        // The list is created on the first add and set back to null when its last entry is
        // removed, so null means nothing is overlaid.
        if (fOverlaids == null) {
            fOverlaids = new ArrayList<IMarkerAnnotation>(1);
        }
        fOverlaids.add(annotation);
    }

    @Override
    public void removeOverlaid(IMarkerAnnotation annotation) {
        if (fOverlaids != null) {
            fOverlaids.remove(annotation);
            if (fOverlaids.size() == 0) {
                fOverlaids = null;
            }
        }
    }

    /**
     * Returns null, not an empty iterator, when nothing is overlaid; callers must check for null.
     */
    public Iterator<IMarkerAnnotation> getOverlaidIterator() {
        if (fOverlaids != null) {
            return fOverlaids.iterator();
        }
        return null;
    }

    /**
     * Always false; getOverlay likewise always returns null.
     */
    @Override
    public boolean hasOverlay() {
        return false;
    }

    @Override
    public IFlexAnnotation getOverlay() {
        return null;
    }

    /**
     * True only for the error type; warnings and every other type give false.
     */
    public boolean isShowingError() {
        if (this.getType().equals("com.adobe.flexide.as.core.asErrorType")) {
            return true;
        } else {
            return false;
        }
    }
}
