package com.adobe.flexide.mxml.core.filetemplates;

import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;

/**
 * Context type for new MXML file templates: the standard global variables plus the file name and
 * what the new file wizard chose (root tag attributes, child tags, root tag).
 */
public class MXMLFileTemplateContextType extends FileTemplateContextType
{
	public static final String VARIABLE_FILE_NAME = "file_name"; //$NON-NLS-1$
	public static final String VARIABLE_WIZARD_ATTRIBUTES = "wizard_attributes"; //$NON-NLS-1$
	public static final String VARIABLE_WIZARD_TAGS = "wizard_tags"; //$NON-NLS-1$
	public static final String VARIABLE_CONTAINER_TAG = "container_tag"; //$NON-NLS-1$

	private static final String PREFIX = "com.adobe.flexide.mxml.core.filetemplates."; //$NON-NLS-1$

	/**
	 * The ids of the new MXML file templates, one context type each
	 */
	public static final String[] FILE_TEMPLATE_IDS = {
		PREFIX + "new_mxml_web_application", //$NON-NLS-1$
		PREFIX + "new_mxml_desktop_application", //$NON-NLS-1$
		PREFIX + "new_mxml_mobile_application", //$NON-NLS-1$
		PREFIX + "new_mxml_component", //$NON-NLS-1$
		PREFIX + "new_mxml_module", //$NON-NLS-1$
		PREFIX + "new_spark_mxml_module", //$NON-NLS-1$
		PREFIX + "new_mxml_skin", //$NON-NLS-1$
	};

	public MXMLFileTemplateContextType(String id)
	{
		super(id);

		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
		addResolver(new GlobalTemplateVariables.Cursor());

		addResolver(createResolver(VARIABLE_FILE_NAME));
		addResolver(createResolver(VARIABLE_WIZARD_ATTRIBUTES, true));
		addResolver(createResolver(VARIABLE_WIZARD_TAGS, true));
		addResolver(createResolver(VARIABLE_CONTAINER_TAG));
	}

	/**
	 * Registers the context type of each new MXML file template with the registry.
	 * 
	 * @param registry the context type registry
	 */
	public static void registerFileTemplateContextTypes(ContextTypeRegistry registry)
	{
		for (String id : FILE_TEMPLATE_IDS)
		{
			registry.addContextType(new MXMLFileTemplateContextType(id));
		}
	}

	/*
	 * @see com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType#createResolver(java.lang.String, boolean)
	 */
	protected FileTemplateVariableResolver createResolver(String type, boolean ignoreLineIfVariableEmpty)
	{
		return new FileTemplateVariableResolver(
			type,
			Messages.getString("MXMLFileTemplates.Variables." + type), //$NON-NLS-1$
			ignoreLineIfVariableEmpty);
	}
}
