/*
 * String keys for the CSS file templates: the context type id, the full template id that the
 * provider recognizes, and the names of the three template variables that the context type
 * resolves and the provider fills in.
 */
package com.adobe.flexide.css.core.filetemplates;

public class CSSFileTemplatesConstants
{
	// --------------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------------

	public static final String NEW_CSS_FILE = "new_css_file"; //$NON-NLS-1$
	public static final String NEW_CSS_FILE_ID =
		"com.adobe.flexide.css.core.filetemplates.new_css_file"; //$NON-NLS-1$
	
	// --------------------------------------------------------------------------

	public static final String VARIABLE_FILE_NAME    = "file_name";    //$NON-NLS-1$
	public static final String VARIABLE_PROJECT_NAME = "project_name"; //$NON-NLS-1$
	public static final String VARIABLE_CSS_NAMESPACES = "css_namespaces"; //$NON-NLS-1$
}
