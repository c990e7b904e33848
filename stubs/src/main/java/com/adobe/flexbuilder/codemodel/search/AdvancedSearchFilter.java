package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's search filter with a visitor: a search with this filter reports an
 * occurrence only if the visitor accepts it (see IAdvancedSearchVisitor).
 */
public class AdvancedSearchFilter extends SearchFilter
{
	private IAdvancedSearchVisitor fVisitor;

	public AdvancedSearchFilter(SearchFilter filter)
	{
		super(filter);
	}

	public void setAdvancedSearchVisitor(IAdvancedSearchVisitor visitor)
	{
		fVisitor = visitor;
	}

	public IAdvancedSearchVisitor getAdvancedSearchVisitor()
	{
		return fVisitor;
	}
}
