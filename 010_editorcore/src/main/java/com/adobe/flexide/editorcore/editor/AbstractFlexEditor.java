package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The base of the Flex text editors: the document as an IFlexDocument, selection helpers, and the
 * done-typing listeners, told once the document has not changed for DONE_TYPING_DELAY milliseconds.
 */
public abstract class AbstractFlexEditor extends TextEditor implements IFlexEditor
{
    public static final int DONE_TYPING_DELAY = 500;

    protected IAnnotationAccess fAnnotationAccess;

    protected IOverviewRuler fOverviewRuler;

    private final List<IDoneTypingListener> fDoneTypingListeners = new ArrayList<IDoneTypingListener>();

    private IDocument fListenedDocument;

    private final Runnable fDoneTyping = new Runnable()
    {
        public void run()
        {
            IFlexDocument document = getCurrentActiveDocument();
            if (document != null)
            {
                for (IDoneTypingListener listener : new ArrayList<IDoneTypingListener>(fDoneTypingListeners))
                {
                    listener.doneTyping(document);
                }
            }
        }
    };

    private final IDocumentListener fTypingListener = new IDocumentListener()
    {
        public void documentAboutToBeChanged(DocumentEvent event)
        {
        }

        public void documentChanged(DocumentEvent event)
        {
            Display display = Display.getCurrent();
            if (display != null)
            {
                display.timerExec(DONE_TYPING_DELAY, fDoneTyping);
            }
        }
    };

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException
    {
        super.doSetInput(input);
        listenTo(getDocumentProvider() == null ? null : getDocumentProvider().getDocument(input));
    }

    @Override
    public void dispose()
    {
        listenTo(null);
        super.dispose();
    }

    private void listenTo(IDocument document)
    {
        if (fListenedDocument != null)
        {
            fListenedDocument.removeDocumentListener(fTypingListener);
        }
        fListenedDocument = document;
        if (document != null)
        {
            document.addDocumentListener(fTypingListener);
        }
    }

    public void addDoneTypingListener(IDoneTypingListener listener)
    {
        fDoneTypingListeners.add(listener);
    }

    public void removeDoneTypingListener(IDoneTypingListener listener)
    {
        fDoneTypingListeners.remove(listener);
    }

    public IFlexDocument getCurrentActiveDocument()
    {
        IDocument document = getDocumentProvider() == null ? null : getDocumentProvider().getDocument(getEditorInput());
        return document instanceof IFlexDocument ? (IFlexDocument) document : null;
    }

    public int getInsertionPointOffset()
    {
        return getSelectedRange().x;
    }

    public Point getSelectedRange()
    {
        return getSourceViewer().getSelectedRange();
    }

    public void selectAndRevealInCodeView(int offset, int length, boolean forceRefresh)
    {
        if (forceRefresh)
        {
            refreshSourceViewer();
        }
        selectAndReveal(offset, length);
    }

    public void selectAndRevealInCodeView(int offset, int length)
    {
        selectAndRevealInCodeView(offset, length, false);
    }

    public void refreshSourceViewer()
    {
        getSourceViewer().invalidateTextPresentation();
    }

    /**
     * @return true if the document may be changed (asking the user to make a read-only file writable).
     */
    public boolean enableEditing()
    {
        return validateEditorInputState();
    }

    public ISourceViewer getViewer()
    {
        return getSourceViewer();
    }

    public ISourceViewer getISourceViewer()
    {
        return getSourceViewer();
    }

    public StyledText getStyledText()
    {
        return getSourceViewer().getTextWidget();
    }

    /**
     * Told by the outline updaters when the selection of this editor has changed (the caret moved or
     * text was selected), so that the editor can follow it; for example the ActionScript editor marks
     * the occurrences of the name at the caret. The base editor has nothing that follows the
     * selection.
     */
    public void handleSelectionChangedEvent(SelectionChangedEvent event)
    {
    }
}
