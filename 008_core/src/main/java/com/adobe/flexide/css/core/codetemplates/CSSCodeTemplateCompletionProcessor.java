/*
 * Builds CSS code template proposals for the position being edited. While holding the code model
 * lock, computeCompletionProposals finds the project for the viewer's document and fills a fresh
 * variables table with the project and file names. It hands that table to the CSS template
 * provider, then asks the base class for proposals in the CSS context type, matched against the
 * text from getTypedString. createProposal wraps each match in a CSSCodeTemplateCompletionProposal
 * with the template image. A document that belongs to no project yields null.
 */
package com.adobe.flexide.css.core.codetemplates;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.codetemplates.AbstractCodeTemplateCompletionProcessor;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

public class CSSCodeTemplateCompletionProcessor extends AbstractCodeTemplateCompletionProcessor
{
    @Override
	public IFlexCompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// A new table on every call, so a file name from an earlier request cannot leak into this
		// one.
		ICodeTemplateVariablesTable parametersTable = new CSSCodeTemplateVariablesTable() ;
		int replacementOffset = offset ;

		// calls to the code model are guarded by the code model lock
		synchronized (CMFactory.getLockObject())
		{
			IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument)viewer.getDocument()) ;
			// Returns null, not an empty array, when there is no project.
			if (curProj == null)
				return null ;

			// The key must match the variable name that
			// CSSCodeTemplateContextType.resolvePreDefinedVariables reads.
			parametersTable.setAttributeValue("project_name", curProj.getSpecification().getProjectName()) ; //$NON-NLS-1$

			String alreadyTyped = getTypedString(viewer, offset);
			
			IFile file = ((IFlexDocument)viewer.getDocument()).getIFile() ;
			// With no backing file, file_name stays unset, and the resolver leaves that variable
			// untouched because it finds no String.
			if (file != null)
			{
				String name = file.getName() ;
				parametersTable.setAttributeValue("file_name", name) ; //$NON-NLS-1$
			}
	
			// The provider keeps this table, so it has to be installed before proposals are
			// computed below.
			CodeTemplatesManager.getInstance().getProvider(CSSCodeTemplateConstants.CSS_CONTEXT_TYPE).setVariablesTable(parametersTable);

			TemplateContextType[] contextTypes = new TemplateContextType[] {
					CodeTemplatesManager.getInstance().getProvider(CSSCodeTemplateConstants.CSS_CONTEXT_TYPE)
							.getContextType(CSSCodeTemplateConstants.CSS_CONTEXT_TYPE) };
			return computeCodeTemplateProposals(viewer, replacementOffset, alreadyTyped, contextTypes);
		}
	}
	
	/**
	 * Returns the last whitespace-separated word between the start of the caret's line and the
	 * caret. For the line "  color: re" with the caret at its end, the trimmed text "color: re"
	 * splits into "color:" and "re", so the result is "re". If the document rejects the offset,
	 * the prefix from extractPrefix is kept.
	 */
	private String getTypedString(ITextViewer viewer, int offset)
	{
		String alreadyTyped = super.extractPrefix(viewer, offset);
		try
		{
			IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			alreadyTyped = viewer.getDocument().get(lineInfo.getOffset(),
					offset - lineInfo.getOffset()).trim();
			// After the trim the last element is never an empty gap. A single word or an empty
			// string gives one element, and that text is kept whole.
			String[] words = alreadyTyped.split("\t|\r|\n|\\s");
			if (words.length > 1)
				alreadyTyped = words[words.length - 1];
		}
		catch (BadLocationException e)
		{
		}

		return alreadyTyped ;
	}

	@Override
	public Image getImage(Template template)
	{
		// Every template gets the same shared image, whatever the template.
		return FlexImageDatabase.get("template");
	}

	@Override
	public ICodeTemplateCompletionProposal createProposal(Template template,
			TemplateContext context, IRegion region, int relevance)
	{
		ICodeTemplateCompletionProposal proposal = new CSSCodeTemplateCompletionProposal(template,
				context, region, getImage(template), relevance);
		return proposal;
	}
}
