package com.adobe.flexide.refactoring.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Moves files and packages to a package, through a FlexMoveRefactoringProcessor:
 * <pre>
 * FlexMoveFileAndPackageRefactoring refactoring = new FlexMoveFileAndPackageRefactoring();
 * refactoring.setProcessor(new FlexMoveRefactoringProcessor());
 * refactoring.addSourceFile(file);  refactoring.addSourcePackage(new PackageFolder(folder));
 * refactoring.setDestinationPackage(new PackageFolder(destination));
 * refactoring.update();  // then getStatus(), checkAllConditions(pm), createChange(pm)
 * </pre>
 * A package moved becomes a sub-package of the destination (see MovePlan).
 */
public class FlexMoveFileAndPackageRefactoring extends AbstractFlexMoveRefactoring
{
	private final List<IFile> fSourceFiles = new ArrayList<IFile>();
	private final List<PackageFolder> fSourcePackages = new ArrayList<PackageFolder>();
	private PackageFolder fDestination;
	private boolean fIncludeSubpackages = false;
	private RefactoringStatus fStatus = new RefactoringStatus();

	public FlexMoveFileAndPackageRefactoring()
	{
		super();
	}

	public FlexMoveFileAndPackageRefactoring(FlexMoveRefactoringProcessor processor)
	{
		super(processor);
	}

	public void addSourceFile(IFile file)
	{
		if (!fSourceFiles.contains(file))
			fSourceFiles.add(file);
	}

	public void addSourcePackage(PackageFolder folder)
	{
		if (!fSourcePackages.contains(folder))
			fSourcePackages.add(folder);
	}

	public void setDestinationPackage(PackageFolder destination)
	{
		fDestination = destination;
	}

	/** Whether the sub-packages of a package moved move with it. */
	public void setIncludeSubpackages(boolean includeSubpackages)
	{
		fIncludeSubpackages = includeSubpackages;
	}

	/**
	 * Checks the choice made (see getStatus): something to move, a destination package in a source
	 * folder.
	 */
	public void update()
	{
		fStatus = new RefactoringStatus();
		if (fSourceFiles.isEmpty() && fSourcePackages.isEmpty())
			fStatus.addFatalError(Messages.getString("MovePlan.NothingToMove")); //$NON-NLS-1$
		if (fDestination == null)
			fStatus.addFatalError(Messages.getString("MoveRefactoring.NoDestination")); //$NON-NLS-1$
		else if (fDestination.getPackageName() == null)
			fStatus.addFatalError(Messages.format("MovePlan.NotInSourceFolder", fDestination.toString())); //$NON-NLS-1$
	}

	/** The result of the last update(). */
	public RefactoringStatus getStatus()
	{
		return fStatus;
	}

	public MovePlan buildMovePlan(RefactoringStatus status) throws CoreException
	{
		update();
		status.merge(fStatus);
		MovePlan plan = new MovePlan(fDestination);
		if (fDestination == null)
			return plan;
		for (IFile file : fSourceFiles)
			plan.addFile(file);
		for (PackageFolder folder : fSourcePackages)
			plan.addPackage(folder, fIncludeSubpackages);
		return plan;
	}
}
