/*
 * Makes sure Eclipse projects are registered with the code model registrar, and reports the
 * outcome as an IStatus instead of throwing. Each entry point has two forms. One takes an explicit
 * shell, and the other looks up the active workbench shell and delegates. With a usable shell,
 * loading goes through CodeModelProjectLoadDialog; otherwise the registrar is called directly with
 * null as its second argument. Projects that are already registered are skipped, and any exception
 * raised while loading becomes an ERROR status that carries the exception. The file-based form
 * collects the projects of every workspace file at the file's location and loads them as one
 * batch.
 */
package com.adobe.flexide.editorcore.loadservice;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Implements ICMloadService
 */
public class DefaultCMLoadService implements ICMLoadService
{
    @Override
    public IStatus loadProject(IProject project, Shell activeShell)
    {
        // An inaccessible project yields a WARNING without ever consulting the registrar.
        if (project.isAccessible())
        {
            // An accessible project that is already registered skips all loading and falls through
            // to OK.
            if (!CMFactory.getRegistrar().isProjectRegistered(project))
            {
                try
                {
                    // A disposed shell cannot parent a dialog, so it is treated the same as having
                    // no shell.
                    if ((activeShell != null) && (!activeShell.isDisposed()))
                    {
                        CodeModelProjectLoadDialog dialog = new CodeModelProjectLoadDialog(activeShell);

                        dialog.runLoadProject(project);
                    }
                    else
                    {
                        // With no usable shell, registration runs directly on the calling thread
                        // with no dialog.
                        CMFactory.getRegistrar().registerProject(project, null);
                    }
                }
                catch (Exception e)
                {
                    // Failures from either the dialog or the registrar end up here, so callers
                    // always get a status back.
                    return new Status(
                        IStatus.ERROR,
                        "com.adobe.flexide.editorcore", Messages.getString("DefaultCMLoadService.CouldNotLoad"), e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        else
        {
            return new Status(IStatus.WARNING, "com.adobe.flexide.editorcore", Messages.getString("DefaultCMLoadService.ProjectNotAccessible")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return Status.OK_STATUS;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.loadservice.ICMLoadService#loadProject(org.eclipse.core.resources.IProject)
     */
    @Override
    public IStatus loadProject(IProject project)
    {
        // The looked-up shell may be null, in which case the direct registration path is taken.
        return loadProject(project, getActiveShell());
    }

    /**
     * Get the active shell. Returns null if there is no active shell.
     */
    private Shell getActiveShell()
    {
        Shell currentShell;

        // Both checks are needed: getWorkbench fails when the workbench is not running, and there
        // may be no active window even while it runs.
        if (PlatformUI.isWorkbenchRunning() && (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null))
        {
            currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }
        else
        {
            currentShell = null;
        }
        return currentShell;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.loadservice.ICMLoadService#loadProjectsForFile(IFile, Shell)
     */
    @Override
    public IStatus loadProjectsForFile(IFile file, Shell activeShell)
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // getLocation is null when Eclipse cannot determine a local file-system location for the
        // resource.
        IPath location = file.getLocation();
        if (location != null)
        {
            // When referencing a file that is outside the workspace, there can be multiple IFiles in the workspace that map to the same
            // file outside the workspace.
            IFile[] files = workspace.getRoot().findFilesForLocation(location);

            ArrayList<IProject> projectList = new ArrayList<IProject>();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i] != null)
                {
                    projectList.add(files[i].getProject());
                }
            }

            // If no workspace file maps to the location, the array is empty and loadProjects
            // returns OK without loading anything.
            return loadProjects(projectList.toArray(new IProject[projectList.size()]), activeShell);
        }
        else
        {
            // A file with no location gets the same warning text as an inaccessible project.
            return new Status(IStatus.WARNING, "com.adobe.flexide.editorcore", Messages.getString("DefaultCMLoadService.ProjectNotAccessible")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    public IStatus loadProjectsForFile(IFile file)
    {
        return loadProjectsForFile(file, getActiveShell());
    }

    @Override
    public IStatus loadProjects(IProject[] projects, Shell activeShell)
    {
        ArrayList<IProject> projectsToLoad = new ArrayList<IProject>(projects.length);

        for (int i = 0; i < projects.length; i++)
        {
            // Unlike the single-project form, inaccessible projects here are skipped silently
            // instead of producing a WARNING.
            if (projects[i].isAccessible() && !CMFactory.getRegistrar().isProjectRegistered(projects[i]))
            {
                projectsToLoad.add(projects[i]);
            }
        }

        try
        {
            // When every project was filtered out, neither the dialog nor the registrar is invoked
            // and the result is OK.
            if (projectsToLoad.size() > 0)
            {
                if ((activeShell != null) && (!activeShell.isDisposed()))
                {
                    CodeModelProjectLoadDialog.runLoadProjects(activeShell,
                                                               projectsToLoad.toArray(new IProject[projectsToLoad.size()]));
                }
                else
                {
                    CMFactory.getRegistrar().registerProjects(projectsToLoad.toArray(new IProject[projectsToLoad.size()]),
                                                                     null);
                }
            }
        }
        catch (Exception e)
        {
            // One ERROR status covers the whole batch, whichever project caused the failure.
            return new Status(IStatus.ERROR,
                "com.adobe.flexide.editorcore", Messages.getString("DefaultCMLoadService.CouldNotLoad"), e); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return Status.OK_STATUS;

    }

    @Override
    public IStatus loadProjects(IProject[] projects)
    {
        return loadProjects(projects, getActiveShell());
    }
}
