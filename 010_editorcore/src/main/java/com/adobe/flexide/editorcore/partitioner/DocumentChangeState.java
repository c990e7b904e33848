package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;

/**
 * What an edit does to a document, taken before the document changes: the text it removes and the
 * text it inserts, and the document's length before and after.
 */
public class DocumentChangeState
{
    private final String fRemoved;
    private final String fInserted;
    private final int fPreLength;

    /**
     * @param event the event of the edit, before it is applied
     */
    public DocumentChangeState(DocumentEvent event) throws BadLocationException
    {
        fRemoved = event.getDocument().get(event.getOffset(), event.getLength());
        fInserted = event.getText() == null ? "" : event.getText(); //$NON-NLS-1$
        fPreLength = event.getDocument().getLength();
    }

    /**
     * @return true if the edit removes text and inserts none.
     */
    public boolean isDelete()
    {
        return fRemoved.length() > 0 && fInserted.length() == 0;
    }

    /**
     * @return true if the edit removes text and inserts other text in its place.
     */
    public boolean isReplace()
    {
        return fRemoved.length() > 0 && fInserted.length() > 0;
    }

    /**
     * @return the text a delete removes, else the text the edit inserts.
     */
    public CharSequence getChangedContent()
    {
        return isDelete() ? fRemoved : fInserted;
    }

    /**
     * @return the length of the changed content of the event.
     */
    public int getChangedLength(DocumentEvent event)
    {
        return isDelete() ? event.getLength() : (event.getText() == null ? 0 : event.getText().length());
    }

    /**
     * @return the text the edit inserts.
     */
    public CharSequence getNewContent()
    {
        return fInserted;
    }

    public int getPreLength()
    {
        return fPreLength;
    }

    public int getPostLength()
    {
        return fPreLength - fRemoved.length() + fInserted.length();
    }
}
