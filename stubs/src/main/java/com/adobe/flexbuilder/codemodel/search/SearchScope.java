package com.adobe.flexbuilder.codemodel.search;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's search scope: the files a search (see ISearchIndex) looks at, either
 * one file or all the files of the project searched. A plain value.
 */
public class SearchScope
{
	private final IPath fPath;
	private final boolean fFileOnly;

	private SearchScope(IPath path, boolean fileOnly)
	{
		fPath = path;
		fFileOnly = fileOnly;
	}

	/** The scope of the one file at that (absolute) location. */
	public static SearchScope createFileScope(IPath path)
	{
		return new SearchScope(path, true);
	}

	/** The scope of all the files of the project searched, as seen from the file at that location. */
	public static SearchScope createWorkspaceScope(IPath path)
	{
		return new SearchScope(path, false);
	}

	/**
	 * The scope of all the files of the project of the file at that location. The stand-in's index
	 * searches one project's files for a workspace scope too, so the two are the same.
	 */
	public static SearchScope createProjectScope(IPath path)
	{
		return new SearchScope(path, false);
	}

	/** The file the scope was made for. */
	public IPath getPath()
	{
		return fPath;
	}

	/** Whether only the scope's file is searched. */
	public boolean isFileScope()
	{
		return fFileOnly;
	}
}
