package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;

import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * The source viewer configuration of a Flex editor: its scanners color with the GraphicsManager it is
 * made with, and it supplies the editor's highlighters and the preference store of its plug-in.
 */
public abstract class FlexSourceViewerConfiguration extends SourceViewerConfiguration
{
    /**
     * Milliseconds between typing an auto-activation character and the proposals.
     */
    public static final int AUTO_ACTIVATION_DELAY = 200;

    private final GraphicsManager fGraphicsManager;

    public FlexSourceViewerConfiguration(GraphicsManager graphicsManager)
    {
        fGraphicsManager = graphicsManager;
    }

    /**
     * @return the graphics manager the scanners of this configuration are made with.
     */
    public GraphicsManager getGraphicsManager()
    {
        return fGraphicsManager;
    }

    /**
     * Damages and repairs the partitions of the content type with a DefaultDamagerRepairer over the
     * scanner the map holds for it.
     */
    protected static void addDefaultDamagerRepairer(PresentationReconciler reconciler,
            Map<String, ManagedRuleBasedScanner> scanners, String contentType)
    {
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanners.get(contentType));
        reconciler.setDamager(damagerRepairer, contentType);
        reconciler.setRepairer(damagerRepairer, contentType);
    }

    /**
     * @return a FlexContentAssistant (subclasses set its processors) that starts on the auto-activation
     *         characters of the processors, inserts a single proposal on its own, shows the styled labels
     *         of the proposals (with their package or class), and shows the information of the proposals
     *         in the viewer's information control.
     */
    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        FlexContentAssistant assistant = new FlexContentAssistant();
        assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        assistant.enableAutoActivation(true);
        assistant.setAutoActivationDelay(AUTO_ACTIVATION_DELAY);
        assistant.enableAutoInsert(true);
        assistant.enableColoredLabels(true);
        assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
        return assistant;
    }

    /**
     * @return a hover that shows the text of the annotations (errors, override markers) on the ruler's
     *         line.
     */
    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer)
    {
        return new DefaultAnnotationHover();
    }

    /**
     * @return the preference store of the editor's plug-in.
     */
    public abstract IPreferenceStore getPluginPreferenceStore();

    /**
     * @return the highlighters of the editor, by content type.
     */
    public abstract IHighlightProcessor getHighlightProcessor();
}
