package com.adobe.flexbuilder.editors.derived.refactoring;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Stand-in for the IDE's refactoring status: a refactoring status that also holds warnings the user is
 * asked to confirm before the refactoring goes on (an override or interface method renamed from its
 * implementation, for example).
 */
public class FlexRefactoringStatus extends RefactoringStatus
{
	/**
	 * Adds a warning the user must confirm. It is a warning entry of the status, so the refactoring
	 * wizard stops on it and asks before going on.
	 */
	public void addPromptWarning(String message)
	{
		addWarning(message);
	}
}
