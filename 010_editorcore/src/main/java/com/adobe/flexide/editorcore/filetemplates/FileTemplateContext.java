/*
 * Evaluates a template by translating its pattern into a buffer of text and variables, then
 * letting the context type given at construction resolve those variables against this context;
 * every template is accepted.
 */
package com.adobe.flexide.editorcore.filetemplates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/**
 * The context a new-file template is evaluated in: its variables are the values set on it.
 */
public class FileTemplateContext extends TemplateContext
{
	public FileTemplateContext(TemplateContextType contextType)
	{
		super(contextType);
	}

	@Override
	public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException
	{
		TemplateBuffer buffer = new TemplateTranslator().translate(template);
		// Resolution is left to the context type, so a FileTemplateContextType here also drops
		// emptied lines and records the cursor.
		getContextType().resolve(buffer, this);
		return buffer;
	}

	@Override
	public boolean canEvaluate(Template template)
	{
		return true;
	}
}
