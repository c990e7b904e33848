package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.as.core.codetemplates.CodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.swt.graphics.Image;

/**
 * An MXML code template proposal: the inserted template is indented as MXML.
 */
public class MXMLCodeTemplateCompletionProposal extends CodeTemplateCompletionProposal
{
	public MXMLCodeTemplateCompletionProposal(Template template, TemplateContext context, IRegion region,
			Image image, int relevance)
	{
		super(template, context, region, image, relevance);
	}

	/**
	 * Applies the generic indent first. MXML documents then get an MXML correction over every line
	 * the inserted text spans.
	 */
	@Override
	protected void applyDefaultIndent(IFlexDocument document, int start, int length) throws BadLocationException
	{
		// the lines first: the generic indent moves the end of the text
		int startLine = document.getLineOfOffset(start);
		int endLine = document.getLineOfOffset(Math.min(start + length, document.getLength()));
		super.applyDefaultIndent(document, start, length);

		if (document instanceof MXMLDocument)
		{
			BaseAutoIndent ai = new MXMLAutoIndent();
			// the first line stays where the user started the template
			if (endLine > startLine)
				ai.correctIndentation(document, startLine + 1, endLine);
		}
	}

	/**
	 * Reindents the proposal preview in a new document of the same kind. For other documents, or
	 * on failure, the html is returned unchanged.
	 */
	@Override
	protected String indentProposalInfo(String html)
	{
		TemplateContext context = getContext();
		if (context instanceof DocumentTemplateContext)
		{
			IDocument document = ((DocumentTemplateContext)context).getDocument();
			if (document instanceof IFlexDocument)
			{
				try
				{
					document = ((IFlexDocument)document).createInstance(html);
					new MXMLAutoIndent().correctIndentation((IFlexDocument)document, 0, document.getNumberOfLines() - 1);
					html = document.get();
				}
				catch (BadLocationException e)
				{
					// the preview stays as it is
				}
			}
		}
		return html;
	}

	public HintType getHintType()
	{
		return HintType.TEMPLATES;
	}
}
