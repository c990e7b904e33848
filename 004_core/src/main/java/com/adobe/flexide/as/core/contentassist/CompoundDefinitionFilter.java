/*
 * Keeps a list of definition filters and returns, in their original order, the definitions that
 * every filter accepts. Filters can be given to the constructor or added later, before calling
 * filter.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompoundDefinitionFilter 
{
	private IDefinition[] fDefinitions;
	private ArrayList<IDefinitionFilter> fFilters;

	public CompoundDefinitionFilter( IDefinition[] definitions ){
		fFilters = new ArrayList<IDefinitionFilter>();
		fDefinitions = definitions;
	}
	
	public CompoundDefinitionFilter( IDefinition[] definitions, IDefinitionFilter[] filters ){
		this(definitions);
		fFilters.addAll(Arrays.asList(filters));
	}
	
	public void addFilter( IDefinitionFilter filter ){
		fFilters.add(filter);
	}
	
	public IDefinition[] filter(){
		List<IDefinition> retVal = new ArrayList<IDefinition>();
		int size = fFilters.size();
		// With no filters the inner loop never runs, so valid stays false and the result is an
		// empty array.
		boolean valid = false;
		for( int i = 0; i < fDefinitions.length; i++ ){
			
			for( int j = 0; j < size; j++ ){
				valid = fFilters.get(j).accept(fDefinitions[i]);
				// Stops at the first filter that rejects, so later filters are not asked about
				// that definition.
				if( !valid )
				{
					break;
				}
			}
			
			if( valid ){
				retVal.add(fDefinitions[i]);
			}
		}
		return retVal.toArray(new IDefinition[0]);
	}
}
