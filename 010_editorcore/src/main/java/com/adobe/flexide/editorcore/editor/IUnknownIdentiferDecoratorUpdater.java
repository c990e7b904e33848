package com.adobe.flexide.editorcore.editor;

import org.eclipse.jface.text.reconciler.DirtyRegion;

/**
 * Updates an editor's decorations of unknown identifiers after an edit. Editors hand it out through
 * getAdapter.
 */
public interface IUnknownIdentiferDecoratorUpdater
{
    void updateDecorator(DirtyRegion dirtyRegion);
}
