package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.codetemplates.AbstractCodeTemplateCompletionProcessor;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/**
 * Offers MXML code templates as completion proposals, after filling the project and file name
 * variables that templates may use. The templates whose names start with the word typed before
 * the offset (letters, digits, '_', '-' and '.') are offered, and replace that word.
 */
public class MXMLCodeTemplateCompletionProcessor extends AbstractCodeTemplateCompletionProcessor
{
	@Override
	public IFlexCompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		return computeCompletionProposals(viewer, offset, null);
	}

	/**
	 * @param contextType - the context type whose templates are offered; null for the templates
	 * offered between tags
	 * @return the proposals; none (never null) without a project or a matching template
	 */
	public IFlexCompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset, String contextType)
	{
		if (contextType == null)
			contextType = MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE;
		ICodeTemplateVariablesTable parametersTable = new MXMLCodeTemplateVariablesTable();

		// calls to the code model are guarded by the code model lock
		synchronized (CMFactory.getLockObject())
		{
			ICodeTemplatesProvider provider = CodeTemplatesManager.getInstance().getProvider(contextType);
			if (provider == null || !(viewer.getDocument() instanceof IFlexDocument))
				return new IFlexCompletionProposal[0];

			IFlexDocument document = (IFlexDocument)viewer.getDocument();
			IProject curProj = CMFactory.getManager().getProjectForDocument(document);
			if (curProj != null)
				parametersTable.setAttributeValue("project_name", curProj.getSpecification().getProjectName()); //$NON-NLS-1$

			IFile file = document.getIFile();
			if (file != null)
				parametersTable.setAttributeValue("file_name", file.getName()); //$NON-NLS-1$

			// The table goes onto the shared provider, so it must be set before the templates are
			// evaluated.
			provider.setVariablesTable(parametersTable);

			TemplateContextType[] contextTypes = new TemplateContextType[] { provider.getContextType(contextType) };
			return computeCodeTemplateProposals(viewer, offset, getTypedString(viewer.getDocument(), offset),
					contextTypes);
		}
	}

	/**
	 * @return the word before the offset, e.g. "Scr" for "&lt;fx:Scr"
	 */
	private String getTypedString(IDocument document, int offset)
	{
		try
		{
			int start = offset;
			while (start > 0)
			{
				char c = document.getChar(start - 1);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '-' && c != '.')
					break;
				start--;
			}
			return document.get(start, offset - start);
		}
		catch (BadLocationException e)
		{
			return ""; //$NON-NLS-1$
		}
	}

	@Override
	public Image getImage(Template template)
	{
		return FlexImageDatabase.get("template"); //$NON-NLS-1$
	}

	@Override
	public ICodeTemplateCompletionProposal createProposal(Template template, TemplateContext context,
			IRegion region, int relevance)
	{
		return new MXMLCodeTemplateCompletionProposal(template, context, region, getImage(template), relevance);
	}
}
