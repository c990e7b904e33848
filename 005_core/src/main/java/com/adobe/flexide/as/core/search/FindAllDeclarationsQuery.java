/*
 * Runs a search query over declaration occurrences of the given definition within the project and
 * scope. Its accept test turns away accessor matches. It also gives the search a localized label
 * and name for display.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

public class FindAllDeclarationsQuery extends AbstractSearchQuery
{
    public FindAllDeclarationsQuery(IDefinition definition, IProject project,
            SearchScope scope)
    {
        super(definition, project, scope);
    }

    /**
     * Returns false for any occurrence that the index flags as an accessor match, and true for
     * every other occurrence, whatever kind of declaration it is.
     */
    @Override
    public boolean accept(IDefinitionOccurrence occurence)
    {
        /*
         * Skip the accessor nodes matches.
         */
        return !occurence.isAccessorMatch();
    }

    @Override
    protected SearchFilter getSearchFilter()
    {
        return SearchFilter.DECLARATIONS_FILTER;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.as.core.search.AbstractSearchQuery#getLabel()
     */
    @Override
    public String getLabel()
    {
        // A non-null label from the superclass is returned unchanged. Only a null label falls back
        // to the localized declarations text.
        String label = super.getLabel();
        if (label == null)
        {
            return Messages.getString("FindAllDeclarationsQuery.FindDeclarations");   //$NON-NLS-1$
        }
        return label;
    }

    @Override
    public String getName()
    {
        return Messages.getString("FindAllDeclarationsQuery.name");
    }
    
    
}
