/*
 * Template context type for new CSS files. The constructor registers the standard Eclipse
 * variables (dollar, date, year, time, user and cursor) plus the file-name, project-name and
 * CSS-namespace variables, whose values CSSFileTemplatesProvider supplies. The static register
 * method adds one instance, under the new_css_file id, to a given registry.
 */
package com.adobe.flexide.css.core.filetemplates;

import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;

public class CSSFileTemplatesContextType extends FileTemplateContextType
{
	// --------------------------------------------------------------------------
	//
	// Constructor
	//
	// --------------------------------------------------------------------------

	public CSSFileTemplatesContextType(String id)
	{
		super(id);
		
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		addResolver(new GlobalTemplateVariables.Cursor());
		
		// Project-specific variables, named by the same constants the provider uses as map keys
		// when it supplies their values.
		addResolver(createResolver(CSSFileTemplatesConstants.VARIABLE_FILE_NAME));
		addResolver(createResolver(CSSFileTemplatesConstants.VARIABLE_PROJECT_NAME));
		addResolver(createResolver(CSSFileTemplatesConstants.VARIABLE_CSS_NAMESPACES));
	}
	
	// --------------------------------------------------------------------------
	//
	// Static methods
	//
	// --------------------------------------------------------------------------
	
	/**
	 * Register all file template context types with the specified context type registry.
	 * @param registry the context type registry
	 */
	public static void registerFileTemplateContextTypes(ContextTypeRegistry registry)
	{
		// Registers under the NEW_CSS_FILE id, so the registry can look this context type up by
		// that string.
		registry.addContextType(
			new CSSFileTemplatesContextType(CSSFileTemplatesConstants.NEW_CSS_FILE));
	}
	
	// --------------------------------------------------------------------------
	//
	// Overridden methods: FileTemplateContextType
	//
	// --------------------------------------------------------------------------
	
	/*
	 * @see com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType#createResolver(java.lang.String, boolean)
	 */
	protected FileTemplateVariableResolver createResolver(String type, boolean ignoreLineIfVariableEmpty)
	{
		// The description comes from the message bundle under 'CSSFileTemplates.Variables.' plus
		// the variable name; for example, project_name gives the key
		// CSSFileTemplates.Variables.project_name, and a missing key yields that key wrapped in
		// exclamation marks.
		return new FileTemplateVariableResolver(
			type,
			Messages.getString("CSSFileTemplates.Variables." + type), //$NON-NLS-1$
			ignoreLineIfVariableEmpty);
	}
}
