/*
 * Holds a problem's file, start and end offsets and compiler problem id, filled either from a
 * marker or from explicit values such as an annotation's position. Both constructors set every
 * range field, so the getters that unbox the Integer fields always have a value to return.
 */
package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.texteditor.MarkerUtilities;

/**
 * Implementation of {@link IProblemLocation}.
 */
public class ProblemLocation implements IProblemLocation {
    
    private Integer fStart;
    private Integer fEnd;
    private IFile fFile;
    private ProblemID fProblemId;
    
    /**
     * Constructor for ProblemLocation.
     * 
     * @param marker the problem marker supplying the range, file and problem id
     */
    public ProblemLocation(IMarker marker) {
        // MarkerUtilities reports -1 for a missing start or end attribute, so such a location
        // carries -1 rather than failing.
        fStart = MarkerUtilities.getCharStart(marker);
        fEnd = MarkerUtilities.getCharEnd(marker);
        fFile = (IFile)marker.getResource();
        try {
            Object attribute = marker.getAttribute("flexCompilerError");
            if (attribute instanceof String) {
                fProblemId = ProblemID.valueOf((String)attribute);
            } else {
                fProblemId = null;
            }
        } catch (CoreException e) {
            // If reading the attribute fails, the error is only logged and the id stays null, so
            // providers receive a location without a problem id.
            GlobalLog.log(e.getLocalizedMessage());
        }
    }
    
    public ProblemLocation(IFile file, int start, int end, ProblemID problemId) { 
        fFile = file;
        fStart = start;
        fEnd = end;
        fProblemId = problemId;
    }

    /*
     * @see com.adobe.flexide.editorcore.quickfix.IProblemLocation#getStart()
     */
    public int getStart() {
        return fStart;
    }

    /*
     * @see com.adobe.flexide.editorcore.quickfix.IProblemLocation#getEnd()
     */
    public int getEnd() {
        return fEnd;
    }

    /*
     * @see com.adobe.flexide.editorcore.quickfix.IProblemLocation#getResource()
     */
    public IFile getResource() {
        return fFile;
    }

    /*
     * @see com.adobe.flexide.editorcore.quickfix.IProblemLocation#getProblemId()
     */
    public ProblemID getProblemId() {
        return fProblemId;
    }
}
