package com.adobe.flash.utils;

import java.io.Reader;

/**
 * Stand-in for the compiler's string reader: a Reader over a string that, unlike java.io.StringReader,
 * takes no lock.
 */
public class NonLockingStringReader extends Reader
{
	private final String fText;
	private int fPos;

	public NonLockingStringReader(String text)
	{
		fText = text;
	}

	@Override
	public int read(char[] buffer, int offset, int length)
	{
		if (length == 0)
			return 0;
		if (fPos >= fText.length())
			return -1;
		int count = Math.min(length, fText.length() - fPos);
		fText.getChars(fPos, fPos + count, buffer, offset);
		fPos += count;
		return count;
	}

	@Override
	public int read()
	{
		return fPos < fText.length() ? fText.charAt(fPos++) : -1;
	}

	@Override
	public void close()
	{
		// nothing to release
	}
}
