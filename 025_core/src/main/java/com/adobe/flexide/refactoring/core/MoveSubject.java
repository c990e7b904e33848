package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * One file of a move (see MovePlan): the file, the folder it goes to and the package it then is in.
 */
public class MoveSubject
{
	private final IFile fFile;
	private final IPath fDestFolder;
	private final String fNewPackageName;
	private final IContainer fDestSrcFolder;

	/**
	 * @param file the file moved
	 * @param destFolder the workspace path of the folder it goes to (it may not exist yet)
	 * @param newPackageName the package of the destination folder ("" for the default package)
	 * @param destSrcFolder the source folder the destination folder is in
	 */
	public MoveSubject(IFile file, IPath destFolder, String newPackageName, IContainer destSrcFolder)
	{
		fFile = file;
		fDestFolder = destFolder;
		fNewPackageName = newPackageName;
		fDestSrcFolder = destSrcFolder;
	}

	public IFile getFile()
	{
		return fFile;
	}

	/** The package the file is in once moved. */
	public String getNewPackageName()
	{
		return fNewPackageName;
	}

	/** The workspace path of the destination folder. */
	public IPath getDestFolder()
	{
		return fDestFolder;
	}

	/** The source folder of the destination. */
	public IContainer getDestSrcFolder()
	{
		return fDestSrcFolder;
	}

	/** The workspace path of the file once moved. */
	public IPath getNewPath()
	{
		return fDestFolder.append(fFile.getName());
	}
}
