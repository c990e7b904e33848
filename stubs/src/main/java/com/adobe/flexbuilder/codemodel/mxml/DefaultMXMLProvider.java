package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Stand-in for the code model's default MXML provider: the MXML context of a project or of an MXML
 * version that is handed to the tag index (see ITagInformationIndex). It keeps what it was made with;
 * its root tag declares no namespace (subclasses give theirs).
 */
public class DefaultMXMLProvider
{
	private final IProject fProject;
	private final MXMLVersion fVersion;

	public DefaultMXMLProvider(IProject project)
	{
		fProject = project;
		fVersion = project == null || project.getSpecification() == null ? null : project.getSpecification().getMXMLVersion();
	}

	public DefaultMXMLProvider(MXMLVersion version)
	{
		fProject = null;
		fVersion = version;
	}

	/** The MXML version; null if unknown. */
	public MXMLVersion getMXMLVersion()
	{
		return fVersion;
	}

	/** The prefixes the root tag declares: none. */
	public PrefixMap getRootTagNamespaceMap()
	{
		return new PrefixMap();
	}

	@Override
	public String toString()
	{
		return "MXML provider of " + (fProject != null ? fProject : fVersion); //$NON-NLS-1$
	}
}
