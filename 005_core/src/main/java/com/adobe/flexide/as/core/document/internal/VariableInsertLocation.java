package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;

/**
 * Location for a variable declaration, with the indent the declaration's line takes.
 */
public class VariableInsertLocation extends InsertLocation
{
	private String fIndent = ""; //$NON-NLS-1$

	public VariableInsertLocation(int offset)
	{
		super(offset);
	}

	public String getIndent()
	{
		return fIndent;
	}

	public void setIndent(String indent)
	{
		fIndent = indent != null ? indent : ""; //$NON-NLS-1$
	}
}
