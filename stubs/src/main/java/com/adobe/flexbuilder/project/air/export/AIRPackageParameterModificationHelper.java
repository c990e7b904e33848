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

	/**
	 * A handler for the parameters added and modified against the standard ones (those the command has
	 * anyway, which the handler need not keep); any array may be null.
	 */
	public static AIRPackageParameterModificationHandler getModificationPackageHandler(ILaunchParameter[] standardParameters,
			INewLaunchParameter[] addedParameters, ILaunchParameter[] modifiedParameters)
	{
		return new AIRPackageParameterModificationHandler(addedParameters, modifiedParameters);
	}

	/**
	 * A handler for the parameters added and modified for the project's build target (as
	 * ActionscriptBuildTargetSettingsHelper keeps them); without an AIR project, one with none.
	 */
	public static AIRPackageParameterModificationHandler getModificationPackageHandler(
			com.adobe.flexbuilder.project.actionscript.IActionScriptProject project, String platformId, String buildTargetName,
			ILaunchParameter.ParameterType type)
	{
		if (!(project instanceof com.adobe.flexbuilder.project.air.IAIRBasedProject))
			return new AIRPackageParameterModificationHandler(null, null);
		com.adobe.flexbuilder.project.air.IAIRBasedProject airProject = (com.adobe.flexbuilder.project.air.IAIRBasedProject) project;
		return new AIRPackageParameterModificationHandler(
				com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper.getAddedParameters(airProject, platformId, buildTargetName, type),
				com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper.getModifiedParameters(airProject, platformId, buildTargetName, type));
	}

	/**
	 * Whether the packaging tool of that AIR version takes the parameter: "-sampler" and
	 * "-hideAneLibSymbols" from AIR 3.4 on; any other parameter always. Not with an unknown version.
	 */
	public static boolean isParameterNeededInAirVersion(String parameterName, org.osgi.framework.Version airVersion)
	{
		if (airVersion == null)
			return false;
		if ("-sampler".equals(parameterName) || "-hideAneLibSymbols".equals(parameterName)) //$NON-NLS-1$ //$NON-NLS-2$
			return airVersion.compareTo(new org.osgi.framework.Version(3, 4, 0)) >= 0;
		return true;
	}

	/** isParameterNeededInAirVersion for the AIR version of the project's SDK. */
	public static boolean isParameterNeededInAirVersion(String parameterName,
			com.adobe.flexbuilder.project.actionscript.IActionScriptProject project)
	{
		return isParameterNeededInAirVersion(parameterName, com.adobe.flexbuilder.util.ProjectUtil.getAirSdkVersion(project));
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
