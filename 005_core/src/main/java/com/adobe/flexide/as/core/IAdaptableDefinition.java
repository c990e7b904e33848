package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;

/**
 * Pairs a definition with the compiler project it belongs to.
 */
public interface IAdaptableDefinition
{
	/**
	 * @return The project that this definition is part of.
	 */
	public ICompilerProject getProject();
	/**
	 * @return The corresponding definition.
	 */
	public IDefinition getDefinition();
}
