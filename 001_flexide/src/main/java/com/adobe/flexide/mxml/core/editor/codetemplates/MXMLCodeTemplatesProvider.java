package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

/**
 * The code templates of MXML documents: those offered between tags and those offered among the
 * attributes of a tag.
 */
public class MXMLCodeTemplatesProvider extends AbstractCodeTemplatesProvider
{
	/**
	 * Ends in a dot, so appending "mxml" forms the context type id.
	 */
	public static String MXML_CODE_TEMPLATES_ID = "com.adobe.flexide.mxml.core.codetemplates."; //$NON-NLS-1$

	public MXMLCodeTemplatesProvider()
	{
		fContextTypeRegistry = MXMLCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry();

		fTemplateStore = MXMLCorePlugin.getDefault().getTemplateStore();
	}

	@Override
	public boolean contains(String contextTypeId)
	{
		return MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE.equals(contextTypeId)
				|| MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE.equals(contextTypeId);
	}

	/**
	 * Adds the MXML context types to the registry.
	 */
	public static void registerCodeTemplateContextTypes(ContextTypeRegistry registry)
	{
		registry.addContextType(new MXMLCodeTemplateContextType(MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE,
				MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE_DESCRIPTION));
		registry.addContextType(new MXMLCodeTemplateContextType(MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE,
				MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE_DESCRIPTION));
	}

	public void setVariablesTable(ICodeTemplateVariablesTable variables)
	{
		// Replaced on each completion request, so only the latest request's values are seen.
		fvariablesTable = variables;
	}

	@Override
	public int compareTo(ICodeTemplatesProvider o)
	{
		return 0;
	}
}
