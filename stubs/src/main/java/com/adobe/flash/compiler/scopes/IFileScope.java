package com.adobe.flash.compiler.scopes;

/**
 * Stand-in for the ActionScript compiler's file scope: the outermost scope of a file. Its definitions are
 * those of the file's package blocks and those after them.
 */
public interface IFileScope extends IASScope
{
	/** Whether the file is a SWC library. The stand-in's file scopes are all made from source files. */
	default boolean isSWC()
	{
		return false;
	}
}
