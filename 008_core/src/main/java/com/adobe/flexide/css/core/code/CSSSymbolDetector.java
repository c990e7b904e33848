package com.adobe.flexide.css.core.code;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects the CSS delimiters : ; , " { } ( ) for CSSScanner's symbol rule. Each delimiter is a word
 * of its own: no character continues one, so "{}" reads as two words.
 */
public class CSSSymbolDetector implements IWordDetector
{
	private static final String SYMBOLS = ":;,\"{}()"; //$NON-NLS-1$

	/*
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
	 */
	public boolean isWordStart(char c)
	{
		return SYMBOLS.indexOf(c) != -1;
	}

	/*
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
	 */
	public boolean isWordPart(char c)
	{
		return false;
	}
}
