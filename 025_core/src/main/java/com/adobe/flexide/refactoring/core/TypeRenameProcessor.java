package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IFileScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.lookup.ASDefinition;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

/**
 * Rename processor for classes and interfaces. When a package-level type is renamed, a
 * MoveTypeChange is also planned, because its file name must follow the type name.
 */
public class TypeRenameProcessor extends ASRenameProcessor
{
    /**
     * Set in checkFinalConditions only for a non-file-member type whose source file is found in
     * the workspace. It stays null otherwise. createChange adds it only when its source and
     * destination paths differ.
     */
    private MoveTypeChange fMoveChange;
    /**
     * When true (the default), getAncestorOfType finds the file from the definition's own source
     * path rather than from fFile.
     */
    private boolean        fInlineMode = true;
    
    public void setInlineMode(boolean inlineMode)
    {
        fInlineMode = inlineMode;
    }

    @Override
    public String getProcessorName()
    {
        synchronized (CMFactory.getLockObject())
        {
            // Decide whether to say "class" or "interface"
            IDefinition def = getDefinition();
            // A constructor counts as a class, so starting the rename from a constructor name
            // still reads as "rename class". Anything else, interfaces included, gets the
            // interface label.
            if ((def instanceof IClassDefinition) || (def instanceof IFunctionDefinition && ((IFunctionDefinition)def).isConstructor()))
                return Messages.getString("TypeRenameProcessor.RenameClass");
            else
                return Messages.getString("TypeRenameProcessor.RenameInterface");
        }
    }
    
    @Override
    public boolean needsReferencesToRename()
    {
        // It's okay to rename an unreferenced type.
        return false;
    }
    
    /**
     * Return true if this can be a valid type name
     */
    public boolean isTypeSane()
    {
        // If the package is valid and the name is valid, then the rename should be allowed.
        // We assume that if we can't tell, that it is sane.
        if (isNameSane() && isPackageSane())
        {
            return true;
        }
        
        // Otherwise the type is not "sane" and should not be renamed.
        return false;
    }
    
    
    /**
     * True for a class classified FILE_MEMBER, or for a package-less constructor or cast function
     * whose resolved return type is such a class. These types are exempt from file-name and
     * package checks and never get a file move.
     */
    protected boolean isInnerClass(IDefinition def) {
        
        if (def instanceof IClassDefinition)
        {
            if (((IClassDefinition)def).getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
                return true;
        } 
        else 
        {
            // A constructor or cast function without a package counts as an inner class
            // when the type it returns is a file member.
            if (def instanceof IFunctionDefinition &&
                (def.getPackageName() == null || def.getPackageName().isEmpty()) &&
                (((IFunctionDefinition)def).isConstructor() || ((IFunctionDefinition)def).isCastFunction()))
            {
                ICompilerProject project = CodeModelSupport.findCompilerProjectForDefinition(def);
                ITypeDefinition returnTypeDef = ((IFunctionDefinition)def).resolveReturnType(project);
                if (returnTypeDef instanceof IClassDefinition) {
                    if (((IClassDefinition)returnTypeDef).getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
                        return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Return true if the file location matches the package of the type
     */
    public boolean isPackageSane()
    {
        synchronized (CMFactory.getLockObject())
        {
            IDefinition def = getDefinition();
            
            // File members don't own their file, so neither the file name nor the folder has to
            // match them.
            if (isInnerClass(def))
                return true;
         
            
            IASNode node = getAncestorOfType();
            if (node instanceof IFileNode)
            {
                Path sourcePath = new Path(((IFileNode)node).getSourcePath());
                
                // If it's a SWC, then we can't tell.
                String extension = sourcePath.getFileExtension();
                // A SWC has no folder layout to compare against, so the type is taken as sane.
                if (extension != null && extension.compareToIgnoreCase("swc") == 0)
                    return true;
                
                IProject project = CMFactory.getManager().getProjectForFile(sourcePath);
                assert project != null : "If a file node was found, then a project should be found!";
                String packageName = project.getPackageNameForFileName(((IASNode)node).getSourcePath());
                

                // Only definitions directly under a package are checked. A null computed package
                // name means "unknown" and passes.
                if (def.getParent() instanceof IPackageDefinition)
                {
                    // If there's a calculated package name, but it does not match
                    // the package name of the definition, then it's not in the
                    // right location, therefore not sane
                    if (packageName != null && packageName.compareTo(def.getPackageName()) != 0)
                    {
                        return false;
                    }
                }
            }
            
            // No file node found: with nothing to compare, the type is assumed sane.
            return true;
        }
    }
    
    /**
     * Return true if this can be a valid file name
     */
    public boolean isNameSane()
    {
        synchronized (CMFactory.getLockObject())
        {
            IDefinition def = getDefinition();
            
            if(isInnerClass(def))
                return true;
            
            IASNode node = getAncestorOfType();

            if (node instanceof IFileNode)
            {
                Path path = new Path(((IFileNode)node).getSourcePath());
                
                // If it's a SWC, then we can't tell.
                String extension = path.getFileExtension();
                if (extension != null && extension.compareToIgnoreCase("swc") == 0)
                    return true;
                
                // For example, ".../Widget.as" gives "Widget", which must equal the type's base
                // name exactly (case-sensitive).
                path = (Path)path.removeFileExtension();
                String sourceName = path.lastSegment();
                if (sourceName.compareTo(def.getBaseName()) != 0)
                {
                    return false;
                }
            }
            
            return true;
        }
    }
    
    @Override
    public String getIdentifier() {
        return "com.adobe.flexbuilder.actionscript.typeRenameProcessor"; //$NON-NLS-1$
    }

    /**
     * Order: super checks, then filtering the references, then planning the file move, then
     * rejecting a move onto an existing file. The sanity result is taken before the lock and also
     * decides the collision rule at the end.
     */
    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
            CheckConditionsContext context) throws CoreException,
            OperationCanceledException
    {
        // Check all of the super's results first
        RefactoringStatus result = super.checkFinalConditions(pm, context);
        
        // Check for type sanity
        boolean isSane = isTypeSane();
        
        synchronized (CMFactory.getLockObject())
        {
        	
        	// The list starts as a copy of fReferences and is walked from the end. Removing index
        	// i then never shifts entries not yet visited, so filteredRefs index i still matches
        	// fReferences[i].
        	ArrayList<IOccurrence> filteredRefs = new ArrayList<IOccurrence>();
        	filteredRefs.addAll(Arrays.asList(fReferences));
        	int initialSize = filteredRefs.size(); 
        	int i;
        	
            // We must now filter out containing type definitions, because they aren't really occurences or references to the definition.
        	 if(isSane)
        	 {
	            IDefinition def = getDefinition();	
	            IFileScope declaringFileScope = CodeModelSupport.getContainingFileScope(def);
	            // References are filtered only when the declaring file is source. A SWC-declared
	            // type keeps every occurrence.
	            boolean declaringScopeInSWC = declaringFileScope.isSWC();
	            
	            if (!declaringScopeInSWC)
	            {
	                String filterPackage = def.getPackageName();
	                IDefinition occurrenceDef;
	                for (i = initialSize-1; i >= 0; --i)
	                {
	                    boolean isInnerClass = isInnerClass(def);
	                    // Only type-definition occurrences are candidates for removal, and only
	                    // while renaming a type that is not a file member.
	                    if (fReferences[i] instanceof IDefinitionOccurrence && (occurrenceDef = ((IDefinitionOccurrence)fReferences[i]).getDefinition()) instanceof ITypeDefinition && !isInnerClass)
	                    {
	                        // We have the definition
	                        String packageName = ((ITypeDefinition)occurrenceDef).getPackageName();
	                        if (!filterPackage.equals(packageName))
	                        {
	                            // If the packages are not equal, then this is a type-reference-outside-of-the-type-declaration (top-level)
	                            // remove it.
	                        	filteredRefs.remove(i);
	                        }
	                        else
	                        {
	                            // Same package but a different file name, for example occurrence
	                            // "Helper" while the file is "Widget.as": this is not the
	                            // declaration, so it is dropped.
	                            IFileNode fileNode = getAncestorOfType();
	                            if (fileNode instanceof IFileNode)
	                            {
	                                String fileName = FilenameUtils.getBaseName(fileNode.getSourcePath());
	                                if (!fileName.equals(occurrenceDef.getBaseName()))
	                                {
	                                    // If the package and the file name is not the same as the type definition's name,
	                                    // then it is a type-reference-outside-of-the-type-declaration (top-level)
	                                    filteredRefs.remove(i);
	                                }
	                            }
	                        }
	                    }
	                }
	            }
        	}
        	
            // From here on, fReferences is the filtered set, so later change creation sees only
            // what survived.
            this.fReferences = filteredRefs.toArray(new IOccurrence[0]);
        	initialSize = filteredRefs.size(); 
			
            // needsReferencesToRename returns false in this class, so an empty list does not stop
            // the rename here.
            if (initialSize == 0 && needsReferencesToRename())
            {
                result.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError")); //$NON-NLS-1$
                return result;
            }
        	
        	
        	
            IDefinition definition = getDefinition();
            
            if (CodeModelSupport.isDefinitionFromSource(definition) || CodeModelSupport.isDefinitionFromSWC(definition))
            {
                // Determine whether we can move into that location

                String sourcePath = definition.getContainingFilePath();

                // For a SWC type, the compiler project's source path is tried first, then the
                // ASDefinition lookup. If both fail, the result is replaced by a fresh status
                // holding only this error.
                if (CodeModelSupport.isDefinitionFromSWC(definition))
                {
                    ICompilerProject project = CMFactory.getManager().getCompilerProjectForFile(getFilePath());
                    sourcePath = definition.getContainingSourceFilePath(project);
                    if (sourcePath == null)
                    {
                        ASDefinition astDef = new ASDefinition(this.getDefinition(), project);
                        IPath source = astDef.getContainingSourceFilePath(false);
                        if (source != null)
                        {
                            sourcePath = source.toOSString();
                        }
                    }
                    if (sourcePath == null)
                    {
                        result = new RefactoringStatus();
                        result.addError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition"));
                        return result;
                    }
                }                    

                // The source must map to a workspace resource, or no move can be built.
                IResource resource = CMFactory.getResourceFromAbsolutePath(sourcePath);

                if (resource == null)
                {
                    result.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError")); //$NON-NLS-1$
                    return result;
                }
                
                // File members live in another type's file, so renaming them must not move that
                // file.
                if (!isInnerClass(definition)) {

                    // Compute new location as well
                    fMoveChange = new MoveTypeChange(definition, resource.getFullPath(), fName);
                }
            }
        }
        
        // Check whether we can actually move the type to its new location
        if (fMoveChange != null)
        {
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fMoveChange.getDestinationPath());
            if (resource != null && resource.exists())
            {
                // NOTE: We handle the case where the source is not sane differently!
                // If the type is not sane, then the existing file may be our own file.
                boolean skipCheck = false;
                // In the sane case, the type's file already has its old name, so an existing
                // destination is always some other file and is rejected.
                if (isSane)
                {
                    // The destination exists, so show an error.
                    // This prevents overwriting an existing file.
                    skipCheck = true;
                }
                else
                {
                    // We need to make sure we are not overwriting our own file.
                    synchronized (CMFactory.getLockObject()) {
                        // In the insane case, the destination may be the declaring file itself,
                        // for example class Foo in Bar.as renamed to Bar. Only a different file
                        // blocks the move.
                        if (resource.getLocation().toOSString().compareTo(getDefinition().getContainingFilePath()) != 0)
                            skipCheck = true;
                    }
                }
                
                if (skipCheck)
                {
                    // Don't allow any moves.
                    result.addFatalError(MessageFormat.format(Messages.getString("TypeRenameProcessor.TypeExists"), resource.getFullPath().toOSString())); //$NON-NLS-1$
                    return result;
                }
            }
        }
        
        return result;
    }

    /**
     * File-member classes are not package-level. Interfaces always are. Any other definition, a
     * constructor included, is not.
     */
    @Override
    protected boolean isPackageLevelDefinition()
    {
        IDefinition def = getDefinition();
        if (def instanceof IClassDefinition)
        {
            IClassDefinition classDef = (IClassDefinition)def;
            if (classDef.getClassClassification() == IClassDefinition.ClassClassification.FILE_MEMBER)
                return false;
            
            return true;
        }
        
        return (def instanceof IInterfaceDefinition);
    }
    
    /**
     * Marks the edit in the type's own source file as the type change, so it travels with the file
     * move.
     */
    @Override
    protected IFlexDocumentChange createChange(IOccurrence reference, IFile file)
    {
        IFlexDocumentChange content = super.createChange(reference, file);
        if (changeWillMoveType())
        {
            // Figure out if the file is our source path or destination path
            content.setIsTypeChange(file.getFullPath().equals(fMoveChange.getSourcePath()));
        }
        return content;
    }
    
    /**
     * A move to the same path does nothing and is left out of the change.
     */
    private boolean changeWillMoveType()
    {
        return (fMoveChange != null && fMoveChange.getSourcePath().equals(fMoveChange.getDestinationPath()) == false);
    }
    
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException,
            OperationCanceledException 
    {
        Change change = super.createChange(pm);
        // The move is appended only when super returned a composite. Otherwise it is not part of
        // the change.
        if (change instanceof CompositeChange && changeWillMoveType())
            ((CompositeChange)change).add(fMoveChange);
        
        return change;
    }

    /**
     * Scope rules: an insane type searches only its own file. A type declared in the project's
     * application file, or a file member, searches the project. Any other type searches the
     * workspace.
     */
    @Override
    protected SearchScope determineScope(IDefinition def)
    {
        // We must compare the classes with the current application.
        // If the type is declared in the application file, then project scope is enough.
        
        if (def instanceof ITypeDefinition)
        {
            if (!isTypeSane())
            {
                return SearchScope.createFileScope(getFilePath());
            }
            else
            {
                synchronized (CMFactory.getLockObject())
                {
                    IProject project;
                    if ((project = CMFactory.getManager().getProjectForFile(fFile.getLocation())) != null)
                    {
                        IASNode currentApplication = project.getApplicationRoot();
                        
                        // If we have an application, then we should check if it is the same the selected type
                        if (currentApplication != null)
                        {
                            String currentApplicationName = ((IFileNode)currentApplication.getAncestorOfType(IFileNode.class)).getSourcePath();
                            IFileNode selectedType = (IFileNode)def.getNode().getAncestorOfType(IFileNode.class);
                            

                            // Compare if the selected type is the current application by its source path.
                            if(selectedType.getSourcePath().compareTo(currentApplicationName) == 0)
                                return SearchScope.createProjectScope(getFilePath());                            
                        }
                    }
                    
                    // Inner classes are searched in the current project.
                    if (isInnerClass(def)) 
                        return SearchScope.createProjectScope(getFilePath());

                }
                return SearchScope.createWorkspaceScope(getFilePath());
            }
        }
        
        // If we can't determine the type, then lets just assume it's in scope...
        return SearchScope.createWorkspaceScope(getFilePath());
    }
    
    /**
     * The link is built from the editor file's project when fFile is set, otherwise from the
     * definition's compiler project. Only participants for the flex nature are loaded.
     */
    @Override
    public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
            SharableParticipants sharedParticipants) throws CoreException
    {
        IDefinition def = getDefinition();
        IDefinitionLink link = null;
        synchronized (CMFactory.getLockObject())
        {
            IPath path = null;
            if (fFile != null)
            {
                path = fFile.getLocation();
            
                IProject project = CMFactory.getManager().getProjectForFile(path);
                link = DefinitionLinkFactory.createLink(project, def);
            }
            else
            {
                ICompilerProject project = CMFactory.getManager().getCompilerProjectForDefinition(def);
                link = DefinitionLinkFactory.createLink(project, def);
            }
        }
        
        return ParticipantManager.loadRenameParticipants(status, this, link, new RenameArguments(fName, fUpdateRefs), new String[]{"com.adobe.flexbuilder.project.flexnature"}, sharedParticipants);
    }

    /**
     * Returns the file node that declares the definition, or null when no path or owning project
     * is found.
     */
    private IFileNode getAncestorOfType()
    {
        IPath path = null;
        if (fFile == null || fInlineMode)
        {
            ICompilerProject project = CMFactory.getManager().getCompilerProjectForDefinition(getDefinition());
            if (project != null)
            {
                // The compiler's source path is preferred. The ASDefinition lookup is the fallback
                // when the compiler has none.
                String source = getDefinition().getContainingSourceFilePath(project);
                if (source != null)
                    path = new Path(source);
                else
                {
                    ASDefinition astDef = new ASDefinition(this.getDefinition(), project);
                    path = astDef.getContainingSourceFilePath(false);
                }
            }
        }
        else
        {
            path = fFile.getLocation();
        }
        
        if (path != null)
        {
            synchronized (CMFactory.getLockObject())
            {
                IProject project;
                if ((project = CMFactory.getManager().getProjectForFile(path)) != null)
                {
                    return project.findFileNodeInProject(path);
                }
            }
        }
        
        return null;
    }
}
