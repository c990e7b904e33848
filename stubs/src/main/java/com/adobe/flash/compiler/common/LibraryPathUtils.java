package com.adobe.flash.compiler.common;

import java.io.File;

/**
 * Stand-in for the ActionScript compiler's library path utilities.
 */
public final class LibraryPathUtils
{
	private LibraryPathUtils()
	{
	}

	/**
	 * The source file of a definition in a source folder attached to a library: folder/a/b/C.as (or
	 * .mxml) for the qualified name a.b.C. Null when no such file exists.
	 */
	public static String getAttachedSourceFilename(String sourcePath, String qualifiedName)
	{
		if (sourcePath == null || qualifiedName == null || qualifiedName.isEmpty())
			return null;
		String relative = qualifiedName.replace('.', File.separatorChar);
		for (String extension : new String[] {".as", ".mxml"}) //$NON-NLS-1$ //$NON-NLS-2$
		{
			File file = new File(sourcePath, relative + extension);
			if (file.isFile())
				return file.getPath();
		}
		return null;
	}
}
