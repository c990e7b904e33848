package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.mxml.MXMLDialect;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;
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

	/** The version of the dialect; null for null. */
	public static MXMLVersion getVersionForDialect(MXMLDialect dialect)
	{
		if (dialect == null)
			return null;
		return dialect == MXMLDialect.MXML_2006 ? MXML_2006 : MXML_2009;
	}

	/** The dialect of this version. */
	public MXMLDialect getMXMLDialect()
	{
		return fVersion.getMajor() >= 4 ? MXMLDialect.MXML_2009 : MXMLDialect.MXML_2006;
	}

	/** The language namespace URI of this version. */
	public String getLanguageNamespace()
	{
		return fVersion.getMajor() >= 4 ? MXML_2009_URI : MXML_2006_URI;
	}

	/** The prefix documents of this version use for the language namespace: "fx" for MXML 2009, "mx" before. */
	public String getDefaultLanguagePrefix()
	{
		return fVersion.getMajor() >= 4 ? "fx" : "mx"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The version number as text (major.minor.micro). */
	public String getVersion()
	{
		return fVersion.toString();
	}

	/** The same as isEquivalent(MXMLVersion). */
	public boolean isEqual(MXMLVersion version)
	{
		return isEquivalent(version);
	}

	/**
	 * The bridge to the class the MXML file at that location defines, in the code model project of the
	 * file (MXML4ClassBridge from MXML 2009 on).
	 */
	public MXMLClassBridge getClassBridge(IPath path)
	{
		IProject project = path == null ? null : CMFactory.getManager().getProjectForFile(path);
		return fVersion.getMajor() >= 4 ? new MXML4ClassBridge(path, project) : new MXMLClassBridge(path, project);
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

	/** The core language of this version (see MXMLCoreLanguage). */
	public IMXMLCoreLanguage getCoreLanguage()
	{
		return fVersion.getMajor() >= 4 ? MXMLCoreLanguage.MXML_2009 : MXMLCoreLanguage.MXML_2006;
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
