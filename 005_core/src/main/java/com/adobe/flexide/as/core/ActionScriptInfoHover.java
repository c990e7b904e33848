package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocHoverControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInputFactory;
import com.adobe.flexide.as.core.asdoc.IHTMLInputFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.information.IInformationProviderExtension2;

/**
 * This is the default ActionScript text hover. If no other hover is found
 * for this partition type, this is the default hover we use. It will attempt
 * to resolve the text under the hover region to a definition and print its signature.
 * An empty string is returned if no definition is found.
 * 
 * For use when no other hover can be found.
 *
 */
public class ActionScriptInfoHover implements ITextHover, ITextHoverExtension, ITextHoverExtension2, IInformationProvider, IInformationProviderExtension, IInformationProviderExtension2
{
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverInfo(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion)
	{
		// Resolves the definition at the region's offset only; the length is ignored. Returns ""
		// rather than null when the document is not an IFlexDocument or nothing is found.
		IDocument document = textViewer.getDocument();

		if (document instanceof IFlexDocument)
		{

			// The lookup reads the shared code model, so it runs under its lock.
			synchronized (CMFactory.getLockObject())
			{

				ASDefinition d = LookupManager.Instance().getDefinition((IFlexDocument)document, hoverRegion.getOffset());
				if (d == null)
					return "";
				return d.getSignature();
			}
		}

		return "";
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IRegion getHoverRegion(ITextViewer viewer, int pos)
	{		
		// A zero-length region at the hovered offset.
		return new Region(pos, 0);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHoverExtension#getHoverControlCreator()
	 */
	public IInformationControlCreator getHoverControlCreator() 
	{
		return ASDocControlCreator.createHoverControlControl();
	}

	/**
	 * One factory serves every call; getHoverInfo2 sets its full-HTML flag before each build.
	 */
	private IHTMLInputFactory fHTMLInputFactory = new ASDocInputFactory();
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.ITextHoverExtension2#getHoverInfo2(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) 
	{
		IDocument document = textViewer.getDocument();

		if (document instanceof IFlexDocument)
		{

			// Read on each hover, so a changed preference applies without reopening the editor.
			boolean buildFullHTML = ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHovers");
			fHTMLInputFactory.setBuildFullHTML(buildFullHTML);
			return fHTMLInputFactory.build((IFlexDocument)document, hoverRegion.getOffset());
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProvider#getInformation(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public String getInformation(ITextViewer textViewer, IRegion subject) {
		// The information presenter reuses the hover's signature text and zero-length region.
		return getHoverInfo(textViewer, subject);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProvider#getSubject(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IRegion getSubject(ITextViewer textViewer, int offset) {
		return getHoverRegion(textViewer, offset);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProviderExtension#getInformation2(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public Object getInformation2(ITextViewer textViewer, IRegion subject) {
		IDocument document = textViewer.getDocument();

		if (document instanceof IFlexDocument)
		{
			// The full-HTML flag is not set here, so the build uses whatever value the last
			// getHoverInfo2 call left.
			return fHTMLInputFactory.build((IFlexDocument)document, subject.getOffset());
		}

		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProviderExtension2#getInformationPresenterControlCreator()
	 */
	public IInformationControlCreator getInformationPresenterControlCreator() {
		return new ASDocHoverControlCreator();
	}
}
