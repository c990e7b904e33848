package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Stand-in for the IDE's project model: a project whose applications run in AIR (launched with adl
 * on their application descriptor). The plug-ins only test for this kind.
 */
public interface IAIRBasedProject extends IActionScriptProject
{
	/** The file's path relative to its source folder. */
	org.eclipse.core.runtime.IPath makeSourceRelativePath(org.eclipse.core.resources.IFile file);

	/** The descriptor the launch of the application (a source-relative path) uses, in the output container. */
	org.eclipse.core.resources.IFile getLaunchApplicationXml(com.adobe.flexbuilder.project.LaunchMode mode,
			org.eclipse.core.runtime.IPath application, org.eclipse.core.resources.IContainer outputContainer);

	/**
	 * The application's descriptor in its source folder: "App.as" (a source-relative path) gives
	 * "App-app.xml" beside it; null without a source folder.
	 */
	default org.eclipse.core.resources.IFile getSourceApplicationXml(org.eclipse.core.runtime.IPath application)
	{
		org.eclipse.core.resources.IContainer source = getMainSourceContainer();
		if (source == null)
			return null;
		return source.getFile(application.removeLastSegments(1).append(ApolloProjectCore.getSourceApplicationXmlPath(application)));
	}

	/** The AIR version of the project's SDK; null when the project has no SDK or the SDK no AIR. */
	default org.osgi.framework.Version getAirSDKVersion()
	{
		return com.adobe.flexbuilder.util.ProjectUtil.getAirSdkVersion(this);
	}

	/** The file extensions the build leaves out of the output for the platform; a new, changeable set (none here). */
	default java.util.Set<String> getBuildAutoExcludeExtensions(String platformId)
	{
		return new java.util.HashSet<String>();
	}

	/** The folder names the build leaves out of the output for the platform; a new, changeable set (none here). */
	default java.util.Set<String> getBuildAutoExcludeFolders(String platformId)
	{
		return new java.util.HashSet<String>();
	}

	/**
	 * The files a package of the application (any path whose last segment names it) for the platform's
	 * build target holds: every file in the output container, in its sub-folders too, but those with an
	 * extension or in a folder the build leaves out for the platform (getBuildAutoExcludeExtensions,
	 * getBuildAutoExcludeFolders).
	 */
	default org.eclipse.core.resources.IFile[] getFilesForPackaging(String platformId, String buildTargetName,
			org.eclipse.core.runtime.IPath application, org.eclipse.core.resources.IContainer outputContainer)
	{
		java.util.Set<String> extensions = new java.util.HashSet<String>(getBuildAutoExcludeExtensions(platformId));
		java.util.Set<String> folders = new java.util.HashSet<String>(getBuildAutoExcludeFolders(platformId));
		java.util.List<org.eclipse.core.resources.IFile> files = new java.util.ArrayList<org.eclipse.core.resources.IFile>();
		if (outputContainer != null && outputContainer.exists())
		{
			try
			{
				outputContainer.accept(resource -> {
					if (resource.getType() == org.eclipse.core.resources.IResource.FOLDER)
						return !folders.contains(resource.getName());
					if (resource.getType() == org.eclipse.core.resources.IResource.FILE
							&& !extensions.contains(resource.getFileExtension()))
						files.add((org.eclipse.core.resources.IFile) resource);
					return true;
				});
			}
			catch (org.eclipse.core.runtime.CoreException e)
			{
				com.adobe.flexbuilder.util.logging.GlobalLog.log(e.getLocalizedMessage(), e);
			}
		}
		return files.toArray(new org.eclipse.core.resources.IFile[files.size()]);
	}
}
