package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's default MXML provider: the MXML context of a project or of an MXML
 * version that is handed to the tag index (see ITagInformationIndex), without a document. It keeps
 * what it was made with; its root tag declares no namespace (subclasses give theirs).
 */
public class DefaultMXMLProvider implements IMXMLDataProvider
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
	@Override
	public MXMLVersion getMXMLVersion()
	{
		return fVersion;
	}

	/** The prefixes the root tag declares: none. */
	@Override
	public PrefixMap getRootTagNamespaceMap()
	{
		return new PrefixMap();
	}

	/** No document: no MXML data. */
	@Override
	public MXMLData getMXMLData()
	{
		return null;
	}

	@Override
	public IFileNode getIFileNode()
	{
		return null;
	}

	@Override
	public IMXMLCoreLanguage getCoreMXMLLanguage()
	{
		return fVersion == null ? null : fVersion.getCoreLanguage();
	}

	@Override
	public IPath getIPath()
	{
		return null;
	}

	/** A bridge to the project the provider was made with (no class). */
	@Override
	public MXMLClassBridge getClassBridge()
	{
		return new MXMLClassBridge(null, fProject);
	}

	@Override
	public String toString()
	{
		return "MXML provider of " + (fProject != null ? fProject : fVersion); //$NON-NLS-1$
	}
}
