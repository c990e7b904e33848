package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's factory of offset information (see ASOffsetInformation).
 */
public class OffsetInformationFactory
{
	private OffsetInformationFactory()
	{
	}

	/** What stands at the offset of the tree; null if there is no tree. */
	public static ASOffsetInformation createASOffsetInformation(IProject project, IASNode root, int offset)
	{
		return createASOffsetInformation(project, root, offset, offset);
	}

	/**
	 * What stands at the offset of the tree, its nodes looked up at nodeOffset (an offset moved back
	 * over white space) and its completion worked out at the caret's offset; null if there is no tree.
	 */
	public static ASOffsetInformation createASOffsetInformation(IProject project, IASNode root, int nodeOffset, int offset)
	{
		if (root == null)
			return null;
		return new ASOffsetInformation(project, root, nodeOffset, offset);
	}

	/** What stands at the offset of the project's file at that path; null if the project has no tree of it. */
	public static ASOffsetInformation createASOffsetInformation(IProject project, String path, int offset)
	{
		if (project == null || path == null)
			return null;
		return createASOffsetInformation(project, project.findFileNodeInProject(new Path(path)), offset);
	}

	/**
	 * What stands at the offset of the tree, in the project of the file at that path (the tree may be
	 * that of another document that shows the file's code).
	 */
	public static ASOffsetInformation createASOffsetInformation(IASNode root, String path, int offset)
	{
		IProject project = path == null ? null : CMFactory.getManager().getProjectForFile(new Path(path));
		return createASOffsetInformation(project, root, offset);
	}
}
