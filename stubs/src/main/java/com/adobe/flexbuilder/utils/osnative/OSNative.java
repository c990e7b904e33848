package com.adobe.flexbuilder.utils.osnative;

/**
 * Stand-in for the IDE's native utilities for Windows (processes, registry, version resources).
 * This system is not Windows: there are no Windows processes, registry or version resources, so
 * each call answers "none".
 */
public class OSNative
{
	/** The Windows process id of the Java process; 0 (none) here. */
	public static int getWindowsPidFromJavaProcess(Process process)
	{
		return 0;
	}

	/** The running Windows processes: none here. */
	public static PROCESSENTRY32[] enumProcesses()
	{
		return new PROCESSENTRY32[0];
	}

	/** Opens a Windows process; there are none here. */
	public static WindowsHandle OpenProcess(int desiredAccess, boolean inheritHandle, int processId)
	{
		throw new UnsupportedOperationException("Not Windows"); //$NON-NLS-1$
	}

	/** Ends the process of the handle; false (nothing ended) here. */
	public static boolean TerminateProcess(long handle, int exitCode)
	{
		return false;
	}

	/** The registry value (null name: the key's default value); null (absent) here. */
	public static Object queryWindowsRegistry(String key, String valueName, int registryBitMode)
	{
		return null;
	}

	/** The file's version resource; null (none) here. */
	public static byte[] GetFileVersionInfo(String filename)
	{
		return null;
	}

	/** The fixed file info of a version resource. */
	public static VS_FIXEDFILEINFO VerQueryValue_RootBlock(byte[] versionInfo)
	{
		return new VS_FIXEDFILEINFO();
	}

	/** The path of a special folder (CSIDL id), from the user's home folder here; create makes it. */
	public static String getSpecialFolderPath(int folderId, boolean create)
	{
		java.io.File folder = new java.io.File(System.getProperty("user.home")); //$NON-NLS-1$
		if (create)
			folder.mkdirs();
		return folder.getPath();
	}
}
