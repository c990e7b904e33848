package com.adobe.flexbuilder.util;

/**
 * Stand-in for the IDE's utilities: a Flash Player version such as 11.1.
 * Keeps the major and minor numbers it was made with.
 */
public class FlashPlayerVersion
{
	private final int m_major;
	private final int m_minor;

	public FlashPlayerVersion(int major, int minor)
	{
		m_major = major;
		m_minor = minor;
	}

	public int getMajor()
	{
		return m_major;
	}

	public int getMinor()
	{
		return m_minor;
	}
}
