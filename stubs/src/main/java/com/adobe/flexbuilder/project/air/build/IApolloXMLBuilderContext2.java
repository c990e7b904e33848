package com.adobe.flexbuilder.project.air.build;

import org.eclipse.core.resources.IFile;

/**
 * Stand-in for the IDE's AIR builder: the context in which an application descriptor is checked,
 * collecting the problems found in it.
 */
public interface IApolloXMLBuilderContext2
{
	/** Reports a problem with the descriptor file at the line (1-based; 0 when unknown). */
	void addProblem(IFile file, int severity, String message, int line);
}
