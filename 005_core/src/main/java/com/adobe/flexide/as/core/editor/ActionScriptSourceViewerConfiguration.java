/*
 * Sets up the ActionScript source viewer: which partition types it knows, how each is coloured,
 * and which content assist, hovers, hyperlinks, double-click and auto-edit behaviour apply. The
 * viewer calls the getters, and each builds its helper from shared pieces. Colouring goes through
 * the static addDamagerRepairers, which uses style to build the text style of each partition type.
 * Completion, auto-edit and the information presenter are wired to the partition types "ag" and,
 * for auto-edit, "ad". Other types fall back to the superclass. The double-click strategy is the
 * only state kept between calls.
 */
package com.adobe.flexide.as.core.editor;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ActionScriptDoubleClickStrategy;
import com.adobe.flexide.as.core.ActionScriptInfoHover;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexide.as.core.ui.strategies.ASAutoEditStrategy;
import com.adobe.flexide.as.core.ui.strategies.ASDocAutoEditStrategy;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TextStyleSpec;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.hightlighter.HighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;

/**
 * Configures the ActionScript source viewer: the colours of the partition types, content assist, hovers
 * and the ASDoc information presenter, double-click and auto-edit strategies.
 */
public class ActionScriptSourceViewerConfiguration extends FlexSourceViewerConfiguration
{
	/**
	 * Created on the first call to getDoubleClickStrategy and then reused for every content type.
	 */
	private ActionScriptDoubleClickStrategy fDoubleClickStrategy;

	public ActionScriptSourceViewerConfiguration(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		// These are the content types that getTextHover, getDoubleClickStrategy and
		// getAutoEditStrategies receive.
		return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		PresentationReconciler reconciler = new PresentationReconciler();
		// Static and public, so any PresentationReconciler can be filled the same way given a
		// GraphicsManager.
		addDamagerRepairers(reconciler, getGraphicsManager());
		return reconciler;
	}

	/**
	 * Colours each ActionScript partition type: code, strings, regular expressions, comments and ASDoc
	 * (the MXML editor's script partitions too).
	 */
	public static void addDamagerRepairers(PresentationReconciler reconciler, GraphicsManager gm)
	{
		// Maps each partition type to a scanner that gives every token one style. A HashMap keeps
		// each type once, but the order it registers them in is unspecified.
		HashMap<String, ManagedRuleBasedScanner> scanners = new HashMap<String, ManagedRuleBasedScanner>();
		scanners.put("ag", new TrivialScanner(gm, style(new RGB(0, 0, 0), false))); //$NON-NLS-1$
		scanners.put("au", new TrivialScanner(gm, style(new RGB(0, 0, 0), false))); //$NON-NLS-1$
		scanners.put("as", new TrivialScanner(gm, style(new RGB(153, 0, 0), false))); //$NON-NLS-1$
		scanners.put("ar", new TrivialScanner(gm, style(new RGB(153, 0, 0), false))); //$NON-NLS-1$
		scanners.put("ac", new TrivialScanner(gm, style(new RGB(0, 153, 0), false))); //$NON-NLS-1$
		scanners.put("mc", new TrivialScanner(gm, style(new RGB(0, 153, 0), false))); //$NON-NLS-1$
		scanners.put("ad", new TrivialScanner(gm, style(new RGB(51, 102, 204), false))); //$NON-NLS-1$
		// Each call gets the whole map plus one type; the inherited helper works with that type's
		// scanner.
		for (String type : scanners.keySet())
		{
			addDefaultDamagerRepairer(reconciler, scanners, type);
		}
	}

	public static TextStyleSpec style(RGB foreground, boolean bold)
	{
		// Every caller in this class passes bold=false, so no partition is bold.
		TextStyleSpec spec = new TextStyleSpec();
		spec.setForeground(foreground);
		spec.setBold(bold);
		return spec;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer viewer)
	{
		// The cast relies on the superclass returning a FlexContentAssistant; it throws
		// ClassCastException otherwise.
		FlexContentAssistant ca = (FlexContentAssistant) super.getContentAssistant(viewer);
		ActionScriptCompletionProcessor processor = new ActionScriptCompletionProcessor();
		// The completion processor is registered only for "ag"; completion in other partitions
		// depends on what the superclass set.
		ca.setContentAssistProcessor(processor, "ag"); //$NON-NLS-1$
		ca.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
		// Lets the proposal popup reopen at the size kept in the plugin's dialog settings.
		ca.setRestoreCompletionProposalSize(ASCorePlugin.getDefault().getDialogSettings());
		return ca;
	}

	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{
		// A new hover on each call, the same for every content type.
		return new ActionScriptInfoHover();
	}

	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer)
	{
		ActionScriptInfoHover provider = new ActionScriptInfoHover();
		// One hover instance both creates the presenter's control and supplies its information.
		InformationPresenter presenter = new InformationPresenter(provider.getInformationPresenterControlCreator());
		// Uses the viewer's configured partitioning, so the presenter reads partition types the
		// same way the viewer does.
		presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// The information provider is set for the "ag" partition only.
		presenter.setInformationProvider(provider, "ag"); //$NON-NLS-1$
		return presenter;
	}

	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
	{
		if (fDoubleClickStrategy == null)
			fDoubleClickStrategy = new ActionScriptDoubleClickStrategy();
		return fDoubleClickStrategy;
	}

	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType)
	{
		// Each of "ag" and "ad" gets a single strategy of its own, and no strategies from the
		// superclass.
		if ("ag".equals(contentType)) //$NON-NLS-1$
			return new IAutoEditStrategy[] { new ASAutoEditStrategy() };
		if ("ad".equals(contentType)) //$NON-NLS-1$
			return new IAutoEditStrategy[] { new ASDocAutoEditStrategy() };
		// All other content types use the superclass strategies.
		return super.getAutoEditStrategies(sourceViewer, contentType);
	}

	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		// Only one detector, for every partition.
		return new IHyperlinkDetector[] { new ActionScriptHyperlinkDetector() };
	}

	public int getTabWidth(ISourceViewer sourceViewer)
	{
		// The tab width comes from the project core settings, not from the editor preferences.
		return FlexProjectCore.getDefault().getTabWidth();
	}

	public IPreferenceStore getPluginPreferenceStore()
	{
		// The preference store of the ActionScript core plugin, not of this configuration.
		return ASCorePlugin.getDefault().getPreferenceStore();
	}

	public IHighlightProcessor getHighlightProcessor()
	{
		// A new processor on each call.
		return new HighlightProcessor();
	}
}
