/*
 * Builds the text of a new file from a template held in a JFace TemplateStore. Subclasses fill the
 * store and the context type registry fields, supply predefined variable values and fallback text,
 * and perform indentation. resolveTemplate joins these steps: it looks up the template, evaluates
 * it in a FileTemplateContext with the variables, falls back to default text, indents when the
 * FileTemplatesManager setting is on, and records the cursor position in the parameter table.
 * Providers sort by editor name.
 */
package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

/**
 * AbstractFileTemplatesProvider is the parent class to all the providers that need to contribute
 * support for file templates.
 */
public abstract class AbstractFileTemplatesProvider implements Comparable<AbstractFileTemplatesProvider>
{
	/*
	 * An AbstractFileTemplatesProvider has a template store that contains the templates 
	 * of the provider.
	 */
	protected TemplateStore 		fTemplateStore;
	/**
	 * Looked up by a template's context type id in resolveTemplate; a template whose context type
	 * id is not registered here gets the default text instead.
	 */
	protected ContextTypeRegistry 	fContextTypeRegistry;
	
	public abstract String getEditorName();
	
	/*
	 * A file template provider can contribute more variables whose values will be replaced by built in logic
	 */
	public abstract HashMap<String, String> getPreDefinedVariablesWithValues(TemplatePersistenceData data, IActionScriptProject project, IFileTemplatesParameterTable parameterTable);
	
	/*
	 * A file template provider should be able to supply the "main application template id of a supported project"
	 */
	public abstract String getMainApplicationTemplateIdOfSupportedProject(IActionScriptProject project);
	
	/*
	 * checks if the provider is of the particular type of template
	 */
	public abstract boolean isProviderTemplateType(String type);
	
	/*
	 * returns the default template
	 */
	protected abstract String getDefaultTemplateText(String type, IActionScriptProject project, IFileTemplatesParameterTable parameterTable);
	
	/*
	 * applies auto indentation
	 */
	protected abstract String applyAutoIndentation(String content, Position cursorPosition);
	
	public ContextTypeRegistry getContextTypeRegistry() 
	{
		return fContextTypeRegistry;
	}

	public TemplatePersistenceData[] getTemplates() 
	{
		// Passing false leaves out templates that the store has marked as deleted.
		return fTemplateStore.getTemplateData(false);
	}
	
	public TemplatePersistenceData getTemplate(String type)
	{
		// The template type string serves as the template id for this lookup, so the result is
		// null when no template has that id.
		return fTemplateStore.getTemplateData(type);
	}
	
	public boolean contains(TemplatePersistenceData templateData)
	{
		// Membership is decided by id only, so a different template object with the same id counts
		// as contained.
		if(fTemplateStore.findTemplateById(templateData.getId()) != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Restore defaults
	 */
	public void restoreDefaults()
	{
		fTemplateStore.restoreDefaults();
	}

	/**
	 * Load templates
	 */
	public void loadTemplates()
	{
		try 
		{
			// An I/O failure is logged and not rethrown, so callers get no signal that loading
			// failed.
			fTemplateStore.load();
		} 
		catch (IOException e) 
		{
			EditorCore.log(e.getMessage(), e);
		}
	}
	
	public void saveTemplates()
	{
		try 
		{
			// As with loading, an I/O failure is only logged and the caller is not told.
			fTemplateStore.save();
		} 
		catch (IOException e) 
		{
			EditorCore.log(e.getMessage(), e);
		}
	}
	

	public String resolveTemplate(String templateType, IActionScriptProject project, IFileTemplatesParameterTable parameterTable) throws BadLocationException, TemplateException 
	{
		String text = null;
		Position cursorPosition = null;
		// Null when the store has no template for this type; everything down to the default-text
		// step is then skipped.
		TemplatePersistenceData template = getTemplate(templateType);
		Template tempolate = null;
		if(template != null)
		{    
			tempolate = template.getTemplate();
		
			TemplateContextType contextType = fContextTypeRegistry.getContextType(tempolate.getContextTypeId());
			if (contextType != null) 
			{
				FileTemplateContext context = new FileTemplateContext(contextType);
				
				// Each map entry becomes a context variable before evaluation, so template
				// variables with these names resolve to the supplied values; a null map adds
				// nothing.
				HashMap<String, String> variables = getPreDefinedVariablesWithValues(template, project, parameterTable);
				if(variables != null)
				{
					Iterator<String> it = variables.keySet().iterator();
					String variable = null;
					while(it.hasNext())
					{
						variable = it.next();
						context.setVariable(variable, variables.get(variable));
					}
				}
				
				TemplateBuffer buffer = context.evaluate(tempolate);			
	            text = buffer.getString();
	            
	           	// Only a FileTemplateContextType yields a cursor position, and it is read after
	           	// evaluation; for any other context type it stays null and no cursor attribute is
	           	// stored.
	           	if(contextType instanceof FileTemplateContextType)
	        	{
	           		cursorPosition = ((FileTemplateContextType)contextType).getCursorPosition();
	        	}
			}
		}
		
		// Reached when no template exists for the type or its context type is not registered.
		if(text == null)
		{
			text = getDefaultTemplateText(templateType, project, parameterTable);
		}
		
		if(FileTemplatesManager.getManager().isAutoIndentNewFiles())
		{
			// The same Position object is handed to the indenter and then stored below, so any
			// change the indenter makes to it is what the parameter table receives.
			text = applyAutoIndentation(text, cursorPosition);
		}
		
        if(cursorPosition != null)
        {
        	// Set only when a position was found, so a stale or absent "cursor" attribute is left
        	// untouched otherwise.
        	parameterTable.setAttributeValue("cursor", cursorPosition);
        }
        
        return text;
	}	
	
	public int compareTo(AbstractFileTemplatesProvider other)
	{
		// Compares editor names alphabetically; if this name, the other provider or its name is
		// null, the result is -1 whichever side is null.
		if((getEditorName() != null) && (other != null) && (other.getEditorName() != null))
		{
			return getEditorName().compareTo(other.getEditorName());
		}
		else
		{
			return -1;
		}
	}
}
