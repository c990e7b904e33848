/*
 * Gives the Flex editors a source viewer type of their own; it behaves exactly like a
 * ProjectionViewer, passing every constructor argument straight through and adding no state or
 * behaviour.
 */
package com.adobe.flexide.editorcore.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The source viewer of the Flex editors.
 */
public class FlexSourceViewer extends ProjectionViewer
{
    public FlexSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
            boolean showAnnotationsOverview, int styles)
    {
        super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
    }
}
