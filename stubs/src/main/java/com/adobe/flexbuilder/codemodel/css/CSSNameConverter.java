package com.adobe.flexbuilder.codemodel.css;

/**
 * Stand-in for the code model's converter between ActionScript style names and CSS property names.
 */
public class CSSNameConverter
{
	/** The CSS name of a style: "embedAsCff" gives "embed-as-cff". */
	public static String createCSSName(String styleName)
	{
		StringBuilder result = new StringBuilder(styleName.length() + 4);
		for (int i = 0; i < styleName.length(); i++)
		{
			char c = styleName.charAt(i);
			if (Character.isUpperCase(c))
			{
				if (i > 0)
					result.append('-');
				result.append(Character.toLowerCase(c));
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}
}
