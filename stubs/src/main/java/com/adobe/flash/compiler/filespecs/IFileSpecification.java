package com.adobe.flash.compiler.filespecs;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the ActionScript compiler's file specification: a file's path and a way to read its text
 * (from the disk, or from an editor's document).
 */
public interface IFileSpecification
{
	/** The file's absolute path. */
	String getPath();

	/** A reader of the file's current text. */
	Reader createReader() throws IOException;
}
