package com.adobe.flexide.tests.mobile;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;

import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

/** Adds "extra.txt" beside the first packaged file for a launch on a device, nothing on the desktop. */
public class TestPackagingContributor implements IMultiPlatformPackagingContributor {

	@Override
	public Collection<IFile> contributeFilesToPackage(IMultiPlatformActionScriptProject project, IFile[] filesToPackage,
			boolean isLaunchOnDevice) {
		if (!isLaunchOnDevice || filesToPackage.length == 0)
			return null;
		return List.of(filesToPackage[0].getParent().getFile(new Path("extra.txt")));
	}
}
