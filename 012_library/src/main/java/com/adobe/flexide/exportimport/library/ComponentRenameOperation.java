/*
 * Renames the type declared in a workspace file by running an ActionScript type-rename
 * refactoring. run first calls the aboutToRun hook, then, while holding the code model lock, finds
 * the file's first top-level type or namespace and configures a TypeRenameProcessor with it and
 * the new name. The refactoring is then checked and performed outside that lock, and any failed
 * validation or CoreException is logged and rethrown as an InvocationTargetException.
 */
package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.TypeRenameProcessor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class ComponentRenameOperation implements IRunnableWithProgress
{
    private IFile _toRename;
    private String _newName;
    
    /**
     * Constructor
     * 
     * @param toRename The file to rename.
     * @param newName The new name.
     */
    public ComponentRenameOperation(IFile toRename, String newName)
    {
        _toRename = toRename;
        _newName = newName;
    }
    
    /**
     * Called first in run, before the processor is created or the code model is read.
     */
    protected void aboutToRun()
    {
        // Can be overridden in subclasses
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
        aboutToRun();
        TypeRenameProcessor proc = new TypeRenameProcessor();
        ASRenameRefactoring r = new ASRenameRefactoring(proc);
        // The code model is read and the processor configured under one lock so they see the same
        // model state; getDefinitionLinkForFile takes the same lock again, which Java monitors
        // allow from the same thread.
        synchronized (CMFactory.getLockObject())
        {
            // Null when the file has no code model project, no file node, or no top-level type or
            // namespace; it is passed to the processor unchanged.
            IDefinitionLink defLink = getDefinitionLinkForFile(_toRename);
            proc.setParameters(defLink, _toRename);
            proc.setNewName(_newName);
        }

        // Failures are logged and then reported to the caller as an InvocationTargetException.
        try
        {
            PerformRefactoringOperation pro = new PerformRefactoringOperation(r,
                	CheckConditionsOperation.ALL_CONDITIONS);
            pro.run(monitor);
            RefactoringStatus refactoringStatus = pro.getValidationStatus();
            // A null status counts as failure, and since isOK is true only for OK severity, a
            // status holding even warnings stops here.
            if (refactoringStatus == null || !refactoringStatus.isOK()) 
            {
                GlobalLog.logFatal("Error performing rename refactor: " + pro.getValidationStatus());
                throw new InvocationTargetException(new Exception("Error performing rename refactor: " + refactoringStatus));
            }
        }
        catch (CoreException e)
        {
            GlobalLog.logFatal("Error performing rename refactor", e);
            throw new InvocationTargetException(e);
        }
    }
    
    /**
     * Given a file in the workspace, return the definition link for the first top level type or namespace defined in it.
     * 
     * @param file - The file whose top level definitions are searched
     * @return A definition link that can be used for rename, or null if none is found
     */
    public static IDefinitionLink getDefinitionLinkForFile(IFile file)
    {
        if (file == null)
        	return null;

    	// The file system location, not the workspace path, is the key for both code model lookups
    	// below.
    	IPath location = file.getLocation();
        synchronized (CMFactory.getLockObject())
        {
        	IProject cmProject = CMFactory.getManager().getProjectForFile(location);
        	if (cmProject == null)
        	{
        		return null;
        	}
            IFileNode node = cmProject.findFileNodeInProject(location);
            if(node == null)
            {
                return null;
            }
            
            IDefinition[] definitions = node.getAllTopLevelDefinitions(true, true);
            for(IDefinition curDef : definitions)
            {
                // The first matching definition in the returned order wins; any other kind of
                // definition is skipped.
                if(curDef instanceof IType || curDef instanceof INamespace)
                {
                    return (IDefinitionLink)curDef.getAdapter(IDefinitionLink.class);                    
                }
            }
        }
        // Reached when no top-level definition is a type or namespace, including when the array is
        // empty.
        return null;
    }

}
