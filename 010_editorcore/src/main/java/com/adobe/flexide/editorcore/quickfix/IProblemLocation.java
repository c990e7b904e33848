package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flash.compiler.problems.ProblemID;

import org.eclipse.core.resources.IFile;

/**
 * Describes the location of a problem. A problem location is represented by a start/end position into a resource.
 */
public interface IProblemLocation {
    
    /**
     * Start and end are character offsets into getResource(). The end is exclusive, so end minus
     * start is the length.
     */
    public int getStart();
    
    public int getEnd();
    
    public IFile getResource();
    
    /**
     * May be null when the problem has no recognised id.
     */
    public ProblemID getProblemId();
    
}
