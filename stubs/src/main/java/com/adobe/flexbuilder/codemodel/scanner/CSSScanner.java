package com.adobe.flexbuilder.codemodel.scanner;

import com.adobe.flexbuilder.codemodel.css.CSSParser;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

/**
 * Stand-in for the code model's CSS scanner (ScannerFactory.getCSSScanner): the tokens of CSS text.
 */
public class CSSScanner
{
	/**
	 * The tokens of the text, comments included, offsets and lines counted from its start; braces the
	 * text leaves out are not among them.
	 */
	public ICSSToken[] getTokens(String text)
	{
		return CSSParser.scan(text);
	}
}
