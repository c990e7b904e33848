/*
 * Keeps only the definitions that every IDefinitionFilter accepts. Filters come from the
 * constructor or from addFilter.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.definitions.IDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompoundDefinitionFilter
{

	public CompoundDefinitionFilter(IDefinition[] definitions)
	{
		this.fDefinitions = definitions;
	}

	public CompoundDefinitionFilter(IDefinition[] definitions, IDefinitionFilter[] filters)
	{
		this(definitions);
		fFilters.addAll(Arrays.asList(filters));
	}

	public void addFilter(IDefinitionFilter filter)
	{
		fFilters.add(filter);
	}

	public IDefinition[] filter()
	{
		List<IDefinition> retVal = new ArrayList<IDefinition>();
		int size = fFilters.size();
		boolean valid = false;
		// With no filters, valid stays false and every definition is dropped. With filters A and
		// B, a definition that A rejects is dropped without calling B.
		for (int i = 0; i < fDefinitions.length; i++)
		{
			for (int j = 0; j < size; j++)
			{
				valid = (fFilters.get(j)).accept(fDefinitions[i]);
				if (!valid)
				{
					break;
				}
			}
			if (valid)
			{
				retVal.add(fDefinitions[i]);
			}
		}
		return retVal.toArray(new IDefinition[0]);
	}

	private ArrayList<IDefinitionFilter> fFilters = new ArrayList<IDefinitionFilter>();
	private IDefinition[] fDefinitions;

}
