/*
 * Looks up the definition at the clicked offset while holding the code model lock, and returns one
 * link spanning the referencing name, labelled with the definition's qualified name. Documents
 * that are not Flex documents, and offsets with no definition, get no link (null).
 */
package com.adobe.flexide.as.core.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * Ctrl+click on a name of an ActionScript document: a hyperlink over the name that opens its definition
 * (LookupManager, ASDefinition.openInEditor).
 */
public class ActionScriptHyperlinkDetector implements IHyperlinkDetector
{
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
	{
		if (!(textViewer.getDocument() instanceof IFlexDocument))
			return null;
		final ASDefinition definition;
		// The lookup reads the shared code model, so it runs under the same lock that
		// OpenDeclarationHandler takes for the same lookup.
		synchronized (CMFactory.getLockObject())
		{
			definition = LookupManager.Instance().getDefinition((IFlexDocument) textViewer.getDocument(), region.getOffset());
		}
		// A reference of zero or negative length would leave no text to underline, so no link is
		// offered then.
		if (definition == null || definition.getReferenceLength() <= 0)
			return null;
		final IRegion name = new Region(definition.getReferenceOffset(), definition.getReferenceLength());
		return new IHyperlink[] { new IHyperlink()
		{
			public IRegion getHyperlinkRegion()
			{
				return name;
			}

			public String getTypeLabel()
			{
				return null;
			}

			public String getHyperlinkText()
			{
				return definition.getDefinitionQualifiedName();
			}

			public void open()
			{
				LookupManager.openDefinitionInEditor(definition);
			}
		} };
	}
}
