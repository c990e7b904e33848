package com.adobe.flexide.css.core.ui.hyperlink;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * <code>IHyperlinkDetector</code> implementation for open declaration for actionscript .
 * <code>CSSViewerConfig</code> returns CSSHyperlinkDetector when
 * <code>ITextViewer</code> has document for script.
 * 
 *
 */
public class CSSHyperlinkDetector implements IHyperlinkDetector
{
	/**
	 * 
	 * Detects linkable region in given document at offset of <code>region</code>
	 * 
	 * @param textViewer the viewer in which region is to be considered
	 * @param region complete region under consideration
	 * @param canShowMultipleHyperlinks not used
	 * @return <code>IHyperlink</code> if region is valid CSS declaration 
	 * otherwise <code>null</code> 
	 * @see {@link IHyperlinkDetector#detectHyperlinks(ITextViewer, IRegion, boolean)}
	 */
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer,
			IRegion region, boolean canShowMultipleHyperlinks)
	{
		// Stays null when no definition is found. The IHyperlinkDetector contract reads null as
		// "no hyperlink here", so an empty array is never returned.
		IHyperlink[] hyperlinks = null;
		IDocument doc = textViewer.getDocument();
		int offset = region.getOffset();
		// Only the region's start offset is used. The region length and canShowMultipleHyperlinks
		// play no part.
		CSSScriptDefinition scriptDef = CSSScriptDefinition.getASDefinition(doc, offset);
		if (scriptDef != null)
		{
			// At most one hyperlink is ever produced for an offset.
			hyperlinks = new IHyperlink[1];
			hyperlinks[0] = new CSSScriptHyperlink(scriptDef);	
		}
		return hyperlinks;
	}
	
}
