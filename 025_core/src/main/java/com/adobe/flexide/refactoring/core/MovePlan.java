package com.adobe.flexide.refactoring.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * What a move of files and packages does, worked out before any change is made: which file goes to
 * which folder (and package), which folders are to be created, which emptied package folders are
 * deleted afterwards, and which packages get a new name (for their wildcard imports and
 * namespaces).
 * <p>
 * A file moved to a package goes into its folder. A package moved to a package becomes a
 * sub-package of it: moving "a.b" (src/a/b) to "c" (src/c) makes it "c.b" (src/c/b); with its
 * sub-packages, "a.b.x" becomes "c.b.x".
 */
public class MovePlan
{
	/**
	 * A package that gets a new name: its old folder, old and new names.
	 */
	public static class PackageRenaming
	{
		public final IContainer fOldFolder;
		public final String fOldName;
		public final String fNewName;

		public PackageRenaming(IContainer oldFolder, String oldName, String newName)
		{
			fOldFolder = oldFolder;
			fOldName = oldName;
			fNewName = newName;
		}
	}

	/** The destination package: its folder, name and source folder (looked up once). */
	private final IContainer fDestFolder;
	private final String fDestName;
	private final IContainer fDestSrcFolder;

	private final Map<IFile, MoveSubject> fFiles = new LinkedHashMap<IFile, MoveSubject>();
	private final List<IPath> fFoldersToCreate = new ArrayList<IPath>();
	private final List<IPath> fFoldersToDelete = new ArrayList<IPath>();
	private final List<PackageRenaming> fPackageRenamings = new ArrayList<PackageRenaming>();
	/** The packages moved: their folders and their destination folders, to check them. */
	private final List<IContainer[]> fMovedPackages = new ArrayList<IContainer[]>();

	/**
	 * A plan of moves to the destination package (null for a plan that moves nothing).
	 */
	public MovePlan(PackageFolder destination)
	{
		fDestFolder = destination == null ? null : destination.getFolder();
		fDestSrcFolder = destination == null ? null : destination.getSourceFolder();
		fDestName = destination == null ? null : destination.getPackageName(fDestSrcFolder);
	}

	/**
	 * Adds a file that goes to the destination package.
	 */
	public void addFile(IFile file)
	{
		addSubject(new MoveSubject(file, fDestFolder.getFullPath(), fDestName, fDestSrcFolder));
		addFolderToCreate(fDestFolder.getFullPath());
	}

	/**
	 * Adds a package (its files, and with includeSubpackages its sub-packages) that becomes a
	 * sub-package of the destination package.
	 */
	public void addPackage(PackageFolder source, boolean includeSubpackages) throws CoreException
	{
		IContainer sourceFolder = source.getFolder();
		IPath newFolder = fDestFolder.getFullPath().append(sourceFolder.getName());
		String newName = fDestName == null || fDestName.length() == 0 ? sourceFolder.getName() : fDestName + "." + sourceFolder.getName(); //$NON-NLS-1$
		fMovedPackages.add(new IContainer[] { sourceFolder, fDestFolder });
		boolean emptied = addPackageFolder(sourceFolder, source.getPackageName(), newFolder, newName, fDestSrcFolder, includeSubpackages);
		if (emptied)
			fFoldersToDelete.add(sourceFolder.getFullPath());
	}

	/**
	 * Adds the files of the folder (and its sub-folders) going to newFolder; returns whether the
	 * folder is left with nothing in it.
	 */
	private boolean addPackageFolder(IContainer folder, String oldName, IPath newFolder, String newName, IContainer destSrcFolder, boolean includeSubpackages) throws CoreException
	{
		boolean emptied = true;
		addFolderToCreate(newFolder);
		fPackageRenamings.add(new PackageRenaming(folder, oldName, newName));
		for (IResource member : folder.members())
		{
			if (member instanceof IFile)
				addSubject(new MoveSubject((IFile) member, newFolder, newName, destSrcFolder));
			else if (member instanceof IFolder && includeSubpackages)
				addPackageFolder((IFolder) member, oldName + "." + member.getName(), newFolder.append(member.getName()), newName + "." + member.getName(), destSrcFolder, true); //$NON-NLS-1$ //$NON-NLS-2$
			else
				emptied = false;
		}
		return emptied;
	}

	private void addSubject(MoveSubject subject)
	{
		fFiles.put(subject.getFile(), subject);
	}

	private void addFolderToCreate(IPath folder)
	{
		// Missing parents are created too, each once.
		IPath path = folder;
		List<IPath> missing = new ArrayList<IPath>();
		while (path.segmentCount() > 1 && !ResourcesPlugin.getWorkspace().getRoot().getFolder(path).exists())
		{
			missing.add(0, path);
			path = path.removeLastSegments(1);
		}
		for (IPath p : missing)
		{
			if (!fFoldersToCreate.contains(p))
				fFoldersToCreate.add(p);
		}
	}

	public List<MoveSubject> getFilesToMove()
	{
		return new ArrayList<MoveSubject>(fFiles.values());
	}

	public List<IPath> getFoldersToCreate()
	{
		return fFoldersToCreate;
	}

	public List<IPath> getFoldersToDelete()
	{
		return fFoldersToDelete;
	}

	public PackageRenaming[] getPackageRenamings()
	{
		return fPackageRenamings.toArray(new PackageRenaming[fPackageRenamings.size()]);
	}

	/**
	 * Adds a fatal error for a move that can't be done: a package moved into itself, a file moved
	 * into its own folder, onto an existing file or onto another moved file. (Nothing to move and
	 * a destination outside any source folder are reported by
	 * FlexMoveFileAndPackageRefactoring.update(), before the plan is validated.)
	 */
	public void validate(RefactoringStatus status)
	{
		for (IContainer[] moved : fMovedPackages)
		{
			if (moved[0].getFullPath().isPrefixOf(moved[1].getFullPath()))
				status.addFatalError(Messages.format("MovePlan.PackageIntoItself", moved[0].getFullPath().toString())); //$NON-NLS-1$
		}
		List<IPath> destinations = new ArrayList<IPath>();
		for (MoveSubject subject : fFiles.values())
		{
			IPath dest = subject.getNewPath();
			if (dest.equals(subject.getFile().getFullPath()))
				status.addFatalError(Messages.format("MovePlan.SameFolder", subject.getFile().getFullPath().toString())); //$NON-NLS-1$
			else if (ResourcesPlugin.getWorkspace().getRoot().findMember(dest) != null || destinations.contains(dest))
				status.addFatalError(Messages.format("MovePlan.FileExists", dest.toString())); //$NON-NLS-1$
			destinations.add(dest);
		}
	}

	/**
	 * Whether the two files (absolute locations) are in the same folder once the move is done: each
	 * in its destination folder if it moves, else where it is.
	 */
	public boolean filesHaveSameDestinationFolder(IPath fileLocation1, IPath fileLocation2)
	{
		IPath folder1 = getDestinationFolderLocation(fileLocation1);
		IPath folder2 = getDestinationFolderLocation(fileLocation2);
		return folder1 != null && folder1.equals(folder2);
	}

	private IPath getDestinationFolderLocation(IPath fileLocation)
	{
		if (fileLocation == null)
			return null;
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(fileLocation);
		if (file != null)
		{
			MoveSubject subject = fFiles.get(file);
			if (subject != null)
			{
				IPath dest = subject.getDestFolder();
				if (dest.segmentCount() == 1)
					return ResourcesPlugin.getWorkspace().getRoot().getProject(dest.lastSegment()).getLocation();
				return ResourcesPlugin.getWorkspace().getRoot().getFolder(dest).getLocation();
			}
		}
		return fileLocation.removeLastSegments(1);
	}
}
