package com.adobe.flash.utils;

/**
 * Stand-in for the ActionScript compiler's version number: major.minor.micro, read from text such as
 * "4.5" or "4.0.0" (missing or unreadable parts count as 0). A plain value, ordered by its parts.
 */
public class Version implements Comparable<Version>
{
	private final int fMajor;
	private final int fMinor;
	private final int fMicro;

	public Version(String version)
	{
		int[] parts = new int[3];
		if (version != null)
		{
			String[] texts = version.trim().split("\\."); //$NON-NLS-1$
			for (int i = 0; i < parts.length && i < texts.length; i++)
			{
				try
				{
					parts[i] = Integer.parseInt(texts[i].trim());
				}
				catch (NumberFormatException e)
				{
					break;
				}
			}
		}
		fMajor = parts[0];
		fMinor = parts[1];
		fMicro = parts[2];
	}

	public Version(int major, int minor, int micro)
	{
		fMajor = major;
		fMinor = minor;
		fMicro = micro;
	}

	public int getMajor()
	{
		return fMajor;
	}

	public int getMinor()
	{
		return fMinor;
	}

	public int getMicro()
	{
		return fMicro;
	}

	@Override
	public int compareTo(Version other)
	{
		if (fMajor != other.fMajor)
			return Integer.compare(fMajor, other.fMajor);
		if (fMinor != other.fMinor)
			return Integer.compare(fMinor, other.fMinor);
		return Integer.compare(fMicro, other.fMicro);
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof Version && compareTo((Version)other) == 0;
	}

	@Override
	public int hashCode()
	{
		return (fMajor * 31 + fMinor) * 31 + fMicro;
	}

	@Override
	public String toString()
	{
		return fMajor + "." + fMinor + "." + fMicro; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
