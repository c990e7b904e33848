/*
 * Renames a variable: it picks how widely to search for references from the variable's
 * classification, checks that the new name does not collide with or shadow another member, and for
 * package-level variables plans a file move through a MoveTypeChange. checkFinalConditions is the
 * only place that sets fMoveChange, and both createChange overloads read it afterwards, so they
 * rely on that check having run first. When the planned move actually changes the path, the move
 * is appended to the composite change, and each per-file edit is flagged as a type change when it
 * targets the source file.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.NodeFilterContext;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class VariableRenameProcessor extends ASRenameProcessor
{
    /**
     * Planned move of the defining file, set only by checkFinalConditions for package-level
     * variables; while null, the createChange methods add no move and flag no edit.
     */
    private MoveTypeChange fMoveChange;
        
    /**
     * Returns file scope only where every reference must be in the same file, and workspace scope
     * in all other cases, including when the definition is not a variable at all.
     */
    @Override
    protected SearchScope determineScope(IDefinition def)
    {
        // Choose the search scope from the variable classification.
        if (def instanceof IVariableDefinition)
        {
            IVariableDefinition.VariableClassification classification = ((IVariableDefinition)def).getVariableClassification();
            if (classification == IVariableDefinition.VariableClassification.CLASS_MEMBER || classification == IVariableDefinition.VariableClassification.INTERFACE_MEMBER)
            {
                // We need to make sure we search the same file for private or internal members.
                // If the file has include statements, then we should search elsewhere.
                if (def.isPrivate() || def.isInternal())
                {
                    // If the file has includes, then we need to search the workspace, otherwise search the current file
                    IASNode node = def.getNode().getAncestorOfType(IFileNode.class);

                    // An included file can reference a private or internal member from outside the
                    // declaring file, so file scope would miss occurrences and the search widens
                    // to the workspace.
                    if (node instanceof IFileNode && ((IFileNode)node).hasIncludes())
                        return SearchScope.createWorkspaceScope(getFilePath());
                    
                    return SearchScope.createFileScope(getFilePath());
                }
                
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (classification == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            else if (classification == IVariableDefinition.VariableClassification.LOCAL)
            {
                // For a local variable the parent is the enclosing definition; if both live in the
                // same source file, all uses are in that file.
                IDefinition localDef = def.getParent();
                if (localDef != null)
                {
                    // Each definition resolves its own compiler project, so the two paths can come
                    // from different projects.
                    String sourceFile = def.getContainingSourceFilePath(CMFactory.getManager().getCompilerProjectForDefinition(def));
                    String sourceFileParent = localDef.getContainingSourceFilePath(CMFactory.getManager().getCompilerProjectForDefinition(localDef));
                    // A null sourceFile fails this test and falls through to workspace scope
                    // rather than file scope.
                    if (sourceFile != null && sourceFile.equals(sourceFileParent))
                        return SearchScope.createFileScope(getFilePath());
                    
                    return SearchScope.createWorkspaceScope(getFilePath());     // Don't know .. assume everything...
                }
                else
                {
                    // Top level?
                    return SearchScope.createFileScope(getFilePath());
                }
            }
            else if (classification == IVariableDefinition.VariableClassification.FILE_MEMBER)
            {
                return SearchScope.createWorkspaceScope(getFilePath());
            }
            
            // Any classification not matched above also searches the whole workspace.
            return SearchScope.createWorkspaceScope(getFilePath());
        }
        
        return SearchScope.createWorkspaceScope(getFilePath());     // Don't know .. assume everything...
    }

    /**
     * Chooses which name-collision check checkFinalConditions runs: the member and shadow check
     * for variables, or the in-scope check for anything else.
     */
    protected boolean isApplicableType()
    {
        IDefinition def = getDefinition();
        return (def instanceof IVariableDefinition);
    }
    
    /**
     * Only a PACKAGE_MEMBER variable counts as package level, and only that case leads
     * checkFinalConditions to plan a file move.
     */
    @Override
    protected boolean isPackageLevelDefinition()
    {
        IDefinition def = getDefinition();
        if (def instanceof IVariableDefinition)
        {
            IVariableDefinition varDef = (IVariableDefinition)def;
            if (varDef.getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER)
                return true;
            
            return false;
        }
        
        return false;
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException
    {
        RefactoringStatus result = super.checkFinalConditions(pm, context);
        
        // Every lookup and the planning of the move happen under the code model lock, so the
        // definition and scope are read consistently.
        synchronized (CMFactory.getLockObject())
        {
            ICompilerProject project = CMFactory.getManager().getCompilerProjectForFile(getFilePath());
            IDefinition mloc = this.getDefinition();
            
            // Use the project definition
            ASDefinitionCache cache = new ASDefinitionCache(project);
            IASScope scope = mloc.getContainingScope();

            if (this.isApplicableType())
            {
                // With no containing scope there is nothing to compare against, so no collision or
                // shadow check is made.
                if (scope != null)
                {
                    // First check the immediate members of the scope
                    ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.PRIVATE, mloc);
                    // Looks only at immediate members of the variable's own scope, with private
                    // access relative to mloc; a match there is a real redefinition and stops the
                    // rename.
                    IDefinition existingMloc = ASScopeUtils.findDefinitionByName(scope, cache.getProject(), fName, filter);   
                    
                    if (existingMloc != null)
                    {
                        result.addFatalError(Messages.getString("VariableRenameProcessor.IdentifierExists")); //$NON-NLS-1$
                        return result;
                    }
                    else
                    {
                        // Search again, but this time look at the members of the enclosing type.
                        IDefinition enclosingTypeDef = mloc.getAncestorOfType(ITypeDefinition.class);
                        
                        if (enclosingTypeDef instanceof ITypeDefinition)
                        {
                            filter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(enclosingTypeDef.getNode()));
                            IDefinition existingDef = MemberedDefinitionUtils.getMemberByName((ITypeDefinition)enclosingTypeDef, cache.getProject(), fName, filter);
                            if (existingDef != null)
                            {
                                result.addWarning(Messages.getString("VariableRenameProcessor.IdentifierShadow")); //$NON-NLS-1$
                            }
                        }
                    }
                    
                }
            }
            else
            {
                // The new name should not already be in scope
                if (scope != null)
                {
                    // For non-variable definitions, any object with the new name visible from this
                    // scope blocks the rename.
                    ASDefinitionFilter filter = ASDefinitionFilter.createAllObjectsFilter(new DefinitionFilterContext(mloc));
                    IDefinition existingMloc = ASScopeUtils.findDefinitionByName(scope, cache.getProject(), fName, filter);
                    if (existingMloc != null)
                    {
                        result.addFatalError(Messages.getString("VariableRenameProcessor.ExistsInScope")); //$NON-NLS-1$
                        return result;
                    }
                }
                
            }
            
            // A package-level variable lives in its own file, so renaming it also means moving
            // that file; this block finds the file and builds the move.
            if (isPackageLevelDefinition())
            {
                IDefinition def = this.getDefinition();
                                
                // Determine whether we can move into that location

                String sourcePath = null;
                
                if (CodeModelSupport.isDefinitionFromSource(def))
                {
                    // Source definitions already know their file; SWC definitions need the project
                    // to map back to an attached source file.
                    sourcePath = def.getContainingFilePath();
                }
                else if (CodeModelSupport.isDefinitionFromSWC(def))
                {
                    sourcePath = def.getContainingSourceFilePath(project);
                    if (sourcePath == null)
                    {
                        // Starts a fresh status, so warnings gathered earlier, such as the shadow
                        // warning, are not returned with this error.
                        result = new RefactoringStatus();
                        result.addError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition"));
                        return result;
                    }
                }    
                
                IResource resource = CMFactory.getResourceFromAbsolutePath(sourcePath);

                // Without a workspace resource for the file there is no path to move from, so the
                // rename cannot proceed.
                if (resource == null)
                {
                    result.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError")); //$NON-NLS-1$
                    return result;
                }
                
                // The destination path is derived inside MoveTypeChange from the current workspace
                // path and the new name.
                fMoveChange = new MoveTypeChange(def, resource.getFullPath(), fName);
                
            }
            
            if (fMoveChange != null)
            {
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fMoveChange.getDestinationPath());
                // Any existing file at the destination blocks the rename, including when the
                // destination equals the source path.
                if (resource != null && resource.exists())
                {
                    // Don't allow any moves onto an existing file.
                    result.addFatalError(MessageFormat.format(Messages.getString("TypeRenameProcessor.TypeExists"), resource.getFullPath().toOSString())); //$NON-NLS-1$
                    return result;
                }
            }
            
            return result;
        }
    }
    
    @Override
    protected IFlexDocumentChange createChange(IOccurrence reference,IFile file)
    {
        IFlexDocumentChange content = super.createChange(reference, file);
        // Only when the move really changes the path is the edit in the source file marked as a
        // type change; edits in other files stay plain.
        if (changeWillMoveType())
        {
            // Figure out if the file is our source path or destination path
            content.setIsTypeChange(file.getFullPath().equals(fMoveChange.getSourcePath()));
        }
        return content;
    }
    
    private boolean changeWillMoveType()
    {
        // For example, source and destination both /p/src/a.as gives false, so no move is added
        // and no edit is flagged.
        return (fMoveChange != null && fMoveChange.getSourcePath().equals(fMoveChange.getDestinationPath()) == false);
    }
    
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException 
    {
        Change change = super.createChange(pm);
        // Only a CompositeChange can receive the move; any other change is returned without it.
        if (change instanceof CompositeChange && changeWillMoveType())
            ((CompositeChange)change).add(fMoveChange);
        
        return change;
    }

    public String getProcessorName()
    {
        return Messages.getString("VariableRenameProcessor.RenameVariable"); //$NON-NLS-1$
    }
}
