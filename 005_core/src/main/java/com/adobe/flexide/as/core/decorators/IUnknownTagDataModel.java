package com.adobe.flexide.as.core.decorators;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.text.source.Annotation;

/**
 * What a live error decorator shares with the jobs that report problems for it: the editor whose
 * annotation model gets the annotations, and the annotations that were reported last, so the next
 * report replaces exactly those.
 */
public interface IUnknownTagDataModel
{
    /**
     * @return the editor the problems are reported in, or null once the decorator is disconnected
     */
    AbstractFlexEditor getEditor();

    /**
     * @return the annotations reported last, or null if none were reported yet
     */
    Annotation[] getCurrentAnnotations();

    /**
     * Remembers the annotations just reported.
     */
    void setCurrentAnnotations(Annotation[] annotations);
}
