package com.adobe.flexbuilder.codemodel.mxml;

import org.osgi.framework.Version;

/**
 * Stand-in for the code model's MXML language version (2006 or 2009), as a version number: 2.0 for
 * MXML 2006, 4.0 for MXML 2009 (the version of the framework it came with). A plain value.
 */
public class MXMLVersion
{
	public static final MXMLVersion MXML_2006 = new MXMLVersion(new Version(2, 0, 0));
	public static final MXMLVersion MXML_2009 = new MXMLVersion(new Version(4, 0, 0));

	private final Version fVersion;

	private MXMLVersion(Version version)
	{
		fVersion = version;
	}

	/** Compares this version with a framework version ("since" of a class). */
	public int compareTo(Version version)
	{
		return fVersion.compareTo(version);
	}

	@Override
	public String toString()
	{
		return fVersion.toString();
	}
}
