package com.adobe.flexbuilder.project.air.export;

import java.io.File;

/**
 * Stand-in for the IDE's project model: applies the user's modified parameters to the values a
 * launch or packaging command is built from. A value modified to ILaunchParameter.VALUE_NOT_SET (or
 * to nothing) becomes null; a value not modified, or with no handler, stays as it is.
 */
public class AIRPackageParameterModificationHelper
{
	/** A handler for the parameters; both arrays may be null. */
	public static AIRPackageParameterModificationHandler getModificationPackageHandler(ILaunchParameter[] addedParameters,
			ILaunchParameter[] modifiedParameters)
	{
		return new AIRPackageParameterModificationHandler(addedParameters, modifiedParameters);
	}

	public static String getModifiedParameterString(String parameterName, String originalValue,
			AIRPackageParameterModificationHandler handler)
	{
		ILaunchParameter modified = handler == null ? null : handler.getModifiedParameter(parameterName);
		if (modified == null)
			return originalValue;
		String value = modified.getValue();
		if (value == null || value.isEmpty() || value.equalsIgnoreCase(ILaunchParameter.VALUE_NOT_SET))
			return null;
		return value;
	}

	public static File getModifiedFile(String parameterName, File originalFile, AIRPackageParameterModificationHandler handler)
	{
		String original = originalFile == null ? null : originalFile.getAbsolutePath();
		String value = getModifiedParameterString(parameterName, original, handler);
		if (value == null)
			return null;
		return value.equals(original) ? originalFile : new File(value);
	}

	/** The path as modified for the parameter; null when modified to nothing. */
	public static org.eclipse.core.runtime.IPath getModifiedPath(String parameterName, org.eclipse.core.runtime.IPath originalPath,
			AIRPackageParameterModificationHandler handler)
	{
		String original = originalPath == null ? null : originalPath.toOSString();
		String value = getModifiedParameterString(parameterName, original, handler);
		if (value == null)
			return null;
		return value.equals(original) ? originalPath : new org.eclipse.core.runtime.Path(value);
	}

	/** Whether the modified file is another file than the original. */
	public static boolean isFileDifferent(File originalFile, File modifiedFile)
	{
		if (originalFile == null || modifiedFile == null)
			return originalFile != modifiedFile;
		return !originalFile.getAbsoluteFile().equals(modifiedFile.getAbsoluteFile());
	}
}
