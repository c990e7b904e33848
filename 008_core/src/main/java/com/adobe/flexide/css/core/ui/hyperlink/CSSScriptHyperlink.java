package com.adobe.flexide.css.core.ui.hyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

/**
 * Implements <code>IHyperlink</code> to wrap <code>CSSScriptDefinition</code>.
 * Hyperlinks created by this class open then definition for CSS artifacts referrred 
 * by the supplied <code>CSSScriptDefinition</code>. </p>
 * 
 *
 */
public class CSSScriptHyperlink implements IHyperlink
{
	/**
	 * The wrapped definition supplies the region, the label and the open action. Nothing is copied
	 * here, so each call reads the definition as it is at that moment.
	 */
	private CSSScriptDefinition fCSSDefinition;
	
	/**
	 * Constructor,
	 * Creates a hyperlink wrapper for the supplied definition
	 * 
	 * @param definition definition to wrap
	 */
	public CSSScriptHyperlink(CSSScriptDefinition definition)
	{
		fCSSDefinition = definition;
	}

	/**
	 * Get the region for the hyperlink.
	 *  
	 * @see {@link IHyperlink#getHyperlinkRegion()}
	 * @return <code>IRegion</code> for the hyperlink.
	 */
	public IRegion getHyperlinkRegion()
	{
		return fCSSDefinition.getRegion();
	}

	/**
	 * Get the type label for the hyperlink. Returns the hyperlink text set by the
	 * <code>CSSScriptDefinition</code>.
	 * <p/>
	 * 
	 * @see {@link IHyperlink#getTypeLabel()}
	 * @return a <code>String</code> representing the type of the hyperlink
	 * (currently fully qualified name of a class).
	 */
	public String getTypeLabel()
	{
		// The type label and the hyperlink text are the same string: the class name or the
		// selector text.
		return fCSSDefinition.getLabel();
	}

	/**
	 * Get the displayable text for the hyperlink.
	 * Returns the hyperlink text set by the <code>CSSScriptDefinition</code>.
	 * 
	 * @see {@link IHyperlink#getHyperlinkText()}
	 * @return a <code>String</code> to display for this hyperlink.
	 */
	public String getHyperlinkText()
	{
		return fCSSDefinition.getLabel();
	}

	/**
	 * Opens the file in the editor for the definition. 
	 * 
	 * @see {@link IHyperlink#open()}
	 */
	public void open()
	{
		// Navigation goes through LookupManager by way of the definition.
		fCSSDefinition.openInEditor();		
	}
}
