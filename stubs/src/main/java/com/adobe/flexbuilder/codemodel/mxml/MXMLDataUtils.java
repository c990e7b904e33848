package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's helpers on MXML data.
 */
public class MXMLDataUtils
{
	private MXMLDataUtils()
	{
	}

	/**
	 * A provider of the MXML data without a document: its data, its root tag's prefixes, its path, the
	 * MXML version of its dialect and the code model project of its file.
	 */
	public static IMXMLDataProvider getMXMLDataProvider(final MXMLData data)
	{
		final String path = data == null ? null : data.getPath();
		IProject project = path == null ? null : CMFactory.getManager().getProjectForFile(new Path(path));
		return new DefaultMXMLProvider(project)
		{
			@Override
			public MXMLData getMXMLData()
			{
				return data;
			}

			@Override
			public MXMLVersion getMXMLVersion()
			{
				return data == null ? super.getMXMLVersion() : MXMLVersion.getVersionForDialect(data.getMXMLDialect());
			}

			@Override
			public PrefixMap getRootTagNamespaceMap()
			{
				PrefixMap map = data == null ? null : data.getRootTagPrefixMap();
				return map == null ? new PrefixMap() : map;
			}

			@Override
			public IPath getIPath()
			{
				return path == null ? null : new Path(path);
			}

			@Override
			public IFileNode getIFileNode()
			{
				IProject fileProject = path == null ? null : CMFactory.getManager().getProjectForFile(new Path(path));
				return fileProject == null ? null : fileProject.findFileNodeInProject(new Path(path));
			}
		};
	}

	/**
	 * Repairs the data in place after an edit that replaced the text from start to end with length
	 * characters, and tells whether it could. The stand-in repairs nothing in place: it answers false,
	 * so the caller parses the document again.
	 */
	public static boolean repair(MXMLData data, int start, int end, int length, IDocument document)
	{
		return false;
	}
}
