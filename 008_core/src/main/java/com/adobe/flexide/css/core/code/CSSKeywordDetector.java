package com.adobe.flexide.css.core.code;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects CSS at-words for CSSScanner's keyword rule: an '@' followed by letters and hyphens, such as
 * "@import" or "@font-face".
 */
public class CSSKeywordDetector implements IWordDetector
{
	/*
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
	 */
	public boolean isWordStart(char c)
	{
		return c == '@';
	}

	/*
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
	 */
	public boolean isWordPart(char c)
	{
		return Character.isLetter(c) || c == '-';
	}
}
