package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.RegExMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import org.eclipse.ui.dialogs.FilteredList;

/**
 * Matches the base name, and also the qualified name when the pattern contains a dot.
 */
public class CamelCaseFilterMatcher implements FilteredList.FilterMatcher
{
	private CompositeFlexNameMatcher fMatcher = new CompositeFlexNameMatcher();
	
	private boolean fMatchQualifedName;

	/**
	 * Create a new matcher combining camel case, starts with and regular expression matching.
	 */
	public CamelCaseFilterMatcher()
	{
		fMatcher.addMatcher(new CamelCaseMatcher());
		fMatcher.addMatcher(new StartsWithMatcher());
		fMatcher.addMatcher(new RegExMatcher());
	}

	public boolean match(Object element)
	{
		if (element instanceof IDefinition)
		{
			boolean isMatch = fMatcher.matches(((IDefinition) element).getBaseName());
			
			// try and match on the qualifed name too
			if (!isMatch && fMatchQualifedName)
				isMatch = fMatcher.matches(((IDefinition) element).getQualifiedName());
			
			return isMatch;
		}
		return false;
	}

	public void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards)
	{
		// The matcher takes a case-sensitive flag, hence the negation.
		fMatcher.setFilter(pattern, !ignoreCase);
		
		// A null or empty pattern keeps the previous qualified-name setting.
		if (pattern != null && pattern.length() > 0)
		{
			// if the pattern is dotted, match on the qualified name too
			fMatchQualifedName = pattern.indexOf('.') != -1;
		}
	}
}
