package com.adobe.flexide.refactoring.core;

import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

/**
 * The rename of an ActionScript or MXML definition, run by one of the ASRenameProcessor
 * subclasses (type, variable, function, namespace, state, style/event/effect).
 */
public class ASRenameRefactoring extends RenameRefactoring
{
	public ASRenameRefactoring(ASRenameProcessor processor)
	{
		super(processor);
	}

	/** The processor, with its definition and new name. */
	public ASRenameProcessor getRenameProcessor()
	{
		return (ASRenameProcessor) getProcessor();
	}
}
