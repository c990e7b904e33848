/*
 * Pairs a compiler project with one of its definitions so both travel together as a single
 * IAdaptableDefinition; the constructor stores them in final fields and the getters return them
 * unchanged.
 */
package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Represents an ActionScript definition associated with a compiler project.
 * 
 */
public class AdaptableDefinition implements IAdaptableDefinition
{
	public AdaptableDefinition(ICompilerProject project, IDefinition definition)
    {
		this.project = project;
		this.definition = definition;
    }

	/**
	 * {@inheritDoc}
	 */
	public IDefinition getDefinition()
    {
		return definition;
    }

	/**
	 * {@inheritDoc}
	 */
	public ICompilerProject getProject()
    {
		return project;
    }
	
	private final ICompilerProject project;
	private final IDefinition definition;
}
