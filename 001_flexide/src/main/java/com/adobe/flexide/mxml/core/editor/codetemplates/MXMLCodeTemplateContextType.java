/*
 * Supplies the context type for MXML code templates, which resolves the variables "file_name",
 * "project_name" and "values" along with the global ones. The constructor adds the global
 * resolvers, and addResolvers registers the three named ones. When a template buffer is filled,
 * resolvePreDefinedVariables walks its variables. It copies the file and project names from the
 * variables table filled for the current completion request, and turns the parameters written in
 * the template into the choices of a "values" variable.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.as.core.codetemplates.Messages;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateContextType;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplateVariableResolver;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.List;

import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateVariableType;

/**
 * The context type of MXML code templates: the global variables, the file and project name, and
 * "values" (a choice among the parameters).
 */
public class MXMLCodeTemplateContextType extends AbstractCodeTemplateContextType
{
    public MXMLCodeTemplateContextType(String id, String name)
    {
        super(id, name);
        addGlobalResolvers();
    }
    
    @SuppressWarnings("nls")
    @Override
    protected void addResolvers()
    {
        addResolver(createResolver("file_name", Messages
                .getString("ASCodeTemplateVariable.FILE_NAME_DESCRIPTION")));
        addResolver(createResolver("project_name", Messages
                .getString("ASCodeTemplateVariable.PROJECT_NAME_DESCRIPTION")));
        addResolver(createResolver("values", Messages
            		.getString("ASCodeTemplateVariable.VALUES_DESCRIPTION")));  
    }

    /**
     * Resolves the predefined template variables from the given variables table.
     */
    @SuppressWarnings("nls")
    protected void resolvePreDefinedVariables(TemplateBuffer templateBuffer, ICodeTemplateVariablesTable variablesTable)
    {
        TemplateVariable[] variables = templateBuffer.getVariables() ;
        for(int i = 0; i < variables.length; i++)
        {
        	TemplateVariable templateVar = variables[i] ;
            TemplateVariableType varType = templateVar.getVariableType();
            
            // The resolver is found by the variable's type name, so only variables whose type has
            // a CodeTemplateVariableResolver registered here are filled below; all others are
            // skipped.
            TemplateVariableResolver resolver = this.getResolver(varType.getName());
            if (resolver instanceof CodeTemplateVariableResolver)
            {
            	String varName = varType.getName();
            	if("file_name".equals(varName) || "project_name".equals(varName))
            	{
                    // A name that is missing from the table, or a value that is not a String,
                    // leaves the variable unchanged.
                    Object value = variablesTable.getAttributeValue(varName);
                    if(value instanceof String)
                        templateVar.setValue((String)value);
            	}
            	else if("values".equals(varName))
            	{
            		// These are the parameters written after the type, e.g. ${v:values(a,b)}
            		// offers "a" and "b"; with no parameters the variable is left unchanged.
            		List<String> list = varType.getParams();
                	if (list.size() > 0)
                	{
                		templateVar.setValues(list.toArray(new String[list.size()]));
                	} 
            	}
            }            
        }                
    }
}
