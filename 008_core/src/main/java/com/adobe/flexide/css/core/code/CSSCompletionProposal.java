/*
 * A content-assist proposal for CSS that, when accepted, deletes the word typed since the proposal
 * was offered, optionally inserts a missing @namespace declaration, and then lets the base
 * proposal write its replacement. The namespace values are set by setMissingNamespace, which must
 * run before apply for addNamespace to insert anything. setDefinition looks up the ASDoc comment
 * that getAdditionalProposalInfo wraps for the hover, which is shown by the control from
 * getInformationControlCreator. validate keeps the proposal open while the text typed since the
 * replacement offset, minus leading blanks, still matches.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IDocumentableDefinition;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.css.core.CSSHintType;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CSSCompletionProposal
    extends FlexCompletionProposal
    implements ICompletionProposalExtension2, ICompletionProposalExtension5 {

    private String fAddPrefix;

    private String fAddUri;

    private int fNamespaceOffset;

    private String fLeadingWhitespace;

    /**
     * Stays null until setDefinition receives a documentable definition; a new ASDocInput is built
     * from it on each hover request.
     */
    private IDefinitionComment fCommentRef;

    private CSSHintType fType;

    public CSSCompletionProposal(int offset, String replacementString, int replacementOffset, int replacementLength,
                                 int cursorPosition, Image image, String displayString,
                                 IContextInformation contextInformation, String additionalProposalInfo,
                                 CSSHintType type) {
        super(offset, replacementString, replacementOffset, replacementLength, cursorPosition, image, displayString,
              contextInformation, additionalProposalInfo);
        this.fType = type;
    }

    /**
     * A definition that is not an IDocumentableDefinition leaves any earlier comment in place.
     */
    public void setDefinition(IProject project, IDefinition definition) {
        if (definition instanceof IDocumentableDefinition) {
            IDocumentableDefinition docDef = (IDocumentableDefinition) definition;
            this.fCommentRef = ASDocUtils.getCommentForDefinition(project.getCompilerProject(), docDef);
        }
    }

    /**
     * Deletes the last space-separated word typed between fInitialOffset and the caret, because
     * that word is replaced along with the proposal. Example: offered at 10, caret at 15, typed
     * text "a bcd" gives spaceIndex 2, so 3 characters from 12 are deleted and fReplacementOffset
     * moves forward by 2.
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        try {
            IDocument doc = viewer.getDocument();
            if (doc != null) {
                String afterInitialOffset = "";
                if (offset > this.fInitialOffset) {
                    afterInitialOffset = doc.get(this.fInitialOffset, offset - this.fInitialOffset);
                }

                // lastIndexOf gives -1 when there is no space, or when the text is empty, so
                // spaceIndex is 0 and the whole typed text counts as the word.
                int spaceIndex = afterInitialOffset.lastIndexOf(' ') + 1;
                // Typed text made only of whitespace is left in place.
                if (this.fInitialOffset < offset && afterInitialOffset.trim().length() > 0) {
                    doc.replace(this.fInitialOffset + spaceIndex, afterInitialOffset.length() - spaceIndex, "");
                }

                Point selection = viewer.getSelectedRange();
                // A non-empty selection in the viewer sets the replacement length, so the selected
                // text is the text that gets replaced.
                if (selection.y != 0) {
                    this.fReplacementLength = selection.y;
                }
                this.fReplacementOffset += spaceIndex;

                // addNamespace shifts fReplacementOffset by the length it inserts, so it must run
                // before super.apply writes at that offset.
                addNamespace(doc);

                super.apply(doc);
            }
        } catch (BadLocationException e) {}
    }

    protected void addNamespace(IDocument doc) {
        if (this.fAddPrefix != null) {
            try {
                StringBuilder toInsert = new StringBuilder(this.fLeadingWhitespace);
                toInsert.append("@namespace ");
                // An empty prefix declares the default namespace, with no prefix token.
                if (this.fAddPrefix.length() > 0) {
                    toInsert.append(this.fAddPrefix);
                    toInsert.append(' ');
                }
                toInsert.append('\"');
                toInsert.append(this.fAddUri);
                toInsert.append("\";");
                toInsert.append(getLineDelimiterAtOffset(doc, this.fNamespaceOffset));

                doc.replace(this.fNamespaceOffset, 0, toInsert.toString());

                int adjust = toInsert.length();
                addToInitialOffset(adjust);
                this.fReplacementOffset += adjust;
            } catch (BadLocationException e) {
                // On failure the error is logged and no offsets are changed.
                GlobalLog.log(null, e);
            }
        }
    }

    /**
     * Returns null when the asdocInHints preference is off or the comment gives no content.
     */
    public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
        if (!ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHints")) {
            return null;
        }
        // The input is built while holding the code model's shared lock object, so reading the
        // comment is serialized with other holders of that lock.
        synchronized (CMFactory.getLockObject()) {
            ASDocInput input = new ASDocInput(this.fCommentRef);
            if (input.hasContent()) {
                return input;
            }
            return null;
        }
    }

    public IInformationControlCreator getInformationControlCreator() {
        return ASDocControlCreator.createAssistControl(false);
    }

    /**
     * Falls back in order: the delimiter of the line holding offset, the document's default
     * delimiter, then the system line separator. The last line of a document has no delimiter, so
     * the fallbacks apply there.
     */
    protected String getLineDelimiterAtOffset(IDocument document, int offset) {
        String delim = null;
        try {
            int line = document.getLineOfOffset(offset);
            delim = document.getLineDelimiter(line);
        } catch (BadLocationException e) {}
        if ((delim == null) && ((document instanceof IDocumentExtension4))) {
            delim = ((IDocumentExtension4) document).getDefaultLineDelimiter();
        }
        if (delim == null) {
            delim = System.getProperty("line.separator");
        }
        return delim;
    }

    /**
     * Arms addNamespace for the next apply; a null prefix leaves it disabled.
     */
    public void setMissingNamespace(int namespaceOffset, String leadingWhitespace, String prefix, String uri) {
        this.fNamespaceOffset = namespaceOffset;
        this.fLeadingWhitespace = leadingWhitespace;
        this.fAddPrefix = prefix;
        this.fAddUri = uri;
    }

    /**
     * Passes the text from fReplacementOffset to the caret, with leading spaces and tabs dropped,
     * to the base validate(String). Returns false when that range is invalid, such as a caret
     * before the replacement offset.
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        try {
            String typed = document.get(this.fReplacementOffset, offset - this.fReplacementOffset);
            typed = typed.replaceFirst("^[ \t]+", "");
            return validate(typed);

        } catch (BadLocationException e) {}
        return false;
    }
}
