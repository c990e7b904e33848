package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the code model's search index of a project (IProject.getIndex("searchIndex")): finds
 * the occurrences of a definition in the project's files.
 */
public interface ISearchIndex
{
	/**
	 * Hands the collector each occurrence (an IDefinitionOccurrence) of the definition in the scope
	 * that the filter lets through, in the order of the files and of the offsets in them (see
	 * CollectorAdapter: a collector that is an ISearchProgressListener may cancel the search).
	 */
	void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, CollectorAdapter collector);

	/** The same for the definition the link resolves to. */
	void getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter, CollectorAdapter collector);

	/** All the occurrences of the definition in the scope that the filter lets through, in that order. */
	default IOccurrence[] getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter)
	{
		List<IOccurrence> occurrences = new ArrayList<IOccurrence>();
		getOccurrences(definition, scope, filter, new CollectorAdapter()
		{
			@Override
			public boolean addOccurrence(IOccurrence result)
			{
				occurrences.add(result);
				return true;
			}
		});
		return occurrences.toArray(new IOccurrence[occurrences.size()]);
	}

	/** The same for the definition the link resolves to. */
	default IOccurrence[] getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter)
	{
		IDefinition definition = link == null ? null : link.resolveLink();
		return definition == null ? new IOccurrence[0] : getOccurrences(definition, scope, filter);
	}
}
