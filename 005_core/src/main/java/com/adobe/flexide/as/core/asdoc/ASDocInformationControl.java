/*
 * Adapts ASDocBrowser to the Eclipse information-control framework for ASDoc hovers and assist
 * popups, inside AbstractFlexBrowserControl. Each constructor sets the resizable flag, then init
 * installs a default input factory, creates the control and builds its text layout. Content
 * arrives through setInput, which resets the browser history; setInformation is ignored. When
 * given an ASDocToolBarManager, the control connects it to the browser so the toolbar can drive
 * navigation.
 */
package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.editors.derived.informationviewer.AbstractFlexBrowserControl;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.StringReader;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ASDocInformationControl extends AbstractFlexBrowserControl {

    private IInformationControlCreator fCreator;
    /**
     * Made with the default constructor, so it runs in HOVER mode and ESC closes the shell.
     */
    private ASDocBrowser fBrowser = new ASDocBrowser();

    public ASDocInformationControl(Shell parentShell, boolean isResizable) {
        super(parentShell, ""); //$NON-NLS-1$
        // Set before init, so the flag is already in place when the control and its content are
        // created.
        fBrowser.setContentIsResizable(isResizable);
        init();
    }

    public ASDocInformationControl(Shell parentShell, ToolBarManager toolBarManager) {
        super(parentShell, toolBarManager);
        // The toolbar variant always renders resizable content.
        fBrowser.setContentIsResizable(true);
        init();
        // Only toolbar managers of this type are connected; any other manager gets no link to the
        // browser.
        if (toolBarManager instanceof ASDocHoverControlCreator.ASDocToolBarManager)
        {
            ((ASDocHoverControlCreator.ASDocToolBarManager)toolBarManager).connect(fBrowser);
        }
    }

    public void addIASDocHistoryListener(IASDocHistoryListener listener) {
        fBrowser.addIASDocHistoryListener(listener);
    }

    public void removeIASDocHistoryListener(IASDocHistoryListener listener) {
        fBrowser.removeIASDocHistoryListener(listener);
    }

    private void init() {
        setFont("com.adobe.flexide.as.core.asdoc_font"); //$NON-NLS-1$
        // The default factory builds a plain ASDocInput with no title or image, returns null for a
        // document offset and ignores setBuildFullHTML. Callers can replace it with
        // setIHTMLInputFactory.
        fBrowser.setIHTMLInputFactory(new IHTMLInputFactory() {

			@Override
			public IHTMLInput build(IDefinitionComment comment) {
				return new ASDocInput(comment);
			}

			@Override
			public IHTMLInput build(IFlexDocument document, int offset) {
				return null;
			}

            @Override
            public void setBuildFullHTML(boolean buildFull) {
            }
        });
        create();
        createTextLayout();
    }

    public void forward() {
        fBrowser.forward();
    }

    public void back() {
        fBrowser.back();
    }

    @Override
    protected void createContent(Composite parent) {
        fBrowser.createContent(parent);
    }

    @Override
    public boolean hasContents() {
        return fBrowser.hasContents();
    }

    @Override
    public void setInformation(final String information) {
        //not implemented in favour of setInput
    }

    @Override
    public IInformationControlCreator getInformationPresenterControlCreator() {

        // The order of choice is an explicitly set creator, then an assist control with the same
        // resizable flag when a toolbar exists, then a new hover creator.
        if (fCreator != null) {
            return fCreator;
        }
        if (getToolBarManager() != null) {
            return ASDocControlCreator.createAssistControl(fBrowser.isResizable());
        }
        return new ASDocHoverControlCreator();
    }

    public void setIInformationControlCreator(IInformationControlCreator creator) {
        fCreator = creator;
    }

    public void setIHTMLInputFactory(IHTMLInputFactory factory) {
        fBrowser.setIHTMLInputFactory(factory);
    }

    @Override
    public void dispose() {
        // The browser is disposed before the base class tears down its text layout and the
        // control.
        fBrowser.dispose();
        super.disposeTextLayout();
        super.dispose();
    }

    @Override
    public void setInput(Object input) {
        // The history is cleared on every call, so back and forward only cover links followed from
        // this input. A non-IHTMLInput clears the history but leaves the old page shown.
        fBrowser.clearHistory();
        if (input instanceof IHTMLInput) {
            fBrowser.open((IHTMLInput)input);
        }
    }

    @Override
    public boolean isResizable() {
        return fBrowser.isResizable();
    }

    @Override
    protected Browser getBrowser() {
        return fBrowser.getBrowser();
    }

    @Override
    protected StringReader getContentReader() {
        // The browser content followed by a trailing line break
        return new StringReader("" + fBrowser.getContent() + "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected int getLeadingImageInInputSize() {
        // For example, a 16-pixel icon stored as 32 by the factory gives 52; with no width set,
        // the -1 default gives 19.
        return fBrowser.getLeadingImageWidth() + 20;
    }

}
