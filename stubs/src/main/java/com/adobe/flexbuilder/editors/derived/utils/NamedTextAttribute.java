package com.adobe.flexbuilder.editors.derived.utils;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for the derived editors' named text attribute: a TextAttribute that carries the name of the
 * colouring style it was made for (null for none).
 */
public class NamedTextAttribute extends TextAttribute
{
	private final String fName;

	public NamedTextAttribute(String name, Color foreground, Color background, int style)
	{
		super(foreground, background, style);
		fName = name;
	}

	/** The name of the style; null if it has none. */
	public String getName()
	{
		return fName;
	}
}
