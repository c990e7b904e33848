package com.adobe.flexbuilder.util;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the IDE's utilities: turns paths into paths relative to other paths.
 * Works on the paths alone; the file system is not looked at.
 */
public class PathUtils
{
	/**
	 * path relative to the folder base, e.g. "/p/src/com/A.as" against "/p/src" gives "com/A.as";
	 * a path outside base gets ".." segments.
	 */
	public static IPath absoluteToRelative(IPath path, IPath base)
	{
		return path.makeRelativeTo(base);
	}

	/**
	 * target relative to the folder holding the file baseFile, with '/' separators, e.g.
	 * "com/foo/img/x.png" against "com/foo/A.mxml" gives "img/x.png" and "com/b.png" gives
	 * "../b.png". Without a baseFile, target as it is.
	 */
	public static String PathUtility_makePathRelativeTo(IPath target, IPath baseFile)
	{
		if (baseFile == null)
			return target.toString();
		return target.makeRelativeTo(baseFile.removeLastSegments(1)).toString();
	}

	/**
	 * The local path relative to the root folder, e.g. "/p/bin/a/x.swf" against "/p/bin" gives
	 * "a/x.swf"; a path outside root gets ".." segments.
	 */
	public static IPath FileUtils_makePathRelativeToLocalRoot(IPath root, IPath path)
	{
		return path.makeRelativeTo(root);
	}

	/**
	 * The URL made safe for a launch on Windows, whose path may hold characters outside the system's
	 * code page; the problem is Windows's, so the stand-in gives the URL unchanged.
	 */
	public static String adjustUrlForWindowsEncodingProblem(String url, boolean forDisplay)
	{
		return url;
	}
}
