/*
 * Configures an Eclipse source viewer for CSS. It wires the "cs", "csml" and "css" partition types
 * to scanners, damager-repairers, content assist processors, an auto-edit strategy and a brace
 * highlighter. A static scanner map, built fresh for each graphics manager, feeds the presentation
 * reconciler. The undo manager it returns also listens to the document's shared undo manager, so
 * that certain undo notifications select and reveal the changed text. Its connect and disconnect
 * calls manage the outer fields for the viewer, the document undo manager and the listeners, and a
 * text input listener moves that hookup whenever the viewer's document is replaced.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.highlighter.CSSBraceHighlighter;
import com.adobe.flexide.css.core.ui.CSSAutoEditStrategy;
import com.adobe.flexide.css.core.ui.hyperlink.CSSHyperlinkDetector;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.editorcore.hightlighter.HighlightProcessor;
import com.adobe.flexide.editorcore.hightlighter.IHighlightProcessor;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.editors.text.EditorsUI;

public class CSSSourceViewerConfig extends FlexSourceViewerConfiguration
{
	/**
	 * Created on the first request and then reused for every content type.
	 */
	private CSSDoubleClickStrategy doubleClickStrategy;
	/**
	 * Registered by the undo manager's connect only when the viewer has a text widget, and null
	 * after removal.
	 */
	private TextInputListener fTextInputListener;
	/**
	 * Set by the first connect that receives a non-null viewer and cleared by disconnect;
	 * isConnected and selectAndReveal depend on it.
	 */
	private ITextViewer fTextViewer;
	/**
	 * Holds the current document's shared undo manager; it is set and cleared together with the
	 * listener below by connectDocumentUndoManager and disconnectDocumentUndoManager.
	 */
	private IDocumentUndoManager fDocumentUndoManager;
	private IDocumentUndoListener fDocumentUndoListener;
	
	public CSSSourceViewerConfig(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
	}
	
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

	public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType)
	{
		// Only "cs" partitions get auto-editing; for any other type, null is returned and no
		// strategies apply.
		if("cs".equals(contentType))
		{
			return(new IAutoEditStrategy[]{new CSSAutoEditStrategy()});
		}
	
		return(null);
	}

	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		// Each request builds a new default information control, with false passed as the boolean
		// flag.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				DefaultInformationControl defaultInformationControl = new DefaultInformationControl(parent, false);
				return defaultInformationControl;
			}
		};
	}

	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType)
	{
		if(doubleClickStrategy == null)
			doubleClickStrategy = new CSSDoubleClickStrategy();

		return(doubleClickStrategy);
	}
	
	/**
	 * Returns a new map on every call. "cs" gets the CSS code scanner, while "csml" and "css" get
	 * trivial scanners that paint the whole partition in the configured Comment and String styles.
	 * The cast requires the "CSS" configuration to be a CSSColoringAndStylingConfiguration.
	 */
	public static HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager gm)
	{
		HashMap<String, ManagedRuleBasedScanner> m = new HashMap<String, ManagedRuleBasedScanner>();
		
		ColoringAndStylingPreferenceManager preferenceManager = ColoringAndStylingPreferenceManager.getManager();
		CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration) preferenceManager.getColoringAndStylingConfiguration("CSS");
		CSSScanner codescanner = new CSSScanner(gm);
		m.put("cs", codescanner);
		m.put("csml", new TrivialScanner(gm, config.getTextStyleSpec("Comment")));
		m.put("css", new TrivialScanner(gm, config.getTextStyleSpec("String")));
		return m;
	}
	
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        addDamagerRepairers(reconciler, getGraphicsManager());
        return reconciler;
    }
	
	/**
	 * Because every call builds a new scanner map, each reconciler gets its own scanners. "cs"
	 * uses one CSS damager-repairer for both roles, built from the cast code scanner; the other
	 * two types go through the inherited default helper.
	 */
	public static void addDamagerRepairers(PresentationReconciler pr, GraphicsManager gm) {
		HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(gm);
		
		CSSDamagerRepairer dr = new CSSDamagerRepairer((CSSScanner)map.get("cs"));
		pr.setDamager(dr, "cs");
		pr.setRepairer(dr, "cs");
		
		addDefaultDamagerRepairer(pr, map, "csml");		
		addDefaultDamagerRepairer(pr, map, "css");		
	}
	
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer viewer) {
		// The cast relies on the superclass returning a FlexContentAssistant. CSS completion
		// serves "cs" partitions and class completion serves "css" partitions.
		FlexContentAssistant ca = (FlexContentAssistant) super.getContentAssistant(viewer);
		ca.setContentAssistProcessor(new CSSCompletionProcessor(), "cs");
		ca.setContentAssistProcessor(new CSSClassCompletionProcessor(), "css");
		ca.setRestoreCompletionProposalSize(CSSEditorCore.getDefault().getDialogSettings());
		return ca;
	}
	
	/**
	 * The tab width comes from the Flex project core rather than the CSS plugin's preferences.
	 */
	public int getTabWidth(ISourceViewer sourceViewer) {
		return FlexProjectCore.getDefault().getTabWidth();
	}
	
	public IPreferenceStore getPluginPreferenceStore() {
		return CSSEditorCore.getDefault().getPreferenceStore();
	}
	
	public IHighlightProcessor getHighlightProcessor() {
		HighlightProcessor proc = new HighlightProcessor();
		proc.addHighlighter(new CSSBraceHighlighter(), new String[]{"cs"});
		return proc;
	}
	
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		IPreferenceStore fPreferenceStore = EditorsUI.getPreferenceStore();

		// Falls back to 25 levels when the editors preference store is null or lacks the
		// "undoHistorySize" key.
		int undoHistorySize= 25;
		if (fPreferenceStore != null && fPreferenceStore.contains("undoHistorySize"))
		{
			undoHistorySize = fPreferenceStore.getInt("undoHistorySize");
		}
		
		return new CSSUndoManager(undoHistorySize);
	}
	
	/**
	 * Declared as an inner class so it can update the enclosing configuration's fields; only one
	 * viewer is tracked at a time.
	 */
	private class CSSUndoManager extends TextViewerUndoManager {
		
		public CSSUndoManager(int undoLevel) {
			super(undoLevel);
		}
		
		@Override
		public void connect(ITextViewer textViewer)
		{
			super.connect(textViewer);

			// Only the first viewer is kept. A later connect with another viewer leaves
			// fTextViewer unchanged and does not add the listeners again.
			if ((fTextViewer == null) && (textViewer != null)) {
				fTextViewer= textViewer;
				addListeners();
			}
			
			// On every connect, the tracked viewer's current document is re-hooked, and any
			// earlier hookup is dropped first.
			IDocument doc = fTextViewer.getDocument();
			connectDocumentUndoManager(doc);
		}
		
		@Override
		public void disconnect()
		{
			// Listeners must be removed before the viewer is cleared, because removeListeners
			// reads fTextViewer. The document hookup is then released before the superclass
			// disconnect runs.
			if (fTextViewer != null)
			{
				removeListeners();
				fTextViewer = null;
			}
			
			disconnectDocumentUndoManager();
			super.disconnect();
		}
		
		private void addListeners()
		{
			// A viewer without a text widget gets no input listener, so later document swaps are
			// not followed.
			StyledText text= fTextViewer.getTextWidget();
			if (text == null)
				return;
			
			fTextInputListener = new TextInputListener();
			fTextViewer.addTextInputListener(fTextInputListener);
		}
		
		private void removeListeners()
		{
			StyledText text= fTextViewer.getTextWidget();
			if (text == null)
				return;
			
			if (fTextInputListener != null) {
				fTextViewer.removeTextInputListener(fTextInputListener);
				fTextInputListener = null;
			}
		}
	}
	
	private void connectDocumentUndoManager(IDocument document)
	{
		// Dropping the old hookup first keeps at most one undo listener registered. A null
		// document leaves everything disconnected.
		disconnectDocumentUndoManager();
		
		if (document != null)
		{
			fDocumentUndoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
			fDocumentUndoListener = new DocumentUndoListener();
			fDocumentUndoManager.addDocumentUndoListener(fDocumentUndoListener);
		}
	}

	private void disconnectDocumentUndoManager()
	{
		if (fDocumentUndoManager != null)
		{
			fDocumentUndoManager.removeDocumentUndoListener(fDocumentUndoListener);
			fDocumentUndoListener = null;
			fDocumentUndoManager = null;
		}
	}
	
	private boolean isConnected()
	{
		if (fTextViewer == null || fDocumentUndoManager == null)
			return false;
		
		return true;
	}
	
	/**
	 * When the viewer supports ITextViewerExtension5, exposeModelRange makes hidden text in the
	 * range visible. Otherwise the visible region is reset when the range falls outside it. The
	 * range is then selected and scrolled into view.
	 */
	private void selectAndReveal(int offset, int length) {
		
		if (fTextViewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension= (ITextViewerExtension5) fTextViewer;
			extension.exposeModelRange(new Region(offset, length));
			
		} else if (!fTextViewer.overlapsWithVisibleRegion(offset, length)) {
			fTextViewer.resetVisibleRegion();
		}
		
		fTextViewer.setSelectedRange(offset, length);		
		fTextViewer.revealRange(offset, length);
	}
	
	private class TextInputListener implements ITextInputListener {
		
		/**
		 * Called before and after the viewer's document is replaced, this moves the undo listener
		 * from the old document to the new one.
		 */
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput)
		{
			disconnectDocumentUndoManager();
		}
		
		public void inputDocumentChanged(IDocument oldInput, IDocument newInput)
		{
			connectDocumentUndoManager(newInput);
		}
	}
	
	private class DocumentUndoListener implements IDocumentUndoListener
	{
		public void documentUndoNotification(DocumentUndoEvent event)
		{
			// Notifications that arrive after disconnect, or before any document is hooked, are
			// ignored.
			if( ! isConnected())
				return;
			
			int eventType = event.getEventType();
			
			// only event type bits 4 and 8 select and reveal the changed range
			if( (eventType & (4 | 8)) == 0)
				return;
			
			// A missing or disposed widget cannot show a selection, so nothing is done in that
			// case.
			if (fTextViewer != null)
			{
				StyledText st = fTextViewer.getTextWidget();
				if (st == null || st.isDisposed())
				{
					return;
				}
			}

			// The length is that of the event text. For example, offset 10 with text "abc" selects
			// offsets 10 to 13, and null text gives an empty selection at offset 10.
			selectAndReveal(event.getOffset(), (event.getText() == null ? 0 : event.getText().length()));
		}					
	}

	/**
	 * A new detector is created on every call.
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
		return new IHyperlinkDetector[] { new CSSHyperlinkDetector() };
	}
}
