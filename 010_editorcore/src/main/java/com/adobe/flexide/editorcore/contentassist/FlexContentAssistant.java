package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionListenerExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * The content assistant of the Flex editors. Around the processors set for the content types it
 * <ul>
 * <li>gives each processor the state of the request (FlexProposalState): asked for by the user, started
 * by a typed character, asked again while the proposals are shown, or computed again because a requery
 * character (IFlexContentAssistProcessorExtension) was typed while they were shown;</li>
 * <li>cycles the proposal kinds: asking again (Ctrl+Space) while the proposals are shown moves a cycling
 * processor (ICyclingCompletionProcessor) to the next cycle of its provider, after the last one back to
 * the first, unless the processor disallowed cycling for the proposals shown; the status line of the
 * proposals names the cycle shown and the next one;</li>
 * <li>connects the proposals to the content assist delegate of its viewer, which tells the
 * post-process listeners once a proposal is inserted;</li>
 * <li>does not insert a single proposal on its own when the proposal says it is not auto-insertable.</li>
 * </ul>
 */
public class FlexContentAssistant extends ContentAssistant
{
    private ITextViewer fViewer;

    private FlexContentAssistDelegate fDelegate;

    private final List<IFlexContentAssistantPostProcessListener> fPostProcessListeners = new ArrayList<IFlexContentAssistantPostProcessListener>();

    /**
     * The cycle iterator of each cycling processor in the current session.
     */
    private final Map<IContentAssistProcessor, ProposalCycleIterator> fIterators = new HashMap<IContentAssistProcessor, ProposalCycleIterator>();

    /**
     * The state last given to each processor.
     */
    private final Map<IContentAssistProcessor, FlexProposalState> fLastStates = new HashMap<IContentAssistProcessor, FlexProposalState>();

    private boolean fAutoInsert = false;

    /** showPossibleCompletions was called with no proposals shown */
    private boolean fExplicitRequest;

    /** a requery character was typed while the proposals were shown */
    private boolean fImplicitRequery;

    /** the proposals shown are computed again as the user types */
    private boolean fTypingRestart;

    /** whether the request that opened the proposals was the user's */
    private boolean fSessionExplicit;

    private KeySequence fTrigger;

    private final IDocumentListener fDocumentListener = new IDocumentListener()
    {
        public void documentAboutToBeChanged(DocumentEvent event)
        {
        }

        public void documentChanged(DocumentEvent event)
        {
            checkImplicitRequery(event);
        }
    };

    private final ITextInputListener fInputListener = new ITextInputListener()
    {
        public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput)
        {
            if (oldInput != null)
            {
                oldInput.removeDocumentListener(fDocumentListener);
            }
        }

        public void inputDocumentChanged(IDocument oldInput, IDocument newInput)
        {
            if (newInput != null)
            {
                newInput.addDocumentListener(fDocumentListener);
            }
        }
    };

    public FlexContentAssistant()
    {
        super();
        setRepeatedInvocationMode(true);
        addCompletionListener(new SessionListener());
    }

    /**
     * Sets the processor of the content type; the assistant computes its proposals through it as the
     * class comment says.
     */
    @Override
    public void setContentAssistProcessor(IContentAssistProcessor processor, String contentType)
    {
        super.setContentAssistProcessor(processor == null ? null : new ProcessorProxy(processor), contentType);
    }

    /**
     * @return the processor set for the content type, or null
     */
    @Override
    public IContentAssistProcessor getContentAssistProcessor(String contentType)
    {
        IContentAssistProcessor processor = super.getContentAssistProcessor(contentType);
        return processor instanceof ProcessorProxy ? ((ProcessorProxy) processor).fProcessor : processor;
    }

    @Override
    public void enableAutoInsert(boolean enabled)
    {
        fAutoInsert = enabled;
        super.enableAutoInsert(enabled);
    }

    /**
     * Adds a listener told after a proposal of this assistant was inserted.
     */
    public void addPostProcessListener(IFlexContentAssistantPostProcessListener listener)
    {
        fPostProcessListeners.add(listener);
        if (fDelegate != null)
        {
            fDelegate.addPostProcessListener(listener);
        }
    }

    public void removePostProcessListener(IFlexContentAssistantPostProcessListener listener)
    {
        fPostProcessListeners.remove(listener);
        if (fDelegate != null)
        {
            fDelegate.removePostProcessListener(listener);
        }
    }

    /**
     * @return the delegate the proposals are connected to, or null before the assistant is installed
     */
    public FlexContentAssistDelegate getDelegate()
    {
        return fDelegate;
    }

    @Override
    public void install(ITextViewer textViewer)
    {
        super.install(textViewer);
        fViewer = textViewer;
        fDelegate = new FlexContentAssistDelegate(textViewer);
        for (IFlexContentAssistantPostProcessListener listener : fPostProcessListeners)
        {
            fDelegate.addPostProcessListener(listener);
        }
        textViewer.addTextInputListener(fInputListener);
        if (textViewer.getDocument() != null)
        {
            textViewer.getDocument().addDocumentListener(fDocumentListener);
        }
        fTrigger = findTrigger();
        setRepeatedInvocationTrigger(fTrigger);
    }

    @Override
    public void uninstall()
    {
        if (fViewer != null)
        {
            fViewer.removeTextInputListener(fInputListener);
            if (fViewer.getDocument() != null)
            {
                fViewer.getDocument().removeDocumentListener(fDocumentListener);
            }
            fViewer = null;
        }
        fIterators.clear();
        fLastStates.clear();
        super.uninstall();
    }

    /**
     * Shows the proposals at the caret as the user asked for them; while they are shown, asks again,
     * which shows the next proposal cycle.
     */
    @Override
    public String showPossibleCompletions()
    {
        fExplicitRequest = !isProposalPopupActive();
        try
        {
            return super.showPossibleCompletions();
        }
        finally
        {
            fExplicitRequest = false;
        }
    }

    /**
     * @return the key sequence of the content assist command, Ctrl+Space if there is no workbench
     */
    private static KeySequence findTrigger()
    {
        try
        {
            if (PlatformUI.isWorkbenchRunning())
            {
                IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
                if (bindings != null)
                {
                    TriggerSequence sequence = bindings
                            .getBestActiveBindingFor(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
                    if (sequence instanceof KeySequence)
                    {
                        return (KeySequence) sequence;
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            EditorCore.log("Could not read the content assist key binding", e); //$NON-NLS-1$
        }
        return KeySequence.getInstance(KeyStroke.getInstance(SWT.MOD1, ' '));
    }

    /**
     * A requery character typed while the proposals are shown computes them again once the typing is
     * done.
     */
    private void checkImplicitRequery(DocumentEvent event)
    {
        if (fViewer == null || event.getText() == null || event.getText().length() != 1 || !isProposalPopupActive())
        {
            return;
        }
        char typed = event.getText().charAt(0);
        final int offset = event.getOffset() + 1;
        IContentAssistProcessor processor = null;
        try
        {
            String type = TextUtilities.getContentType(event.getDocument(), getDocumentPartitioning(), offset, true);
            processor = getContentAssistProcessor(type);
        }
        catch (BadLocationException e)
        {
            return;
        }
        if (!(processor instanceof IFlexContentAssistProcessorExtension))
        {
            return;
        }
        char[] chars = ((IFlexContentAssistProcessorExtension) processor).getImplicitCompletionProposalRequeryChars();
        boolean requery = false;
        for (int i = 0; chars != null && i < chars.length; i++)
        {
            requery |= chars[i] == typed;
        }
        Display display = Display.getCurrent();
        if (requery && display != null)
        {
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    if (fViewer != null && fViewer.getTextWidget() != null && !fViewer.getTextWidget().isDisposed()
                            && fViewer.getSelectedRange().x == offset)
                    {
                        fImplicitRequery = true;
                        try
                        {
                            FlexContentAssistant.super.showPossibleCompletions();
                        }
                        finally
                        {
                            fImplicitRequery = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * @return the state of the request being computed for the processor
     */
    private FlexProposalState createState(IContentAssistProcessor processor, ITextViewer viewer, int offset)
    {
        boolean popupActive = isProposalPopupActive();
        boolean explicit = false;
        boolean explicitRequery = false;
        boolean implicitRequery = false;
        boolean windowOpen = popupActive;
        boolean triggerChar = false;
        boolean freshSession = false;
        if (fImplicitRequery)
        {
            implicitRequery = true;
            windowOpen = true;
            triggerChar = true;
        }
        else if (fTypingRestart)
        {
            explicit = fSessionExplicit;
            windowOpen = true;
        }
        else if (popupActive)
        {
            // asked again: as explicit as the request that opened the proposals
            explicit = fSessionExplicit;
            explicitRequery = true;
        }
        else
        {
            explicit = fExplicitRequest;
            triggerChar = !explicit;
            fSessionExplicit = explicit;
            freshSession = true;
        }
        fTypingRestart = false;

        char typed = '\0';
        if (triggerChar && offset > 0 && viewer.getDocument() != null)
        {
            try
            {
                typed = viewer.getDocument().getChar(offset - 1);
            }
            catch (BadLocationException e)
            {
                // no character before the offset
            }
        }

        ProposalCycleIterator iterator = null;
        if (processor instanceof ICyclingCompletionProcessor)
        {
            IProposalCycleProvider provider = ((ICyclingCompletionProcessor) processor).getCycleProvider();
            if (provider != null)
            {
                iterator = freshSession ? null : fIterators.get(processor);
                if (iterator == null)
                {
                    iterator = provider.getIterator();
                    fIterators.put(processor, iterator);
                }
                else if (explicitRequery)
                {
                    FlexProposalState last = fLastStates.get(processor);
                    if (last == null || last.isCyclingAllowed())
                    {
                        iterator.next();
                    }
                }
            }
        }
        return new FlexProposalState(explicit, explicitRequery, implicitRequery, windowOpen, triggerChar, typed,
                iterator);
    }

    /**
     * Names the cycle shown and the next one in the status line of the proposals, when the processor
     * cycles and has more than one cycle.
     */
    private void updateStatus(IContentAssistProcessor processor, FlexProposalState state)
    {
        String message = null;
        if (processor instanceof ICyclingCompletionProcessor && state.isCyclingAllowed()
                && state.getCycleIterator() != null)
        {
            IProposalCycleProvider provider = ((ICyclingCompletionProcessor) processor).getCycleProvider();
            List<? extends ProposalCycle> cycles = provider.getCycles();
            ProposalCycle current = state.getCycleIterator().getCurrent();
            int index = cycles.indexOf(current);
            if (cycles.size() > 1 && index >= 0)
            {
                ProposalCycle next = cycles.get((index + 1) % cycles.size());
                String shown = current.getDescription() != null ? current.getDescription() : current.getName();
                message = MessageFormat.format(Messages.getString("FlexContentAssistant.NextCycle"), shown, //$NON-NLS-1$
                        fTrigger == null ? "" : fTrigger.format(), next.getName()); //$NON-NLS-1$
            }
        }
        setStatusLineVisible(message != null);
        if (message != null)
        {
            setStatusMessage(message);
        }
    }

    /**
     * Puts the state in the processor, computes its proposals, and connects them.
     */
    private ICompletionProposal[] computeProposals(IContentAssistProcessor processor, ITextViewer viewer, int offset)
    {
        FlexProposalState state = createState(processor, viewer, offset);
        if (processor instanceof ICyclingCompletionProcessor)
        {
            ((ICyclingCompletionProcessor) processor).setProposalState(state);
        }
        else if (processor instanceof AbstractCachingCompletionProcessor)
        {
            ((AbstractCachingCompletionProcessor) processor).setProposalState(state);
        }
        fLastStates.put(processor, state);

        ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, offset);
        if (proposals != null && fDelegate != null)
        {
            for (ICompletionProposal proposal : proposals)
            {
                if (proposal instanceof IFlexCompletionProposal)
                {
                    ((IFlexCompletionProposal) proposal).connect(fDelegate);
                }
            }
        }

        boolean autoInsert = fAutoInsert && !state.isImplicitRequery();
        if (proposals != null && proposals.length == 1 && proposals[0] instanceof IFlexCompletionProposal
                && !((IFlexCompletionProposal) proposals[0]).isAutoInsertable())
        {
            autoInsert = false;
        }
        super.enableAutoInsert(autoInsert);

        updateStatus(processor, state);
        return proposals;
    }

    /**
     * Follows the proposal sessions: a restart is the proposals shown being computed again as the user
     * types; at the end the cycles start over.
     */
    private class SessionListener implements ICompletionListener, ICompletionListenerExtension
    {
        public void assistSessionStarted(ContentAssistEvent event)
        {
        }

        public void assistSessionEnded(ContentAssistEvent event)
        {
            fIterators.clear();
            fTypingRestart = false;
        }

        public void selectionChanged(ICompletionProposal proposal, boolean smartToggle)
        {
        }

        public void assistSessionRestarted(ContentAssistEvent event)
        {
            fTypingRestart = true;
        }
    }

    /**
     * Stands for a processor in the assistant, so that the assistant computes its proposals.
     */
    private class ProcessorProxy implements IContentAssistProcessor
    {
        private final IContentAssistProcessor fProcessor;

        ProcessorProxy(IContentAssistProcessor processor)
        {
            fProcessor = processor;
        }

        public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
        {
            return computeProposals(fProcessor, viewer, offset);
        }

        public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
        {
            IContextInformation[] infos = fProcessor.computeContextInformation(viewer, offset);
            if (fDelegate != null)
            {
                fDelegate.setContextInformation(infos != null && infos.length > 0 ? infos[0] : null);
            }
            return infos;
        }

        public char[] getCompletionProposalAutoActivationCharacters()
        {
            return fProcessor.getCompletionProposalAutoActivationCharacters();
        }

        public char[] getContextInformationAutoActivationCharacters()
        {
            return fProcessor.getContextInformationAutoActivationCharacters();
        }

        public String getErrorMessage()
        {
            return fProcessor.getErrorMessage();
        }

        public IContextInformationValidator getContextInformationValidator()
        {
            return fProcessor.getContextInformationValidator();
        }
    }
}
