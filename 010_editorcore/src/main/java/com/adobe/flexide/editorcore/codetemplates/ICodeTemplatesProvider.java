package com.adobe.flexide.editorcore.codetemplates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

/**
 * Provides the code templates of some context types. Providers are contributed to the extension point
 * com.adobe.flexide.editorcore.codeTemplatesProvider; CodeTemplatesManager orders them by compareTo.
 */
public interface ICodeTemplatesProvider extends Comparable<ICodeTemplatesProvider>
{
	/**
	 * @return true if this provider has the context type.
	 */
	boolean contains(String contextTypeId);

	ICodeTemplateVariablesTable getVariablesTable();

	void setVariablesTable(ICodeTemplateVariablesTable variables);

	ContextTypeRegistry getContextTypeRegistry();

	void loadTemplates();

	Template[] getTemplates(String contextTypeId);

	TemplateContextType getContextType(String contextTypeId);

	TemplatePersistenceData getTemplate(String id);

	TemplateBuffer resolveTemplate(String templateId) throws BadLocationException, TemplateException;
}
