package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

/**
 * Stand-in for the code model's search index of a project (IProject.getIndex("searchIndex")): finds
 * the occurrences of a definition in the project's files.
 */
public interface ISearchIndex
{
	/**
	 * Hands the collector each occurrence (an IDefinitionOccurrence) of the definition in the scope
	 * that the filter lets through, in the order of the files and of the offsets in them, until the
	 * collector answers false.
	 */
	void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, CollectorAdapter collector);

	/** The same for the definition the link resolves to. */
	void getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter, CollectorAdapter collector);
}
