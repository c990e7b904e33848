package com.adobe.flexide.editorcore.inserters;

import com.adobe.flexide.editorcore.processor.IContextBasedItem;

/**
 * Inserts text automatically when one of its trigger characters is typed.
 */
public interface IAutoInserter extends IContextBasedItem
{
}
