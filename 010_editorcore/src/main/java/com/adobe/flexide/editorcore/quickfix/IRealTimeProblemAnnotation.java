package com.adobe.flexide.editorcore.quickfix;

/**
 * Annotation that is used to display real-time errors/warnings that are displayed
 * in the vertical ruler but don't show up as markers in the workspace.
 * This is so that we can independently manage these annotations without trying
 * to tie them to actual marker instances.
 */
public interface IRealTimeProblemAnnotation extends IFlexAnnotation {
    
}
