package com.adobe.flexide.editorcore.filetemplates;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * Resolves a file template variable to the value set in the template context under its type. When it
 * may ignore its line, a line that holds nothing else is dropped when the value is empty.
 */
public class FileTemplateVariableResolver extends TemplateVariableResolver
{
	private final boolean fIgnoreLineIfVariableEmpty;

	public FileTemplateVariableResolver(String type, String description, boolean ignoreLineIfVariableEmpty)
	{
		super(type, description);
		fIgnoreLineIfVariableEmpty = ignoreLineIfVariableEmpty;
	}

	public boolean isIgnoreLineIfVariableEmpty()
	{
		return fIgnoreLineIfVariableEmpty;
	}
}
