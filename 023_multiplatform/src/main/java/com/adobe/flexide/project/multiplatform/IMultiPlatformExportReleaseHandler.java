/*
 * Contract for exporting a release build of a multi-platform project. A handler receives the
 * project, a string-to-string parameter map, the build target and a flag through init. It packages
 * the descriptor and application files into a package path and can deploy a package path to a
 * target. Packager creation and setup are separate steps, getPackager and initPackager, and
 * reduced-size packaging has its own step for a given file and target.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.IPackager;

import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract interface IMultiPlatformExportReleaseHandler  {
    public abstract void init(IMultiPlatformActionScriptProject project, HashMap<String, String> parameters, String buildTarget, boolean flag) throws CoreException;

    public abstract IStatus doPackage(IMultiPlatformActionScriptProject project, IPath outputPath, IFile descriptorFile, IFile applicationFile, IPath packagePath, IContainer outputContainer, IProgressMonitor monitor,
            AIRPackageParameterModificationHandler modificationHandler);

    public abstract IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath packagePath, String target, IProgressMonitor monitor);

    public abstract void handleReducedSizePackaging(IMultiPlatformActionScriptProject project, IFile file, String target);

    public abstract IPackager getPackager(IMultiPlatformActionScriptProject project) throws CoreException;

    public abstract void initPackager(IPackager packager, IMultiPlatformActionScriptProject project, IPath outputPath, IFile descriptorFile, IFile applicationFile, IPath packagePath, IContainer outputContainer)
            throws CoreException;
}
