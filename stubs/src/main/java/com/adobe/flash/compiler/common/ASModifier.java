package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's modifiers: the keywords static, final, override, dynamic,
 * native and virtual written in front of a definition. Each prints as its keyword.
 */
public final class ASModifier
{
	public static final ASModifier STATIC = new ASModifier("static"); //$NON-NLS-1$
	public static final ASModifier FINAL = new ASModifier("final"); //$NON-NLS-1$
	public static final ASModifier OVERRIDE = new ASModifier("override"); //$NON-NLS-1$
	public static final ASModifier DYNAMIC = new ASModifier("dynamic"); //$NON-NLS-1$
	public static final ASModifier NATIVE = new ASModifier("native"); //$NON-NLS-1$
	public static final ASModifier VIRTUAL = new ASModifier("virtual"); //$NON-NLS-1$

	/** All modifiers, in the order they are written in generated code. */
	public static final ASModifier[] MODIFIERS = {OVERRIDE, DYNAMIC, FINAL, NATIVE, STATIC, VIRTUAL};

	private final String fText;

	private ASModifier(String text)
	{
		fText = text;
	}

	/** The keyword, such as "static". */
	public String getText()
	{
		return fText;
	}

	@Override
	public String toString()
	{
		return fText;
	}
}
