package com.adobe.flexbuilder.utils.osnative;

/**
 * Stand-in for the IDE's native utilities: a Windows process list entry.
 */
public class PROCESSENTRY32
{
	public int th32ProcessID;

	public int th32ParentProcessID;

	/** The executable's file name, e.g. "iexplore.exe". */
	public String szExeFile;
}
