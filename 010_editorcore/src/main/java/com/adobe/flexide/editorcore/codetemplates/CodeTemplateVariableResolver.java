package com.adobe.flexide.editorcore.codetemplates;

import org.eclipse.jface.text.templates.TemplateVariableResolver;

/**
 * Resolver of a code template variable whose value comes from the code template variables table: the
 * context type fills the variables it resolves from the table before the other resolvers run.
 */
public class CodeTemplateVariableResolver extends TemplateVariableResolver
{
	public CodeTemplateVariableResolver(String type, String description)
	{
		super(type, description);
	}
}
