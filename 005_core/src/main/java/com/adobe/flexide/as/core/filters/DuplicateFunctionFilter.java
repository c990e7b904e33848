package com.adobe.flexide.as.core.filters;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexide.as.core.contentassist.IDefinitionFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * This filter prevents clashing methods from appearing in proposal. Note: a filter is only good for one request and needs
 * to be created fresh for every request
 * 
 */
public class DuplicateFunctionFilter implements IDefinitionFilter
{
    /**
     * Keys of functions accepted so far. The set only grows, so reusing a filter would reject
     * functions already shown by an earlier request.
     */
    private Set<String> fMethods;
    private ICompilerProject fProject;

    public DuplicateFunctionFilter(ICompilerProject project)
    {
        fProject = project;
        fMethods = new HashSet<String>();
    }

    /**
     * Non-function definitions always pass. Only the first function with a given key passes, and
     * later ones with the same key are rejected.
     */
    @Override
    public boolean accept(IDefinition definition)
    {
        if (definition instanceof IFunctionDefinition)
        {
            IFunctionDefinition function = (IFunctionDefinition) definition;

            StringBuilder functionStringBuffer = new StringBuilder();
            // Include the namespace in the method signature
            INamespaceDefinition namespace = definition.getNamespaceReference()
                    .resolveNamespaceReference(fProject);
            // If the namespace does not resolve, the key starts with the bare name.
            if (namespace != null)
            {
                functionStringBuffer.append(namespace.getBaseName() + " ");
            }
            functionStringBuffer.append(function.getBaseName());

            // Includes the return type for all methods but getters and setters
            if ((definition instanceof IFunctionDefinition) && !(definition instanceof IGetterDefinition)
                    && !(definition instanceof ISetterDefinition))
            {
                // Getters and setters get no return type, so a getter and setter of one class
                // property share a key and only the first is kept.
                functionStringBuffer.append(":");
                functionStringBuffer.append(function.getReturnTypeAsDisplayString());
            }

            // Add the function classification
            if (function.getFunctionClassification() != IFunctionDefinition.FunctionClassification.CLASS_MEMBER
                    && function.getFunctionClassification() != IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER)
            {
                // Class and interface members get no classification text, so a class method and an
                // interface method with the same key count as duplicates.
                functionStringBuffer.append(function.getFunctionClassification());
            }

            // Add the package name, in case it reside in a different package
            if (function.getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER)
            {
                // Same-named package functions from different packages get distinct keys and both
                // stay.
                functionStringBuffer.append(function.getPackageName());
            }

            String functionString = functionStringBuffer.toString();
            // Parameters are not in the key, so functions differing only in parameters count as
            // duplicates.
            if (fMethods.contains(functionString))
            {
                return false;
            }
            fMethods.add(functionString);
        }
        return true;
    }

}
