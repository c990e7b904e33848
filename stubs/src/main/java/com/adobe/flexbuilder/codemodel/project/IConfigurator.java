package com.adobe.flexbuilder.codemodel.project;

/**
 * Stand-in for the code model's compiler configuration of a project (IProject.getConfigurator()).
 */
public interface IConfigurator
{
	/** The settings that decide which problems are reported (the stand-in has none: null). */
	Object getCompilerProblemSettings();
}
