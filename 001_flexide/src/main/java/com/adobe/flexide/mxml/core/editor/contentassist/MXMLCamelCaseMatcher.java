package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;

/**
 * Camel-case matcher for MXML names. Besides the whole name, the local part of a prefixed name
 * (the "Button" of "s:Button") and the name part of an attribute with a state ("width" of
 * "width.hover") are matched, so "BB" finds "s:BorderButton". The id stays that of the camel-case
 * matcher, which the sorters look for.
 */
public class MXMLCamelCaseMatcher extends CamelCaseMatcher
{
	/**
	 * The filter, to know whether it names a prefix or a state itself
	 */
	private String fFilter = ""; //$NON-NLS-1$
	
	@Override
	public void initFilterString(String filter)
	{
		fFilter = filter != null ? filter : ""; //$NON-NLS-1$
		super.initFilterString(fFilter);
	}
	
	@Override
	public boolean matches(String input)
	{
		if (input == null || input.length() == 0)
			return false;
		if (super.matches(input))
			return true;
		int colon = input.indexOf(':');
		if (colon != -1 && fFilter.indexOf(':') == -1 && colon + 1 < input.length())
		{
			input = input.substring(colon + 1);
			if (super.matches(input))
				return true;
		}
		int dot = input.indexOf('.');
		if (dot > 0 && fFilter.indexOf('.') == -1)
		{
			return super.matches(input.substring(0, dot));
		}
		return false;
	}
}
