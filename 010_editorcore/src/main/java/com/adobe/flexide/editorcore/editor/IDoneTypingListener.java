package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Told when the user of a Flex editor has stopped typing for a moment. A listener that decorates an
 * editor (annotations, markers) is connected to it and disconnected from it; the editor does not add
 * it as a done-typing listener by connecting it, the editor's owner does.
 */
public interface IDoneTypingListener
{
    void doneTyping(IFlexDocument document);

    /**
     * Attaches the listener to the editor it decorates. Listeners that decorate nothing keep this.
     */
    default void connect(AbstractFlexEditor editor)
    {
    }

    /**
     * Detaches the listener from the editor it was connected to, removing what it added there.
     */
    default void disconnect()
    {
    }

    /**
     * Stops a decoration that is computing (for example its job), leaving the editor as it is.
     */
    default void stopDecoration()
    {
    }
}
