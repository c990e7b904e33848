package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Told when the user of a Flex editor has stopped typing for a moment.
 */
public interface IDoneTypingListener
{
    void doneTyping(IFlexDocument document);
}
