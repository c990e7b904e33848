/*
 * Wraps another find/replace target for a Flex document and passes every call on to it. The base
 * find, select and replace methods forward unconditionally. Each extension method forwards only if
 * the wrapped target implements that extension, and otherwise returns null, false or 0 or does
 * nothing. Replace-all mode is the one addition: it removes the document's partitioners while the
 * mode is on and puts them back when it is turned off.
 */
package com.adobe.flexide.editorcore.editor;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;

public class FlexFindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension,
        IFindReplaceTargetExtension2, IFindReplaceTargetExtension3 {

    /**
     * All calls are forwarded to this target; it is never replaced after construction.
     */
    private IFindReplaceTarget fTarget;
    /**
     * Holds the partitioners removed when replace-all mode starts; it stays null until the first
     * replace-all and is what gets re-added when the mode ends.
     */
    private Map fRememberedPartitioners;
    /**
     * Its partitioners are removed and restored around replace-all.
     */
    private IDocument fDocument;

    public FlexFindReplaceTarget(IFindReplaceTarget target, IDocument document) {
        fTarget = target;
        fDocument = document;
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTarget#canPerformFind()
     */
    public boolean canPerformFind() {
        // The base IFindReplaceTarget methods pass straight through with no checks.
        return fTarget.canPerformFind();
    }

    /*
     * @see
     * org.eclipse.jface.text.IFindReplaceTarget#findAndSelect(int, java.lang.String, boolean,
     * boolean, boolean)
     */
    public int findAndSelect(int widgetOffset,
                             String findString,
                             boolean searchForward,
                             boolean caseSensitive,
                             boolean wholeWord) {
        return fTarget.findAndSelect(widgetOffset,
                                     findString,
                                     searchForward,
                                     caseSensitive,
                                     wholeWord);
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTarget#getSelection()
     */
    public Point getSelection() {
        return fTarget.getSelection();
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTarget#getSelectionText()
     */
    public String getSelectionText() {
        return fTarget.getSelectionText();
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTarget#isEditable()
     */
    public boolean isEditable() {
        return fTarget.isEditable();
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTarget#replaceSelection(java.lang.String)
     */
    public void replaceSelection(String text) {
        fTarget.replaceSelection(text);
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#beginSession()
     */
    public void beginSession() {
        // Session, scope, selection and color calls forward only when the wrapped target supports
        // IFindReplaceTargetExtension; otherwise they do nothing.
        if (fTarget instanceof IFindReplaceTargetExtension)
            ((IFindReplaceTargetExtension) fTarget).beginSession();
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#endSession()
     */
    public void endSession() {
        if (fTarget instanceof IFindReplaceTargetExtension)
            ((IFindReplaceTargetExtension) fTarget).endSession();
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#getScope()
     */
    public IRegion getScope() {
        // Gives no scope when the wrapped target lacks the extension.
        if (fTarget instanceof IFindReplaceTargetExtension)
            return ((IFindReplaceTargetExtension) fTarget).getScope();
        return null;
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setScope(org.eclipse.jface.text.IRegion)
     */
    public void setScope(IRegion scope) {
        if (fTarget instanceof IFindReplaceTargetExtension)
            ((IFindReplaceTargetExtension) fTarget).setScope(scope);
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#getLineSelection()
     */
    public Point getLineSelection() {
        // Gives no line selection when the wrapped target lacks the extension.
        if (fTarget instanceof IFindReplaceTargetExtension)
            return ((IFindReplaceTargetExtension) fTarget).getLineSelection();
        return null;
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setSelection(int, int)
     */
    public void setSelection(int offset, int length) {
        if (fTarget instanceof IFindReplaceTargetExtension)
            ((IFindReplaceTargetExtension) fTarget).setSelection(offset, length);
    }

    /*
     * @see
     * org.eclipse.jface.text.IFindReplaceTargetExtension#setScopeHighlightColor(org.eclipse.swt.
     * graphics.Color)
     */
    public void setScopeHighlightColor(Color color) {
        if (fTarget instanceof IFindReplaceTargetExtension)
            ((IFindReplaceTargetExtension) fTarget).setScopeHighlightColor(color);
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setReplaceAllMode(boolean)
     */
    public void setReplaceAllMode(boolean replaceAll) {
        if (fTarget instanceof IFindReplaceTargetExtension) {
            if (replaceAll) {
                // With the partitioners removed, the many edits of a replace-all do not update
                // partitioning one by one. Both removal and restore happen before the call is
                // forwarded to the wrapped target. Restore runs only if partitioners were removed
                // earlier, and nothing happens at all when the target lacks the extension.
                fRememberedPartitioners = TextUtilities.removeDocumentPartitioners(fDocument);
            } else if (fRememberedPartitioners != null) {
                TextUtilities.addDocumentPartitioners(fDocument, fRememberedPartitioners);
            }
            ((IFindReplaceTargetExtension) fTarget).setReplaceAllMode(replaceAll);
        }
    }

    /*
     * @see org.eclipse.ui.texteditor.IFindReplaceTargetExtension2#validateTargetState()
     */
    public boolean validateTargetState() {
        if (fTarget instanceof IFindReplaceTargetExtension2)
            return ((IFindReplaceTargetExtension2) fTarget).validateTargetState();
        // Reports false when the wrapped target cannot validate its state.
        return false;
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension3#findAndSelect(int,
     * java.lang.String, boolean, boolean, boolean, boolean)
     */
    public int findAndSelect(int offset,
                             String findString,
                             boolean searchForward,
                             boolean caseSensitive,
                             boolean wholeWord,
                             boolean regExSearch) {
        if (fTarget instanceof IFindReplaceTargetExtension3)
            return ((IFindReplaceTargetExtension3) fTarget).findAndSelect(offset,
                                                                          findString,
                                                                          searchForward,
                                                                          caseSensitive,
                                                                          wholeWord,
                                                                          regExSearch);
        // Falls back to 0 when the wrapped target cannot do extended searches, instead of calling
        // the five-argument findAndSelect.
        return 0;
    }

    /*
     * @see org.eclipse.jface.text.IFindReplaceTargetExtension3#replaceSelection(java.lang.String,
     * boolean)
     */
    public void replaceSelection(String text, boolean regExReplace) {
        // When the wrapped target lacks IFindReplaceTargetExtension3, no replacement is made.
        if (fTarget instanceof IFindReplaceTargetExtension3)
            ((IFindReplaceTargetExtension3) fTarget).replaceSelection(text, regExReplace);
    }

}
