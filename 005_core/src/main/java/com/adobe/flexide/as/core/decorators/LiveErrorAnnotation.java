package com.adobe.flexide.as.core.decorators;

import org.eclipse.jface.text.source.Annotation;

/**
 * Annotation for a problem found while typing, such as an unknown type, shown with the
 * "definition.unknownType" annotation type and the problem's description as its text.
 */
public class LiveErrorAnnotation extends Annotation
{
    public LiveErrorAnnotation(String description)
    {
        super(LiveErrorDecorator.UNKNOWN_ANNOTATION, false, description);
    }
}
