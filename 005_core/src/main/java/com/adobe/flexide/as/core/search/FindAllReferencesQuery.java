/*
 * Runs a search query over reference occurrences of the given definition within the project and
 * scope. Its accept test keeps only plain references, so instance occurrences and accessor matches
 * are dropped. It also gives the search a localized label and name for display.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

/**
 * Use this class to find all the references to the definition associated
 * with this query.
 */
public class FindAllReferencesQuery extends AbstractSearchQuery
{
    public FindAllReferencesQuery(IDefinition definition, IProject project,
            SearchScope scope)
    {
        super(definition, project, scope);
    }

    /**
     * Both flags must be false for an occurrence to be accepted. Either one being true is enough
     * to reject it.
     */
    @Override
    public boolean accept(IDefinitionOccurrence occurence)
    {
        // Ignore instance occurrences and accessor matches.
        return !occurence.isInstance() && !occurence.isAccessorMatch();
    }

    @Override
    protected SearchFilter getSearchFilter()
    {
        // The call hierarchy processor builds its advanced filter on this same references filter.
        return SearchFilter.REFERENCES_FILTER;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.as.core.search.AbstractSearchQuery#getLabel()
     */
    @Override
    public String getLabel()
    {
        // The superclass label takes priority. The localized references text is used only when
        // that label is null.
        String label = super.getLabel();
        if (label == null)
        {
            return Messages.getString("FindAllReferencesQuery.FindReferences"); //$NON-NLS-1$
        }
        return label;
    }
    
    @Override
    public String getName()
    {
        return Messages.getString("FindAllReferencesQuery.references");    //$NON-NLS-1$
    }
    
    
}
