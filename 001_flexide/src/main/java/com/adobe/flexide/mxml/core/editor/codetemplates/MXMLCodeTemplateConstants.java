package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;

public class MXMLCodeTemplateConstants extends ActionScriptCodeTemplateConstants
{
	/**
	 * Templates offered between tags: the provider ID prefix plus "mxml".
	 */
	public static String MXML_CONTEXT_TYPE = MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "mxml"; //$NON-NLS-1$
	public static String MXML_CONTEXT_TYPE_DESCRIPTION = "MXML"; //$NON-NLS-1$

	/**
	 * Templates offered among the attributes of a tag: the provider ID prefix plus
	 * "mxml_attribute".
	 */
	public static String MXML_ATTRIBUTE_CONTEXT_TYPE = MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID + "mxml_attribute"; //$NON-NLS-1$
	public static String MXML_ATTRIBUTE_CONTEXT_TYPE_DESCRIPTION = "MXML Attributes"; //$NON-NLS-1$
}
