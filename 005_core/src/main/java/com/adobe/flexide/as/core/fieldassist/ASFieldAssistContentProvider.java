package com.adobe.flexide.as.core.fieldassist;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.IASContentProvider;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Offers proposals built from the provider's definitions whose base name matches the typed text.
 */
public class ASFieldAssistContentProvider implements IContentProposalProvider
{
    private IProjectSpecification fSpec;
    private IASContentProvider fProvider;

    /**
     * Construct the content provider for a field assist
     * 
     * @param provider
     *            IASContentProvider allows for custom provider that change the definitions exposed. The content
     *            provider will always filter against the passed project spec
     */
    public ASFieldAssistContentProvider(IProjectSpecification spec, IASContentProvider provider)
    {
        fSpec = spec;
        fProvider = provider;
    }

    @Override
    public IContentProposal[] getProposals(String contents, int position)
    {
        // Fetching and building all proposals happen under one code-model lock. Each
        // ASContentProposal takes the same lock again, which Java monitors allow.
        synchronized (CMFactory.getLockObject())
        {
            // all the definitions we want to search against
            IDefinition[] types = fProvider.getDefinitions(fSpec);

            // find the best match up to the passed content
            StartsWithMatcher m = new StartsWithMatcher();
            // The whole contents string is the filter and position is not used.
            m.setFilter(contents, false);

            // gather the proposal objects to use
            ArrayList<ASContentProposal> matches = new ArrayList<ASContentProposal>(types.length);
            for (int i = 0; i < types.length; i++)
            {
                // Empty contents skips the matcher, so every definition is proposed.
                if ((contents.length() == 0) || m.matches(types[i].getBaseName()))
                {
                    matches.add(new ASContentProposal(fSpec, types[i]));
                }
            }
            // String.compareTo is case-sensitive, so uppercase keys sort before lowercase ones.
            Collections.sort(matches, new Comparator<ASContentProposal>()
            {
                @Override
                public int compare(ASContentProposal o1, ASContentProposal o2)
                {
                    return o1.getSortString().compareTo(o2.getSortString());
                }
            });

            // Returns an empty array when nothing matches.
            return matches.toArray(new ASContentProposal[0]);
        }
    }
}
