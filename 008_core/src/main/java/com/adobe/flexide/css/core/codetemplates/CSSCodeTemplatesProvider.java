/*
 * Supplies CSS templates backed by the CSS editor core's context type registry and template store.
 * registerCodeTemplateContextTypes adds the one CSS context type, contains recognises only its ID,
 * and setVariablesTable keeps the table that the completion processor fills for each request.
 */
package com.adobe.flexide.css.core.codetemplates;

import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

public class CSSCodeTemplatesProvider extends AbstractCodeTemplatesProvider
{
	/**
	 * Prefix to which CSS_CONTEXT_TYPE appends "css".
	 */
	public static String CSS_CODE_TEMPLATES_ID = "com.adobe.flexide.css.core.codetemplates."; //$NON-NLS-1$

	public CSSCodeTemplatesProvider()
	{
		fContextTypeRegistry = CSSEditorCore.getDefault().getCodeTemplatesContextTypeRegistry();

		fTemplateStore = CSSEditorCore.getDefault().getTemplateStore();
	}

	@Override
	public boolean contains(String contextTypeId)
	{
		if (contextTypeId.equals(CSSCodeTemplateConstants.CSS_CONTEXT_TYPE))
			return true ;
						
		return false ;
	}

	/**
	 * @private
	 */
	public static void registerCodeTemplateContextTypes(ContextTypeRegistry registry)
	{
		registry.addContextType(new CSSCodeTemplateContextType( CSSCodeTemplateConstants.CSS_CONTEXT_TYPE,  CSSCodeTemplateConstants.CSS_CONTEXT_TYPE_DESCRIPTION));
	}

	/**
	 * Replaced on every completion request, so the most recent table wins.
	 */
	public void setVariablesTable(ICodeTemplateVariablesTable variables) {

		fvariablesTable = variables;
	}

	@Override
	public int compareTo(ICodeTemplatesProvider o)	{
		return 0;
	}
	
	

}
