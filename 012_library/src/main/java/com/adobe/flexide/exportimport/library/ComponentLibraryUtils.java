package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ComponentLibraryUtils
{

    public static boolean isComponentFile(IFile file)
    {
        String ext = file.getFileExtension();
        // The match is case-sensitive, and a file with no extension is not a component.
        if (!"mxml".equals(ext) && !"as".equals(ext) //$NON-NLS-1$ //$NON-NLS-2$
                && !"fxg".equals(ext)) //$NON-NLS-1$
            return false;
        return true;
    }

    /**
     * Computes the next free name for a file, incrementing a trailing _number or appending _1.
     */
    public static IPath nextName(IPath path)
    {
        // Examples: "Button_3.mxml" becomes "Button_4.mxml", "Button_.mxml" becomes
        // "Button_1.mxml" and "my_btn.mxml" becomes "my_btn_1.mxml". A suffix too large for an
        // int, such as "a_99999999999", fails to parse and becomes "a_99999999999_1".
        String extension = path.getFileExtension();
        String name = path.removeFileExtension().lastSegment();
        int underscore = name.lastIndexOf('_');
        if (underscore >= 0)
        {
            if (underscore == name.length() - 1)
            {
                name += "1"; //$NON-NLS-1$
            }
            else
            {
                String potentialInt = name.substring(underscore + 1);
                try
                {
                    // parseInt also takes a sign, so "a_-1" becomes "a_0".
                    int num = Integer.parseInt(potentialInt);
                    num++;
                    name = name.substring(0, underscore + 1) + Integer.toString(num);
                }
                catch (NumberFormatException e)
                {
                    // number not found, must be first instance, tag it with a _1
                    name += "_1"; //$NON-NLS-1$
                }
            }
        }
        else
        // no _ to be found, tag it with a _1
        {
            name += "_1"; //$NON-NLS-1$
        }

        return path.removeLastSegments(1).append(name).addFileExtension(extension);
    }

    /**
     * Copies the existing package directory structure to create <code>toCopy</code>
     * 
     * @param toCopy
     *            the file to copy
     * @throws CoreException
     *             various file exceptions
     */
    public static IStatus createParentDirectories(IFile toCopy, IContainer dest, IProgressMonitor monitor,
            List<IFolder> createdFolders) throws CoreException
    {
        // Nothing is created for a file whose parent is its project itself; otherwise the
        // source-relative folder path is rebuilt under dest. Errors surface as CoreException, so
        // the returned status is always OK.
        assert toCopy.exists();
        IContainer parent = toCopy.getParent();
        if (!parent.equals(toCopy.getProject()))
        {
            // if it's fxg or AS file,
            // the parent should not be a project (could be a AS source folder)
            IPath srcRelParentPath = getSourceRelativePath(parent);
            IFolder destContainer = dest.getFolder(srcRelParentPath);
            Stack<IFolder> toCreate = new Stack<IFolder>();
            // Walks upward from the deepest missing folder and stops at the first existing
            // container or at a non-folder such as a project. createdFolders therefore lists
            // folders deepest first.
            for (IContainer destParent = destContainer; !destParent.exists() && destParent instanceof IFolder; destParent = destParent
                    .getParent())
            {
                // these dest folders do not exist, note that we need to create them
                toCreate.push((IFolder) destParent);
                createdFolders.add((IFolder) destParent);
            }

            // The stack pops the shallowest folder first, so each parent exists before its child
            // is created.
            while (!toCreate.isEmpty())
                toCreate.pop().create(false, true, monitor);
        }
        return Status.OK_STATUS;
    }

    public static IPath getSourceRelativePath(IResource resource)
    {
        IActionScriptProject destASProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
        return destASProject.makeSourceRelativePath(resource);
    }

    /**
     * Collects every file found in the existing source folders of <code>proj</code>
     * 
     * @param proj
     *            the container whose project's source folders are traversed
     */
    public static Set<IFile> collectComponentsAndAssets(IContainer proj) throws CoreException
    {
        // A set, so a file reached through more than one source folder is counted once.
        Set<IFile> toReturn = new HashSet<IFile>();
        List<IContainer> compFolders = getComponentFolders(proj);
        for (IContainer f : compFolders)
        {
            toReturn.addAll(collectFiles(f));
        }
        return toReturn;
    }

    /**
     * Does a depth-traversal of <code>container</code> returning every existing file found
     * 
     * @param container
     *            the container to traverse
     */
    public static Set<IFile> collectFiles(IContainer container) throws CoreException
    {
        FileCollectingVisitor visitor = new FileCollectingVisitor();
        // A missing container yields an empty set rather than an exception.
        if (container.exists())
            container.accept(visitor);
        return visitor._filesFound;
    }

    /**
     * Gets a list of containers, either flex or actionscript source folders
     * 
     * @throws CoreException
     */
    private static List<IContainer> getComponentFolders(IContainer container) throws CoreException
    {
        assert container.exists();
        IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(container);
        IContainer[] sourceContainers = proj.getSourceContainers();
        List<IContainer> toReturn = new ArrayList<IContainer>();

        // Source folders that are configured but missing on disk are skipped.
        for (IContainer cont : sourceContainers)
        {
            if (cont.exists())
                toReturn.add(cont);
        }

        return toReturn;
    }


    private static class FileCollectingVisitor implements IResourceVisitor
    {
        private Set<IFile> _filesFound = new HashSet<IFile>();

        public boolean visit(IResource resource) throws CoreException
        {
            if (resource instanceof IFile && !(resource instanceof IContainer)
                    /* only collect files that actually exist */
                    && resource.exists())
            {
                _filesFound.add((IFile) resource);
            }
            // Returning true makes the visitor descend into every child container.
            return true;
        }
    }

}
