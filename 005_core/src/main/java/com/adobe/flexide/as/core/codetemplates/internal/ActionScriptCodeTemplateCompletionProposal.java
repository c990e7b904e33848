package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.codetemplates.CodeTemplateCompletionProposal;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;

/**
 * Proposal of an ActionScript code template. Once inserted, the template is indented as ActionScript
 * and the types its ${:import(...)} variables name are imported.
 */
public class ActionScriptCodeTemplateCompletionProposal extends CodeTemplateCompletionProposal
{
	public ActionScriptCodeTemplateCompletionProposal(Template template, TemplateContext context, IRegion region,
			Image image, int relevance)
	{
		super(template, context, region, image, relevance);
	}

	/**
	 * Template proposals make up the templates proposal cycle.
	 */
	public ASType getHintType()
	{
		return ASType.TEMPLATES;
	}

	/**
	 * Applies the generic indent, then corrects the indentation of every line the inserted text
	 * spans as ActionScript.
	 */
	protected void applyDefaultIndent(IFlexDocument document, int start, int length) throws BadLocationException
	{
		// the lines first: the generic indent moves the end of the text
		int startLine = document.getLineOfOffset(start);
		int endLine = document.getLineOfOffset(Math.min(start + length, document.getLength()));
		super.applyDefaultIndent(document, start, length);
		ASAutoIndent indenter = new ASAutoIndent();
		indenter.correctIndentation(document, startLine, endLine);
	}

	/**
	 * Imports the types named by the template's import variables, unless the document imports them
	 * already.
	 */
	protected void beforeLinkedMode(ITextViewer viewer, TemplateBuffer templateBuffer,
			Map<TemplateVariable, Position[]> variablePositionInfo, Position startPosition) throws BadLocationException
	{
		IDocument document = viewer.getDocument();
		if (!(document instanceof IASModel))
		{
			return;
		}
		for (TemplateVariable variable : templateBuffer.getVariables())
		{
			if (!"import".equals(variable.getType())) //$NON-NLS-1$
			{
				continue;
			}
			List<String> params = variable.getVariableType().getParams();
			for (String qualifiedName : params)
			{
				qualifiedName = qualifiedName.trim();
				if (qualifiedName.length() == 0 || isImported(document, qualifiedName))
				{
					continue;
				}
				((IASModel) document).insertImport(qualifiedName, startPosition.getOffset());
			}
		}
	}

	/**
	 * @return true if the document has an import of the name or of its whole package
	 */
	private boolean isImported(IDocument document, String qualifiedName)
	{
		int dot = qualifiedName.lastIndexOf('.');
		if (dot < 0)
		{
			// top-level types need no import
			return true;
		}
		String text = document.get();
		String wildcard = qualifiedName.substring(0, dot) + ".*"; //$NON-NLS-1$
		return Pattern.compile("\\bimport\\s+(" + Pattern.quote(qualifiedName) + "|" + Pattern.quote(wildcard) + ")(?![\\w$.])\\s*;?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.matcher(text).find();
	}

	/**
	 * Reindents the preview of the template as ActionScript, in a new document of the same kind.
	 */
	protected String indentProposalInfo(String html)
	{
		TemplateContext context = getContext();
		if (context instanceof DocumentTemplateContext)
		{
			IDocument document = ((DocumentTemplateContext) context).getDocument();
			if (document instanceof IFlexDocument)
			{
				try
				{
					IFlexDocument preview = ((IFlexDocument) document).createInstance(html);
					new ASAutoIndent().correctIndentation(preview, 0, preview.getNumberOfLines() - 1);
					html = preview.get();
				}
				catch (BadLocationException e)
				{
					// the preview stays as it is
				}
			}
		}
		return html;
	}
}
