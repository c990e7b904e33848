package com.adobe.flash.compiler.projects;

/**
 * Stand-in for the ActionScript compiler's project: the compiler's side of a code model project (see
 * com.adobe.flexbuilder.codemodel.project.IProject.getCompilerProject). The plug-ins only hand it on.
 */
public interface ICompilerProject
{
}
