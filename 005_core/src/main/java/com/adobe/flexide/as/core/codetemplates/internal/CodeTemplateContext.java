package com.adobe.flexide.as.core.codetemplates.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/**
 * A template context outside any document, for code generation: evaluating a template gives its
 * text with the variables resolved by the context type (for code templates, from the variables
 * table of the context type's provider).
 */
public class CodeTemplateContext extends TemplateContext
{
	public CodeTemplateContext(TemplateContextType contextType)
	{
		super(contextType);
	}

	/**
	 * Translates the pattern and resolves its variables. The text is not indented; callers place
	 * it.
	 */
	@Override
	public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException
	{
		TemplateTranslator translator = new TemplateTranslator();
		TemplateBuffer buffer = translator.translate(template);
		getContextType().resolve(buffer, this);
		return buffer;
	}

	/**
	 * Any template of this context's type can be evaluated.
	 */
	@Override
	public boolean canEvaluate(Template template)
	{
		return template != null && getContextType().getId().equals(template.getContextTypeId());
	}
}
