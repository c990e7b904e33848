package com.adobe.flash.compiler.projects;

/**
 * Stand-in for the ActionScript compiler's Flex project: the compiler project of a Flex or ActionScript
 * code model project.
 */
public interface IFlexProject extends ICompilerProject
{
}
