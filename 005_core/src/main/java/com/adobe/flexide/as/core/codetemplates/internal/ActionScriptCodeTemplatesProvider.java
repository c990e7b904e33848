/*
 * Supplies the ActionScript code templates to the editor. The constructor takes the context type
 * registry and the template store from the core plugin's shared instance. contains answers whether
 * a context type id is one of four ActionScript context types. registerCodeTemplateContextTypes
 * adds one ActionScriptCodeTemplateContextType for each of the same four ids to a given registry,
 * so the two lists must be kept in step.
 */
package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

public class ActionScriptCodeTemplatesProvider extends AbstractCodeTemplatesProvider 
{
	public static final String ACTIONSCRIPT_CODE_TEMPLATES_ID = "com.adobe.flexide.as.core.codetemplates."; //$NON-NLS-1$
	
	
	public ActionScriptCodeTemplatesProvider() 
	{
		// Both inherited fields come from the same plugin instance, so templates are looked up
		// against the registry that holds the registered context types.
		fContextTypeRegistry = ASCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry();
		fTemplateStore = ASCorePlugin.getDefault().getTemplateStore();   
	}
	
	@Override
	public boolean contains(String ContextTypeId)
	{
		// The id must not be null, because equals is called on it. Any id other than the four
		// ActionScript constants returns false.
		if(ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE) ||
		   ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE) ||
		   ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE) ||
		   ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE) )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds one context type per ActionScript id, each with its matching description. An id added
	 * here but not listed in contains would not be claimed by this provider.
	 */
	public static void registerCodeTemplateContextTypes(ContextTypeRegistry registry) 
	{
		registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE, ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE_DESCRIPTION));
		registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE, ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE_DESCRIPTION));
		registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE, ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE_DESCRIPTION));
		registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE, ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE_DESCRIPTION));
	}

	/**
	 * Always ranks this provider equal to any other, so sorting gives it no order relative to
	 * other providers.
	 */
	public int compareTo(ICodeTemplatesProvider o)
	{
		return 0;
	}
	
}
