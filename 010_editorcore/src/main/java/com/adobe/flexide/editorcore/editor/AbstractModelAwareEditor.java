package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.designmodel.IDesignModel;

import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * A Flex editor whose document has a design model, and whose selection can be driven from it.
 */
public abstract class AbstractModelAwareEditor extends AbstractFlexEditor
{
    public abstract IDesignModel getDesignModel() throws Exception;

    protected abstract void fireSelectionChanged(SelectionChangedEvent event);
}
