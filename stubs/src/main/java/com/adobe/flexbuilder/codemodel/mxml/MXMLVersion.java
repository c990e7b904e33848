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

	/** The MXML 2006 language namespace. */
	static final String MXML_2006_URI = "http://www.adobe.com/2006/mxml"; //$NON-NLS-1$

	/** The MXML 2009 language namespace. */
	static final String MXML_2009_URI = "http://ns.adobe.com/mxml/2009"; //$NON-NLS-1$

	private final Version fVersion;

	private MXMLVersion(Version version)
	{
		fVersion = version;
	}

	/** Whether the other version is this one. */
	public boolean isEquivalent(MXMLVersion version)
	{
		return version != null && fVersion.equals(version.fVersion);
	}

	/**
	 * Whether a framework of that version (an SDK's version) uses this MXML version: MXML 2009 from
	 * version 4 on, MXML 2006 before.
	 */
	public boolean isEquivalent(Version frameworkVersion)
	{
		if (frameworkVersion == null)
			return false;
		return (frameworkVersion.getMajor() >= 4) == (fVersion.getMajor() >= 4);
	}

	/** The core language of this version. */
	public IMXMLCoreLanguage getCoreLanguage()
	{
		final boolean is2009 = fVersion.getMajor() >= 4;
		return new IMXMLCoreLanguage()
		{
			@Override
			public String getCoreLanguageURI()
			{
				return is2009 ? MXML_2009_URI : MXML_2006_URI;
			}

			@Override
			public boolean isCompatible(String namespace)
			{
				if (namespace == null)
					return false;
				if (namespace.equals("*") || namespace.endsWith(".*")) //$NON-NLS-1$ //$NON-NLS-2$
					return true;
				if (is2009)
					return namespace.startsWith("library://ns.adobe.com/flex/") || namespace.equals(MXML_2009_URI); //$NON-NLS-1$
				return namespace.equals(MXML_2006_URI);
			}
		};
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
