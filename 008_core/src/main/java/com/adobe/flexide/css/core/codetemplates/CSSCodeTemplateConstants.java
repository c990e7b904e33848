/*
 * CSS_CONTEXT_TYPE joins the provider ID prefix with "css"; the same ID both registers and looks
 * up the context type.
 */
package com.adobe.flexide.css.core.codetemplates;

import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;

public class CSSCodeTemplateConstants extends ActionScriptCodeTemplateConstants
{
    public static String CSS_CONTEXT_TYPE = CSSCodeTemplatesProvider.CSS_CODE_TEMPLATES_ID + "css"; //$NON-NLS-1$
    public static String CSS_CONTEXT_TYPE_DESCRIPTION = "CSS"; //$NON-NLS-1$
}
