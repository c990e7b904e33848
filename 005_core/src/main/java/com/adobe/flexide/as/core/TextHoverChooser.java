/*
 * Combines several text hovers into one, picking for each request the first hover that has
 * something to show. The constructor keeps a hover from every factory whose content types include
 * the given one, in factory order, optionally followed by ActionScriptInfoHover. getHoverRegion
 * records the viewer and region so that getHoverControlCreator, which receives no arguments, can
 * later query the same active hover; it therefore relies on getHoverRegion having been called
 * first.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Based on the content type, choose a different text hover from the 
 * selection.
 *
 */
public class TextHoverChooser implements ITextHover, ITextHoverExtension, ITextHoverExtension2
{
	public TextHoverChooser(String contentType, ITextHoverFactory[] factories, boolean appendActionScriptInfoHover)
	{
		List<ITextHover> list = new ArrayList<ITextHover>(factories.length + 1);
		for (int i = 0; i < factories.length; i++)
		{
			ITextHover textHover = factories[i].create();
			String[] contentTypes = factories[i].getContentTypes();
			for (String name : contentTypes)
			{
				// create() runs for every factory even when none of its types match, and a factory
				// listing the same type twice contributes its hover twice.
				if (name.compareTo(contentType) == 0)
				{
					list.add(textHover);
				}
			}
		}
		
		// Appended last, so it is consulted only after every factory hover.
		if (appendActionScriptInfoHover)
			list.add(new ActionScriptInfoHover());
		
		m_hovers = list.toArray(new ITextHover[list.size()]);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverInfo(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		ITextHover hover = getActiveHover(textViewer, hoverRegion);
		if (hover == null)
			return null;
		return hover.getHoverInfo(textViewer, hoverRegion);
	}
	
	private ITextHover getActiveHover(ITextViewer textViewer, IRegion hoverRegion) {
		// Hovers are tried in order, and the first to answer wins: either with a non-null
		// getHoverInfo2 result or with a getHoverInfo string that is non-blank after trimming.
		for (int i = 0; i < m_hovers.length; i++)
		{
			if (m_hovers[i] instanceof ITextHoverExtension2)
			{
				Object info = ((ITextHoverExtension2)m_hovers[i]).getHoverInfo2(textViewer, hoverRegion);
				if (info != null)
					return m_hovers[i];
			}
			
			String hoverInfo = m_hovers[i].getHoverInfo(textViewer, hoverRegion);
			if (hoverInfo != null && hoverInfo.trim().length() > 0)
				return m_hovers[i];
			
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset)
	{
		fCurrentViewer = textViewer;
		fCurrentRegion = new FlexHoverRegion(textViewer, offset);
		return fCurrentRegion;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHoverExtension#getHoverControlCreator()
	 */
	public IInformationControlCreator getHoverControlCreator() 
	{
		// get the active hover, and ask it what kind of control it wants
		ITextHover hover = getActiveHover(fCurrentViewer, fCurrentRegion);
		if (hover instanceof ITextHoverExtension)
		{
			return ((ITextHoverExtension)hover).getHoverControlCreator();
		}
		else
		{
			// Used when there is no active hover or when it does not implement
			// ITextHoverExtension.
			return new IInformationControlCreator() {
				public IInformationControl createInformationControl(Shell parent) {
					return new DefaultInformationControl(parent);
				}
			};
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHoverExtension2#getHoverInfo2(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) 
	{
		ITextHover hover = getActiveHover(textViewer, hoverRegion);
		if (hover != null)
		{
			if (hover instanceof ITextHoverExtension2)
			{
				return ((ITextHoverExtension2)hover).getHoverInfo2(textViewer, hoverRegion);
			}
			// Hovers without the extension fall back to their plain string info.
			return hover.getHoverInfo(textViewer, hoverRegion);
		}
		return null;
	}
	
	ITextHover[] m_hovers;
	private ITextViewer fCurrentViewer;
	private FlexHoverRegion fCurrentRegion;
}
