package com.adobe.flexide.editorcore.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.ResourceMarkerAnnotationModel;

/**
 * The annotation model of a Flex document: the markers of its file, as annotations.
 */
public class FlexAnnotationModel extends ResourceMarkerAnnotationModel
{
    public FlexAnnotationModel(IFile file)
    {
        super(file);
    }
}
