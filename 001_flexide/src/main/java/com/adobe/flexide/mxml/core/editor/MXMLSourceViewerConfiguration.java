/*
 * Sets up the MXML source viewer so that each partition type of MXMLFastPartitioner (the
 * partitioner MXMLCoreDocumentProvider gives MXML documents) has colouring, content assist and
 * auto-edit behaviour. The types come from the partitioner itself, so this configuration and the
 * documents' partitions stay in step. Colouring for the MXML types is set here, and colouring for
 * the script and style types is delegated to the ActionScript and CSS configurations. Content
 * assist sends each group of types to its own completion processor, and one ActionScript hover and
 * one hyperlink detector serve all types.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ActionScriptInfoHover;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptContentAssistantPostProcessor;
import com.adobe.flexide.as.core.editor.ActionScriptHyperlinkDetector;
import com.adobe.flexide.as.core.editor.ActionScriptSourceViewerConfiguration;
import com.adobe.flexide.as.core.ui.strategies.ASAutoEditStrategy;
import com.adobe.flexide.css.core.code.CSSClassCompletionProcessor;
import com.adobe.flexide.css.core.code.CSSCompletionProcessor;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.css.core.ui.CSSAutoEditStrategy;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.hightlighter.HighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.RGB;

/**
 * Configures the MXML source viewer: the MXML partition types with the ActionScript ones of the script
 * blocks and event attributes and the CSS ones of the style blocks, their colours, content assist and
 * the ActionScript hover.
 */
public class MXMLSourceViewerConfiguration extends FlexSourceViewerConfiguration
{
	public MXMLSourceViewerConfiguration(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		// A fresh partitioner is made only to read its type list, so the viewer knows exactly the
		// types the document's partitions can have.
		return new MXMLFastPartitioner().getLegalContentTypes();
	}

	/**
	 * Tags, attribute values, comments, CDATA and data bindings in colours of their own; the script and
	 * style partitions as the ActionScript and CSS editors colour them.
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
	{
		GraphicsManager gm = getGraphicsManager();
		// The map holds one scanner per type, and a later put replaces an earlier one. A type that
		// is in MXML_PARTITION_TYPES and also in one of the lists below therefore gets the later,
		// more specific colour.
		HashMap<String, ManagedRuleBasedScanner> scanners = new HashMap<String, ManagedRuleBasedScanner>();
		for (String type : IPartitionerConstants.MXML_PARTITION_TYPES)
		{
			// Every MXML type starts out black, not bold (RGB 0, 0, 0).
			scanners.put(type, new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(0, 0, 0), false)));
		}
		for (String type : new String[] { "t", "ct", "ctg", "x" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		{
			scanners.put(type, new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(0, 0, 153), false)));
		}
		for (String type : new String[] { "aq", "ua", "n" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			scanners.put(type, new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(153, 0, 153), false)));
		}
		scanners.put("c", new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(0, 153, 0), false))); //$NON-NLS-1$
		scanners.put("cd", new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(102, 102, 102), false))); //$NON-NLS-1$
		scanners.put("cdt", new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(102, 102, 102), false))); //$NON-NLS-1$
		// This is the only style here whose last argument is true.
		scanners.put("dt", new TrivialScanner(gm, ActionScriptSourceViewerConfiguration.style(new RGB(0, 102, 204), true))); //$NON-NLS-1$

		PresentationReconciler reconciler = new PresentationReconciler();
		// Each entry gets a damager/repairer built from its scanner. HashMap order is unspecified,
		// but each type is registered once, so the order does not matter.
		for (String type : scanners.keySet())
		{
			addDefaultDamagerRepairer(reconciler, scanners, type);
		}
		// These calls run after the map's entries are registered. If they register one of the same
		// content types, their setting replaces the one above.
		ActionScriptSourceViewerConfiguration.addDamagerRepairers(reconciler, gm);
		CSSSourceViewerConfig.addDamagerRepairers(reconciler, gm);
		return reconciler;
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer viewer)
	{
		// This relies on the superclass returning a FlexContentAssistant; the cast fails with any
		// other assistant.
		FlexContentAssistant ca = (FlexContentAssistant) super.getContentAssistant(viewer);
		// One processor instance serves every MXML type, and likewise one ActionScript processor
		// serves every ActionScript type.
		MXMLCompletionProcessor mxml = new MXMLCompletionProcessor();
		for (String type : IPartitionerConstants.MXML_PARTITION_TYPES)
		{
			ca.setContentAssistProcessor(mxml, type);
		}
		ActionScriptCompletionProcessor as = new ActionScriptCompletionProcessor();
		for (String type : IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES)
		{
			ca.setContentAssistProcessor(as, type);
		}
		// The two CSS types each get their own processor.
		ca.setContentAssistProcessor(new CSSCompletionProcessor(), "cs"); //$NON-NLS-1$
		ca.setContentAssistProcessor(new CSSClassCompletionProcessor(), "css"); //$NON-NLS-1$
		// The ActionScript post-processor is attached to the whole assistant, so it runs for
		// proposals from every processor.
		ca.addPostProcessListener(new ActionScriptContentAssistantPostProcessor());
		ca.setRestoreCompletionProposalSize(MXMLCorePlugin.getDefault().getDialogSettings());
		return ca;
	}

	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
	{
		// The hover is the same for every content type, and a new instance is returned on each
		// call.
		return new ActionScriptInfoHover();
	}

	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType)
	{
		// Only these two types replace the inherited strategies with a single one of their own.
		// Every other type keeps what the superclass returns.
		if ("ag".equals(contentType)) //$NON-NLS-1$
			return new IAutoEditStrategy[] { new ASAutoEditStrategy() };
		if ("cs".equals(contentType)) //$NON-NLS-1$
			return new IAutoEditStrategy[] { new CSSAutoEditStrategy() };
		return super.getAutoEditStrategies(sourceViewer, contentType);
	}

	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		return new IHyperlinkDetector[] { new ActionScriptHyperlinkDetector() };
	}

	public int getTabWidth(ISourceViewer sourceViewer)
	{
		// The tab width comes from the Flex project settings, not from this plugin's preference
		// store.
		return FlexProjectCore.getDefault().getTabWidth();
	}

	public IPreferenceStore getPluginPreferenceStore()
	{
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}

	public IHighlightProcessor getHighlightProcessor()
	{
		return new HighlightProcessor();
	}
}
