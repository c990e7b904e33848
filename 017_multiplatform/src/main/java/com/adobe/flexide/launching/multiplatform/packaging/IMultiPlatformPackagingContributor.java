package com.adobe.flexide.launching.multiplatform.packaging;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * Contributes extra files to the package of a mobile application (extension point
 * "com.adobe.flexide.launching.multiplatform.packagingContributor").
 */
public interface IMultiPlatformPackagingContributor
{
	/**
	 * @param project the project being packaged
	 * @param filesToPackage the files already in the package
	 * @param isLaunchOnDevice true for a launch on a device, false for the desktop simulation
	 * @return the files to add, or null for none
	 */
	Collection<IFile> contributeFilesToPackage(IMultiPlatformActionScriptProject project, IFile[] filesToPackage,
			boolean isLaunchOnDevice);
}
