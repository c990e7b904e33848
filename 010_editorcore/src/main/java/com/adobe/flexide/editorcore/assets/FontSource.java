package com.adobe.flexide.editorcore.assets;

/**
 * Where an embedded font comes from: a function of the style sheet (url or local) and its argument.
 */
public class FontSource
{
	private final String fFunction;
	private final String fValue;

	public FontSource(String function, String value)
	{
		fFunction = function;
		fValue = value;
	}

	@Override
	public int hashCode()
	{
		return 31 * fFunction.hashCode() + (fValue == null ? 0 : fValue.hashCode());
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof FontSource))
			return false;
		FontSource that = (FontSource) o;
		return fFunction.equals(that.fFunction) && (fValue == null ? that.fValue == null : fValue.equals(that.fValue));
	}
}
