/*
 * Builds outline labels from the element's text and, for entries that OutlineUtility marks as
 * coming from another file, appends " - [name]" in qualifier style, where name is the last segment
 * of the entry's path.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;

public class OutlinerLabelProvider extends DefaultFlexLabelProvider implements
        DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
    /**
     * The editor whose active document decides whether an entry counts as included.
     */
    private final IFlexEditor fEditor;

    /**
     * Creates the label provider.
     * 
     * @param editor accesses the current active editor.
     */
    public OutlinerLabelProvider(IFlexEditor editor)
    {
        fEditor = editor;
    }

    public StyledString getStyledText(Object element)
    {

        if (element instanceof TreeElement)
        {
            StyledString result = new StyledString();
            result.append(((TreeElement)element).text);

            // The cast below holds because isIncludedElement returns true only for a
            // LinkableActionScriptTreeElement.
            if (OutlineUtility.isIncludedElement(fEditor, (TreeElement)element))
            {
                String path = ((LinkableActionScriptTreeElement)element).path;
                // For example, the path /src/util/helper.as yields the label "text - [helper.as]".
                // Input that is not a TreeElement gets null instead of a label.
                path = new Path(path).lastSegment();
                path = " [" + path + "]";

                result.append(" - ");
                result.append(path, StyledString.QUALIFIER_STYLER);
            }

            return result;
        }
        else
        {
            return null;
        }
    }

}
