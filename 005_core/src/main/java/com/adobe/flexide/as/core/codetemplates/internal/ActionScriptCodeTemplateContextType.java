/*
 * Fills in ActionScript code-template variables from a table of attributes that describe the
 * editing context. The context type registers one resolver per supported variable name.
 * resolvePreDefinedVariables then walks the variables of a template buffer, looks up each resolver
 * by the variable's type name and, for the names it knows, sets a value or a list of choices taken
 * from the matching table attribute. An attribute that is absent, of another type or, for some
 * names, empty is ignored, so the variable keeps what it had. Both the index and the var-style
 * variables read a map from type name to lists of variable names.
 */
package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.codetemplates.Messages;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateContextType;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplateVariableResolver;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateVariableType;

public class ActionScriptCodeTemplateContextType extends AbstractCodeTemplateContextType 
{
	/**
	 * Passes the id and the description to the base context type, then adds the global resolvers.
	 */
	public ActionScriptCodeTemplateContextType(String id, String desciption) 
	{
		super(id, desciption);
		addGlobalResolvers();
	}
	
	@Override
    protected void resolvePreDefinedVariables
    (
        final TemplateBuffer buffer,
        final ICodeTemplateVariablesTable variablesTable 
    ) 
    {
        TemplateVariable[] variables = buffer.getVariables();
        
        // Each variable is handled on its own. A variable whose type name has no resolver, or
        // whose resolver is not a CodeTemplateVariableResolver, is left untouched.
        for (int i=0; i<variables.length; i++) 
        {
            TemplateVariable variable= variables[i];
            TemplateVariableType variableType = variable.getVariableType();
            TemplateVariableResolver resolver = getResolver(variableType.getName());
            if (resolver instanceof CodeTemplateVariableResolver)
            {
            	String varName = variableType.getName();
            	
            	// The parameters written in the template become the choice list. With no
            	// parameters nothing is set.
            	if("values".equals(varName)) //$NON-NLS-1$
            	{
            		List<String> params = variableType.getParams();
            		
            		if (params.size() > 0) 
            		{
            			variable.setValues(params.toArray(new String[params.size()]));	
            		}
                }
            	else if("index".equals(varName)) //$NON-NLS-1$
            	{
            		// Picks a loop index name that is not already in use. The names from every
            		// list in the var attribute map are pooled, then i, j, k, i2, i3 and so on are
            		// tried in turn.
            		char start = 'i';
			int suffix = 2;
            		String index = Character.toString(start);
            		
            		Object allVars = variablesTable.getAttributeValue("var"); //$NON-NLS-1$
            		
            		// If the var attribute is missing or is not a map, the default i is used
            		// without any check.
            		if(allVars instanceof HashMap<?,?>)
            		{
				HashMap<String,List<String>> allVarsMap = (HashMap<String, List<String>>)allVars;
            			
				Collection<List<String>> values = allVarsMap.values();
            			
            			List<String> allVarsList = new ArrayList<String>();
						
            			for(List<String> list : values)
            			{
            				allVarsList.addAll(list);
            			}
					
				if(allVarsList.contains(index))
				{
					do
					{
						// Trace with i, j, k and i2 in use: i gives j, j gives k, k is no longer
						// below k so i2 is tried, and i3 is returned.
						if(start<'k')
						{
							index = Character.toString(++start);
						}
						else
						{
							index = "i" + suffix++;//$NON-NLS-1$
						}
					}
					while(allVarsList.contains(index));
				}
            			
            		}
            		
            		String[] values = new String[1];
            		values[0]=index;
            		
            		variable.setValues(values);
            	}
				else if("enclosing_package".equals(varName) || //$NON-NLS-1$
					"enclosing_package_and_type".equals(varName)) //$NON-NLS-1$
			{
				// The value is set even when the string is empty, unlike the group below.
				Object value = variablesTable.getAttributeValue(varName);
				if (value instanceof String)
				{
					variable.setValue((String)value);
				}
			}
				else if("enclosing_method".equals(varName) || //$NON-NLS-1$
					"enclosing_type".equals(varName) || //$NON-NLS-1$
					"file_name".equals(varName) || //$NON-NLS-1$
					"project_name".equals(varName) || //$NON-NLS-1$
					"return_type".equals(varName)) //$NON-NLS-1$
			{
				Object value = variablesTable.getAttributeValue(varName);
				// Only a non-empty string replaces the value; otherwise the variable keeps its
				// default.
				if ((value instanceof String) && ((String)value).length() > 0)
				{
					variable.setValue((String)value);
				}
			}
			else if("enclosing_method_arguments".equals(varName)) //$NON-NLS-1$
			{
				Object values = variablesTable.getAttributeValue(varName);

				if(values instanceof List<?>)
				{
					// for a List, value.toString() returns values seperated by comma which is the value we want.
					String value = values.toString().substring(1,values.toString().length()-1);  // strip the [ ] brackets;
					// For example, a list holding x and y prints as [x, y] and becomes the single
					// value x, y. An empty list yields an empty value.
					variable.setValues(new String[]{value});
				}
			}
            	else if("array".equals(varName)) //$NON-NLS-1$
            	{
            		Object values = variablesTable.getAttributeValue(varName);
        			// Only a non-empty list is used, and its elements become the choices.
        			if ((values instanceof List<?>) && ((List<?>)values).size() > 0)
        			{
        				variable.setValues(((List<?>)values).toArray(new String[((List<?>)values).size()]));
        			}
            	}
            	else if("var".equals(varName) || "local_var".equals(varName) //$NON-NLS-1$ //$NON-NLS-2$
            			|| "field".equals(varName)) //$NON-NLS-1$
            	{
            		Object variableValues = variablesTable.getAttributeValue(varName);
    				// The attribute maps each type name to the names of the variables declared
    				// with that type.
    				if(variableValues instanceof HashMap<?,?>)
    				{
						HashMap<String,List<String>> variableValuesMap = (HashMap<String, List<String>>)variableValues;
						List<String> params = variableType.getParams();
						List<String> matchingTypes = new ArrayList<String>();	
						
						// Without type parameters every known name is offered. With parameters,
						// only names whose type isSubType of one of the given types are offered,
						// checked against the current document.
						if(params.size()==0)
						{
							Collection<List<String>> values = variableValuesMap.values();
	            			
	            			for(List<String> list : values)
	            			{
	            				matchingTypes.addAll(list);
	            			}
						}
						else
						{
							IFlexDocument document = (IFlexDocument)variablesTable.getAttributeValue("com.adobe.flexide.as.core.codetemplates.currentDocument"); //$NON-NLS-1$
							
							// Each given type scans every key in the map, so one declared type can
							// contribute names for several parameters.
							for(int j=0;j<params.size();j++)
							{
								String givenType = params.get(j);
								Iterator<String> itr = variableValuesMap.keySet().iterator();
								
								while(itr.hasNext()){
									String varType = (String)itr.next();
									if(CodeTemplatesUtility.isSubType(varType, givenType, document))
										matchingTypes.addAll(variableValuesMap.get(varType));
								}
							}
						}
						
						if(matchingTypes.size()>0)
						{
							// The choices are sorted by name. If nothing matched, the variable is
							// left as it was.
							Collections.sort(matchingTypes);
							variable.setValues(matchingTypes.toArray(new String[0]));
						}
					}
            	}
            	else if("import".equals(varName)) //$NON-NLS-1$
            	{
            		// Inserts no text and marks the variable as resolved and unambiguous.
            		variable.setValue(""); //$NON-NLS-1$
            		variable.setUnambiguous(true);
            		variable.setResolved(true);
            	}
            	else if("worker_manager_class_name".equals(varName)) //$NON-NLS-1$
            	{
            		Object attributeValue = variablesTable.getAttributeValue(varName);
    				// Set only when the attribute is a string.
    				if(attributeValue instanceof String)
    				{
    					variable.setValue((String)attributeValue);
    				}
            	}
            }
        }
    }

	@Override
	protected void addResolvers() 
	{
        // Registers a resolver with a localized description for each of the sixteen variable names
        // that resolvePreDefinedVariables handles by name.
        addResolver(createResolver("local_var", Messages.getString("ASCodeTemplateVariable.LOCAL_VAR_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("var", Messages.getString("ASCodeTemplateVariable.VAR_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("array", Messages.getString("ASCodeTemplateVariable.ARRAY_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("values", Messages.getString("ASCodeTemplateVariable.VALUES_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("field", Messages.getString("ASCodeTemplateVariable.FIELD_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("file_name", Messages.getString("ASCodeTemplateVariable.FILE_NAME_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("enclosing_method", Messages.getString("ASCodeTemplateVariable.ENCLOSING_METHOD_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$
      	addResolver(createResolver("enclosing_method_arguments", Messages.getString("ASCodeTemplateVariable.ENCLOSING_METHOD_ARGUMENTS_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$
        addResolver(createResolver("enclosing_package", Messages.getString("ASCodeTemplateVariable.ENCLOSING_PACKAGE_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("enclosing_package_and_type", Messages.getString("ASCodeTemplateVariable.ENCLOSING_PACKAGE_AND_TYPE_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("enclosing_type", Messages.getString("ASCodeTemplateVariable.ENCLOSING_TYPE_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("index", Messages.getString("ASCodeTemplateVariable.INDEX_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("project_name", Messages.getString("ASCodeTemplateVariable.PROJECT_NAME_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("return_type", Messages.getString("ASCodeTemplateVariable.RETURN_TYPE_DESCRIPTION"))); //$NON-NLS-1$//$NON-NLS-2$
        addResolver(createResolver("import", Messages.getString("ASCodeTemplateVariable.IMPORT_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$
        addResolver(createResolver("worker_manager_class_name", Messages.getString("ASCodeTemplateVariable.WORKER_MANAGER_CLASS_NAME_DESCRIPTION"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
}
