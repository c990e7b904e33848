package com.adobe.flexbuilder.utils.osnative;

/**
 * Stand-in for the IDE's native utilities: a Windows handle (of a process), closed after use.
 * Windows only; on this system none is ever opened.
 */
public class WindowsHandle
{
	public final long handle;

	public WindowsHandle(long handle)
	{
		this.handle = handle;
	}

	public void close()
	{
	}
}
