package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * Stand-in for the editors' input of a file outside any workspace project: a file store input that
 * also answers its file's location.
 */
public class FlexProjectlessFileInput extends FileStoreEditorInput
{
	private final IPath fPath;

	public FlexProjectlessFileInput(IPath path)
	{
		super(EFS.getLocalFileSystem().getStore(path));
		fPath = path;
	}

	/** The file's location in the file system. */
	public IPath getPath()
	{
		return fPath;
	}
}
