package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexide.editorcore.EditorCore;

import java.io.IOException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

/**
 * Abstract class encapsulating the code template context model and the storage
 * of templates. It gives access to all code templates for a given context.
 */
public abstract class AbstractCodeTemplatesProvider implements ICodeTemplatesProvider {
	/**
	 * Subclasses must set fTemplateStore and fContextTypeRegistry before templates or context
	 * types are requested. The asserts only check this when assertions are enabled, and
	 * getTemplate does not check at all.
	 */
	protected TemplateStore fTemplateStore;
	protected ContextTypeRegistry fContextTypeRegistry;
	protected ICodeTemplateVariablesTable fvariablesTable;
	
	/**
	 * Sets a table of variables used in code templates provided
	 * by this provider.
	 */
	public void setVariablesTable(ICodeTemplateVariablesTable variables)
	{
		// May be null; getVariablesTable returns null until a table is set, and
		// CodeTemplatesManager passes that null on.
		fvariablesTable = variables;
	}

	/**
	 * Gets the table of variables provided for code templates
	 */
	public ICodeTemplateVariablesTable getVariablesTable()
	{
		return fvariablesTable; 
	}
	
	/**
	 * Returns the context type registry for this provider. 
	 * 
	 * @return the context type registry for this provider
	 */
	public ContextTypeRegistry getContextTypeRegistry() {
		return fContextTypeRegistry;
	}

	/**
	 * Load code templates from storage.
	 */
	public void loadTemplates() {
		try {
			// A load failure is logged and swallowed, so the store keeps whatever it held and
			// callers carry on.
			fTemplateStore.load();
		} catch (IOException e) {
			EditorCore.log(e.getMessage(), e);
		}
	}

	/**
	 * Provides the templates for a given context along with their 
	 * corresponding context type.
	 * 
	 * @param contextTypeId
	 *            - one of the context's values returned by
	 *            getContextTypeRegistry()
	 * @see getContextTypeRegistry()
	 */
	public Template[] getTemplates(String contextTypeId) {
		assert fTemplateStore != null; 
		return fTemplateStore.getTemplates(contextTypeId);
	}

	/**
	 * Returns the context type corresponding to the given id.
	 * 
	 * @param contextTypeId the context id.
     * @return the context type corresponding to the given id. 
	 */
	public TemplateContextType getContextType(String contextTypeId) {
		assert fContextTypeRegistry != null;
		return fContextTypeRegistry.getContextType(contextTypeId);
	}

	/**
	 * Checks whether the given context type is provided by this provider.  
	 * 
	 * @param contextTypeId the context type id.
     * @return true if the context type is provided by this provider; otherwhise, returns false 
	 */
	public abstract boolean contains(String contextTypeId);
	
	/**
	 * Gets the template corresponding to the given id.  
	 * 
	 * @param id - the template id.
     * @return the template corresponding to the given id.  
	 */
	public TemplatePersistenceData getTemplate(String id)
	{
		return fTemplateStore.getTemplateData(id);	
	}

	/**
	 * Translates the given template to the corresponding template buffer.
	 * This base implementation resolves nothing.
	 * 
	 * @param templateId - the template id.
     * @return null    
	 */
	public TemplateBuffer resolveTemplate(String templateId) throws BadLocationException, TemplateException
	{		
		// Subclasses that expand templates override this; callers must handle null.
		return null;
	}
}
