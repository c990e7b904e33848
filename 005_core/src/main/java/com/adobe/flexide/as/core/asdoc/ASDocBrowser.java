/*
 * Shows ASDoc HTML in an SWT Browser and keeps a back/forward history of the inputs shown. Opening
 * an input, stepping back or forward, and clicking a link all set the current input and put its
 * HTML, rendered with the current resizable flag, into the browser. The navigation actions made by
 * the static factories must be connected to a browser. Connecting registers them as history
 * listeners, so they enable or disable themselves as the history moves, and their dispose
 * unregisters them. createContent must run before open, setFocus or dispose, because those use the
 * browser widget directly.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ASDocBrowser {

    /**
     * Toolbar action that steps back through the history; it is enabled only while the history
     * reports that a step back is possible.
     */
    public static class BackAction extends AbstractNavigationAction {

        private BackAction() {

            setId(BACK_ID);
            setText(Messages.getString("ASDocHoverControlCreator.Back")); //$NON-NLS-1$
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_BACK_DISABLED));
        }

        @Override
        public void run() {
            // The browser comes from connect, so run depends on connect having been called first.
            getASDocControl().back();
        }

        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            setEnabled(history.canNavigateBack());
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            setEnabled(history.canNavigateBack());
        }
    }

    public static enum BrowserMode {
        HOVER,
        VIEW
    }

    /**
     * Forward counterpart of BackAction, enabled only while the history can move forward.
     */
    public static class ForwardAction extends AbstractNavigationAction {

        private ForwardAction() {
            setId(FORWARD_ID);
            setText(Messages.getString("ASDocHoverControlCreator.Forward")); //$NON-NLS-1$
            ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
            setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD));
            setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_FORWARD_DISABLED));
        }

        @Override
        public void run() {
            getASDocControl().forward();
        }

        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            setEnabled(history.canNavigateForward());
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            setEnabled(history.canNavigateForward());
        }
    }

    /**
     * Opens the editor on the definition behind the current entry; history changes never alter its
     * enabled state.
     */
    public static class OpenDeclarationAction extends AbstractNavigationAction {

        private OpenDeclarationAction() {
            setId(OPEN_DECLARATION_ID);
            setText(Messages.getString("ASDocHoverControlCreator.OpenDeclaration")); //$NON-NLS-1$
            setImageDescriptor(FlexImageDatabase.getDescriptor("goto_input")); //$NON-NLS-1$
        }

        @Override
        public void run() {
            getASDocControl().openDeclaration();
        }

        @Override
        public void historyChanged(IHTMLInput newItem, ASDocHistory history) {
            //do nothing
        }

        @Override
        public void historyTraversed(ASDocHistory history) {
            //do nothing
        }
    }

    /**
     * Base for the toolbar actions: it holds the browser they drive and listens to that browser's
     * history, so connect and dispose must be called as a pair.
     */
    private static abstract class AbstractNavigationAction extends Action implements IASDocHistoryListener {

        private ASDocBrowser fASDocControl;

        public void connect(ASDocBrowser control) {
            fASDocControl = control;
            fASDocControl.addIASDocHistoryListener(this);
        }

        protected ASDocBrowser getASDocControl() {
            return fASDocControl;
        }

        /**
         * Needs a prior connect: it unregisters from the browser's history and drops the
         * reference.
         */
        public void dispose() {
            fASDocControl.removeIASDocHistoryListener(this);
            fASDocControl = null;
        }

        @Override
        public abstract void historyChanged(IHTMLInput newItem, ASDocHistory history);

        @Override
        public abstract void historyTraversed(ASDocHistory history);
    }

    /**
     * The link handler ignores this location, so loads of the blank page pass through instead of
     * being treated as clicked links.
     */
    private static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
    public static final String BACK_ID = "ASDocBrowser.BackAction"; //$NON-NLS-1$
    public static final String FORWARD_ID = "ASDocBrowser.ForwardAction"; //$NON-NLS-1$
    public static final String OPEN_DECLARATION_ID = "ASDocBrowser.OpenDeclarationAction"; //$NON-NLS-1$

    public static BackAction createBackAction() {
        return new BackAction();
    }

    public static ForwardAction createForwardAction() {
        return new ForwardAction();
    }

    public static OpenDeclarationAction createDeclarationAction() {
        return new OpenDeclarationAction();
    }

    /**
     * Inputs in the order they were shown; getCurrentInput is what openDeclaration acts on.
     */
    private ASDocHistory fHistory = new ASDocHistory();

    private Browser fBrowser;
    private IHTMLInput fContent;
    private IHTMLInputFactory fFactory;
    /**
     * Passed to every getHTML call, so the same input can render differently depending on this
     * flag.
     */
    private boolean fIsResizable = false;
    /**
     * Only HOVER lets ESC close the hosting shell.
     */
    private BrowserMode fMode;

    public ASDocBrowser() {
        fMode = BrowserMode.HOVER;
    }

    public ASDocBrowser(BrowserMode mode) {
        fMode = mode;
    }

    /**
     * Only the history is cleared; the current input and the text in the browser stay as they are.
     */
    public void clearHistory() {
        fHistory.clear();
    }

    public void setContentIsResizable(boolean canResize) {
        fIsResizable = canResize;
    }

    public void addIASDocHistoryListener(IASDocHistoryListener listener) {
        fHistory.addIASDocHistoryListener(listener);
    }

    public void removeIASDocHistoryListener(IASDocHistoryListener listener) {
        fHistory.removeIASDocHistoryListener(listener);
    }

    /**
     * Records the input as a new history entry and shows it. The browser widget must already
     * exist, so createContent has to run first.
     */
    public void open(IHTMLInput input) {
        fContent = input;
        fHistory.addEntry(fContent);

        fBrowser.setText(fContent.getHTML(fIsResizable));
    }

    /**
     * Re-renders the current input rather than reading text back from the widget, so something
     * must have been opened first.
     */
    public String getContent() {
        return fContent.getHTML(fIsResizable);
    }

    public int getLeadingImageWidth() {
        return fContent.getLeadingImageWidth();
    }

    /**
     * Does nothing if the widget is missing or disposed, or if the history returns null at its
     * end. Otherwise it shows the next input without adding a history entry.
     */
    public void forward() {
        if (fBrowser != null && !fBrowser.isDisposed())
        {
            IHTMLInput in = fHistory.forward();
            if (in != null) {
                fContent = in;
                fBrowser.setText(in.getHTML(fIsResizable));
            }
        }
    }

    public void back() {
        if (fBrowser != null && !fBrowser.isDisposed())
        {
            IHTMLInput in = fHistory.back();
            if (in != null) {
                fContent = in;
                fBrowser.setText(in.getHTML(fIsResizable));
            }
        }
    }

    /**
     * Acts on the history's current input rather than on fContent, and only when that input is an
     * ASDocInput. A missing comment, a link that resolves to null, or a definition with no
     * compiler project leaves nothing opened.
     */
    public void openDeclaration() {
        if (fBrowser != null && !fBrowser.isDisposed())
        {
            // In order to open declaration, we need an ASDocInput
            IHTMLInput input = fHistory.getCurrentInput();
            if (input instanceof ASDocInput) {
                ASDefinition def = null;
                // The comment, its link and the project lookup are read under the code-model lock.
                synchronized (CMFactory.getLockObject()) {
                    IDefinitionComment comment = ((ASDocInput)input).getComment();
                    if (comment != null) {
                        IDefinitionLink defLink = comment.getDefinitionLink();
                        if (defLink != null && defLink.resolveLink() != null) {
                            IDefinition definition = defLink.resolveLink();

                            ICompilerProject cmpProject = CMFactory.getManager().getCompilerProjectForDefinition(
                                                                            definition);

                            if (cmpProject != null) {
                                def = new ASDefinition(definition, cmpProject);
                            }
                        }
                    }
                }

                // The editor is opened after the synchronized block ends, so the code-model lock
                // is not held while it opens.
                if (def != null) {
                    def.openInEditor();
                }
            }

        }
    }

    /**
     * Used only by the link handler to turn a referenced comment into a new input, so it must be
     * set before the user clicks a link.
     */
    public void setIHTMLInputFactory(IHTMLInputFactory factory) {
        fFactory = factory;
    }

    public boolean hasContents() {
        if (fContent != null) {
            return true;
        }
        return false;
    }

    /**
     * True only when there is a current input and that input reports non-empty HTML.
     */
    public boolean hasHTMLContents() {
        if (hasContents()) {
            return fContent.hasContent();
        }
        return false;
    }

    /**
     * Builds the browser with JavaScript off and an empty popup menu in place of the default one.
     * It then adds the ESC handling and the link interception.
     */
    public void createContent(final Composite parent) {
        fBrowser = new Browser(parent, SWT.NONE);
        fBrowser.setJavascriptEnabled(false);
        Menu popup = new Menu(parent);
        fBrowser.setMenu(popup);
        fBrowser.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // In HOVER mode ESC disposes the whole parent shell, which also disposes the
                // browser; VIEW mode ignores the key.
                if (fMode == BrowserMode.HOVER && e.character == SWT.ESC)
                {
                    Shell shell = parent.getShell();
                    shell.dispose();
                }
            }
        });

        fBrowser.addLocationListener(new LocationListener() {

            @Override
            public void changing(LocationEvent event) {

                // Only clicks made while an ASDocInput is shown are intercepted, and only for a
                // non-empty location other than about:blank; any other navigation proceeds
                // normally.
                if (fContent instanceof ASDocInput && event.location != null && event.location.length() > 0 &&
                    event.location.compareTo(ABOUT_BLANK) != 0)
                {

                    synchronized (CMFactory.getLockObject()) {
                        // Assumes the shown ASDocInput carries a comment, because
                        // getReferencedComment is called on it directly.
                        IDefinitionComment comment = ((ASDocInput)fContent).getComment();

                        // Retrieve referenced comment
                        comment = comment.getReferencedComment(event.location);

                        // A location that matches no comment leaves the page unchanged, but
                        // navigation is still cancelled.
                        if (comment != null) {
                            IHTMLInput built = fFactory.build(comment);
                            // A built input with empty HTML is skipped, so the current page and
                            // history stay as they were.
                            if (built.hasContent())
                            {
                                fContent = built;
                                fHistory.addEntry(fContent);
                                fBrowser.setText(fContent.getHTML(fIsResizable));
                            }
                        }
                        // don't re-direct
                        event.doit = false;
                    }
                }
            }

            @Override
            public void changed(LocationEvent event) {
            }
        });
    }

    public boolean isResizable() {
        return fIsResizable;
    }

    /**
     * Clears the history and disposes the widget; connected actions stay registered until their
     * own dispose runs.
     */
    public void dispose() {
        fHistory.clear();
        fBrowser.dispose();
    }

    public void setFocus() {
        fBrowser.setFocus();
    }

    public Browser getBrowser() {
        return fBrowser;
    }

}
