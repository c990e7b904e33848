package com.adobe.flexide.editorcore.ui.utilities;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.EditorUtility;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PathUtility
{
    
    private static final String FILE_URL_PREFIX = "file:"; //$NON-NLS-1$
    
    /*
     * The internal path is assumed to be absolute path in the file system.
     * 
     * If both the path and the embeddor fall within the source roots, we get a
     * source-relative path. Else, if the path is inside the project, it is
     * relative to the embeddor's path; otherwise it becomes a file URL.
     */

    public static String getEmbedPath(String targetAbsPath, IActionScriptProject project, IPath embeddorFile)
    {
        return getCanonicalFileLocator(targetAbsPath, project, embeddorFile);
    }

    public static String getNonEmbedPath(String targetAbsPath, IActionScriptProject project)
    {

        /*
         * All the non-embed paths are relative to the startup
         * resource. (i.e. the main-application's path)
         */
        
        return getCanonicalFileLocator(targetAbsPath, project, project.getMainApplication().getLocation());
    }

    public static String embedToAbsolutePath(String embedPath, IActionScriptProject project, IPath embeddorFile)
    {
        // If embedPath is a file URI, convert it to a file system path
        if (embedPath.startsWith(FILE_URL_PREFIX))
        {
            try
            {
                // If conversion fails, embedPath stays as the original "file:" string and is
                // treated as a path below.
                embedPath = new File(new URL(embedPath).toURI()).getCanonicalPath();
            }
            catch (IOException e)
            {
            }
            catch (URISyntaxException e)
            {
            }
        }
        IPath path = new Path(embedPath);
        /*
         * If the path provided is non absolute, check if the path resolved with
         * respect to any source root.
         */
        if (!path.isAbsolute())
        {
            IPath sourceRelBasePath = sourceRelativePathOrNull(embeddorFile, project);
            if (sourceRelBasePath != null)
            {
                // The embed path resolves against the embeddor's folder within its source root.
                // For example, "com/foo/A.mxml" with "img/x.png" gives "com/foo/img/x.png".
                IPath srcRelPath = sourceRelBasePath.removeLastSegments(1).append(embedPath);
                IResource resolved = project.resolveSourcePath(srcRelPath.toString());
                // If no source root holds the file, the unresolved relative path is returned as
                // given.
                if (resolved != null)
                    path = resolved.getLocation();
            }
        }
        return path.toString();
    }
    
    private static IPath sourceRelativePathOrNull(IPath resLocation, IActionScriptProject project)
    {
        if (resLocation == null)
            return null;

        IContainer []sourceRoots = project.getSourceContainers();
        for (int i = 0; i < sourceRoots.length; i++)
        {
            // The first source root whose location contains the path wins, so the order of the
            // source containers matters.
            if (sourceRoots[i].getLocation().isPrefixOf(resLocation))
                return PathUtils.absoluteToRelative(resLocation, sourceRoots[i].getLocation());
        }
        return null;
    }

    /*
     * Generates the most canonical relative path for the specified absolute
     * path.
     */

    private static String getCanonicalFileLocator(String inAbsoluteFilePath, IActionScriptProject project, IPath embeddorPath)
    {
        IPath absPath = new Path(inAbsoluteFilePath);
        // Checked only when assertions are enabled, so relative input otherwise goes through
        // unchecked.
        assert (absPath.isAbsolute());

        IPath sourceRelTargetPath = sourceRelativePathOrNull(absPath, project);
        IPath sourceRelBasePath = sourceRelativePathOrNull(embeddorPath, project);

        // Both the target and the embeddor must lie under source roots before a source-relative
        // result is used.
        if (sourceRelTargetPath != null && sourceRelBasePath != null)
            return PathUtils.PathUtility_makePathRelativeTo(sourceRelTargetPath, sourceRelBasePath);
        
        if (project.getProjectSettings().getProjectLocation().isPrefixOf(absPath))
            return PathUtils.PathUtility_makePathRelativeTo(absPath, embeddorPath);
        
        try
        {
            // Targets outside the project become file URLs.
            String pathURLString = new File(absPath.toString()).toURI().toURL().toString();

            String geCorrectedtAbsoluteURLPath = geCorrectedtAbsoluteURLPath(pathURLString);
            return geCorrectedtAbsoluteURLPath;
        }
        catch (MalformedURLException e)
        {
            // no-op
        }
        // Reached only if building the URL fails, and returns the plain absolute path.
        return absPath.toString();
    }

    private static String geCorrectedtAbsoluteURLPath(String urlPath)
    {
        urlPath = urlPath.trim();
        if (urlPath.indexOf("file:///") != 0) //$NON-NLS-1$
        {
            urlPath = urlPath.replace("file:/", "file:///"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return urlPath;
    }
    
    /**
     * Decide whether <code>className</code> is derived from <code>baseClass</code> or
     * they are same.
     */
    public static boolean isDerivedFrom(String className, String baseClass)
    {
        if (className == null || baseClass == null)
            return false;

        // Equal names count as derived without any code model lookup.
        if (className.equals(baseClass))
            return true;
        
        // The code model lock is held for the whole index lookup.
        synchronized(CMFactory.getLockObject())
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
            IProject proj = EditorUtility.getActiveCodeModelProject(page, false);
            // With no active code model project, or a class not found in the index, the result is
            // false.
            if (proj != null)
            {
                IClassNameIndex classNameInd = (IClassNameIndex) proj.getIndex("className"); //$NON-NLS-1$
                IClassDefinition iPClsFile = classNameInd.getByQualifiedName(className);
                if (iPClsFile != null)
                    return iPClsFile.isInstanceOf(baseClass, proj.getCompilerProject());
            }
            
            return false;
        }
    }
}
