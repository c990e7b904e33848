package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's project model: a platform's handling of the native extensions (ANEs) a
 * project uses, contributed through the launching plug-in's "aneplatformhandler" extension point.
 */
public interface IANEPackageHandler
{
	/**
	 * Checks the project's native extensions for the build targets, telling the user of any that
	 * cannot be packaged; whether the launch may go on.
	 */
	boolean showAnePackagingErrorMessage(IActionScriptProject project, String nativeTargetName, String webTargetName,
			IProgressMonitor monitor);

	/** The folder holding the project's extracted native extensions; null when it uses none. */
	IPath getANEFolder(IActionScriptProject project, String buildTargetName, boolean create);

	/**
	 * Adds the project's native extensions to the application descriptor appXml; the number of
	 * extensions added.
	 */
	int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml, String buildTargetName);

	/** The folder of the platform's native SDK set for the build target; null when none is set. */
	String getNativeSDKFolderPath(IAIRBasedProject project, String buildTargetName);
}
