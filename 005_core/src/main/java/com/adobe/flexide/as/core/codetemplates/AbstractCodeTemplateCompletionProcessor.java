package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the code template completion processors: it offers, as proposals, the templates of some
 * context types whose names start with what was typed. The templates come from the code templates
 * provider of each context type (see CodeTemplatesManager); subclasses fill the provider's variables
 * table first and create the proposals.
 */
public abstract class AbstractCodeTemplateCompletionProcessor extends TemplateCompletionProcessor
{
	/**
	 * The context types of the last request, for getContextType.
	 */
	private TemplateContextType[] fContextTypes;

	/**
	 * Creates a proposal for each template of the context types whose name starts with the typed
	 * text (ignoring case; all of them when nothing was typed). The proposals replace the typed text
	 * and are sorted by template name.
	 * 
	 * @param viewer the viewer the proposals are for
	 * @param offset the offset of the request
	 * @param typed the text typed before the offset that the templates replace
	 * @param contextTypes the context types whose templates are offered
	 * @return the proposals, none if no template fits
	 */
	protected IFlexCompletionProposal[] computeCodeTemplateProposals(ITextViewer viewer, int offset, String typed,
			TemplateContextType[] contextTypes)
	{
		fContextTypes = contextTypes;
		if (typed == null)
		{
			typed = ""; //$NON-NLS-1$
		}
		String prefix = typed.toLowerCase();
		int start = Math.max(0, offset - typed.length());
		IRegion region = new Region(start, offset - start);
		List<ICodeTemplateCompletionProposal> proposals = new ArrayList<ICodeTemplateCompletionProposal>();

		for (TemplateContextType contextType : contextTypes)
		{
			if (contextType == null)
			{
				continue;
			}
			TemplateContext context = new DocumentTemplateContext(contextType, viewer.getDocument(), region.getOffset(),
					region.getLength());
			Template[] templates = getTemplates(contextType.getId());
			for (Template template : templates)
			{
				if (template.getName().toLowerCase().startsWith(prefix) && context.canEvaluate(template))
				{
					ICodeTemplateCompletionProposal proposal = createProposal(template, context, region,
							getRelevance(template, typed));
					if (proposal != null)
					{
						proposals.add(proposal);
					}
				}
			}
		}

		Collections.sort(proposals, new Comparator<ICodeTemplateCompletionProposal>()
		{
			public int compare(ICodeTemplateCompletionProposal o1, ICodeTemplateCompletionProposal o2)
			{
				return o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
			}
		});
		return proposals.toArray(new IFlexCompletionProposal[proposals.size()]);
	}

	/**
	 * @return the templates of the context type, as its code templates provider has them; none if
	 *         no provider has the context type
	 */
	protected Template[] getTemplates(String contextTypeId)
	{
		ICodeTemplatesProvider provider = CodeTemplatesManager.getInstance().getProvider(contextTypeId);
		if (provider == null)
		{
			return new Template[0];
		}
		Template[] templates = provider.getTemplates(contextTypeId);
		return templates == null ? new Template[0] : templates;
	}

	/**
	 * @return the first context type of the last request, or null before any request
	 */
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region)
	{
		return fContextTypes == null || fContextTypes.length == 0 ? null : fContextTypes[0];
	}

	protected Image getImage(Template template)
	{
		return FlexImageDatabase.get("template"); //$NON-NLS-1$
	}

	/**
	 * Creates the proposal of a template.
	 */
	public abstract ICodeTemplateCompletionProposal createProposal(Template template, TemplateContext context,
			IRegion region, int relevance);
}
