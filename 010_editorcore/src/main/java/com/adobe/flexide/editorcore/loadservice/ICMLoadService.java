package com.adobe.flexide.editorcore.loadservice;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Loads projects into the code model, showing progress over the given shell when there is one.
 */
public interface ICMLoadService
{
    IStatus loadProject(IProject project, Shell activeShell);

    IStatus loadProject(IProject project);

    IStatus loadProjectsForFile(IFile file, Shell activeShell);

    IStatus loadProjectsForFile(IFile file);

    IStatus loadProjects(IProject[] projects, Shell activeShell);

    IStatus loadProjects(IProject[] projects);
}
