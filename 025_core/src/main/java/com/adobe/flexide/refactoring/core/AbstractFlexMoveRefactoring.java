package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

/**
 * A move refactoring run by FlexMoveRefactoringProcessor: it holds the options of the move and
 * builds the plan (MovePlan) of what moves where; the processor turns the plan into changes.
 */
public abstract class AbstractFlexMoveRefactoring extends ProcessorBasedRefactoring
{
	private boolean fUpdateReferences = true;
	private boolean fUpdateTextReferences = false;

	protected AbstractFlexMoveRefactoring()
	{
		super();
	}

	protected AbstractFlexMoveRefactoring(FlexMoveRefactoringProcessor processor)
	{
		super(processor);
	}

	/**
	 * Works out what moves where. Problems of the choice made (a destination outside any source
	 * folder ...) are added to the status.
	 */
	public abstract MovePlan buildMovePlan(RefactoringStatus status) throws CoreException;

	/**
	 * Loads the projects the references are searched in into the code model: every accessible
	 * project of the workspace, as files in any of them may refer to the files moved.
	 */
	public void loadNecessaryProjects()
	{
		Set<IProject> projects = new LinkedHashSet<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isAccessible())
				projects.add(project);
		}
		CMFactory.getRegistrar().registerProjects(projects.toArray(new IProject[projects.size()]), null);
	}

	public boolean getUpdateReferences()
	{
		return fUpdateReferences;
	}

	public void setUpdateReferences(boolean updateReferences)
	{
		fUpdateReferences = updateReferences;
	}

	/** Whether qualified names in strings and comments are updated too. */
	public boolean getUpdateTextReferences()
	{
		return fUpdateTextReferences;
	}

	public void setUpdateTextReferences(boolean updateTextReferences)
	{
		fUpdateTextReferences = updateTextReferences;
	}
}
