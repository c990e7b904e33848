/*
 * Mutable holder of one text kind's colors and font flags, which GraphicsManager turns into a
 * cached text attribute. With equals and hashCode not overridden, that cache matches specs by
 * identity, so a spec changed after first use keeps its old attribute.
 */
package com.adobe.flexide.editorcore.color;

import org.eclipse.swt.graphics.RGB;

/**
 * How a kind of text is shown: colors and font style, and the name of its style class in generated
 * style sheets.
 */
public class TextStyleSpec
{
	/**
	 * Becomes the name of the NamedTextAttribute made from this spec.
	 */
	private String fName;
	/**
	 * A null RGB gives the attribute no color, as GraphicsManager.getColor returns null for it.
	 */
	private RGB fForeground;
	private RGB fBackground;
	private boolean fBold;
	private boolean fItalic;
	/**
	 * Becomes a TextAttribute style bit, while bold and italic become SWT font style bits.
	 */
	private boolean fUnderline;
	private boolean fStrikethrough;

	public String getName()
	{
		return fName;
	}

	public void setName(String name)
	{
		fName = name;
	}

	public RGB getForeground()
	{
		return fForeground;
	}

	public void setForeground(RGB foreground)
	{
		fForeground = foreground;
	}

	public RGB getBackground()
	{
		return fBackground;
	}

	public void setBackground(RGB background)
	{
		fBackground = background;
	}

	public boolean getBold()
	{
		return fBold;
	}

	public void setBold(boolean bold)
	{
		fBold = bold;
	}

	public boolean getItalic()
	{
		return fItalic;
	}

	public void setItalic(boolean italic)
	{
		fItalic = italic;
	}

	public boolean getUnderline()
	{
		return fUnderline;
	}

	public void setUnderline(boolean underline)
	{
		fUnderline = underline;
	}

	public boolean getStrikethrough()
	{
		return fStrikethrough;
	}

	public void setStrikethrough(boolean strikethrough)
	{
		fStrikethrough = strikethrough;
	}
}
