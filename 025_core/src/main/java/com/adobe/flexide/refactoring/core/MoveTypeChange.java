/*
 * Moves a type's file to a file named after the type's new name in the same folder, with the same
 * extension. At construction it also checks whether the package that owns the type already has a
 * class or interface by the new name. When one exists it records a fatal error, which isValid
 * merges into the base status.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Change to move a definition from a source location to a destination location.
 */
public class MoveTypeChange extends MoveFileChange
{
	/**
	 * Stays null unless a same-named class or interface was found in the package.
	 */
	protected RefactoringStatus fStatus;
	
	public MoveTypeChange(IDefinition mainDefinition, IPath src, String newName)
	{
		// The destination is not known until fSrc is set, so it is passed as null and computed
		// just below.
		super(src, null);
		
		// moving type 'x' in file /src/foo/test/BazClass.as to /src/foo/test/AnyClass.as

		IPath dest = fSrc.removeLastSegments(1);  // remove the current basename
    	dest = dest.append(newName);  
    	// Example: fSrc "/proj/src/foo/Old.as" with newName "New" gives "/proj/src/foo/New.as".
    	fDest = dest.addFileExtension(fSrc.getFileExtension());
		
		// look for such a defn by this name in the type's owner package (if the type is in a package)
		
		IDefinition type = mainDefinition.getAncestorOfType(IPackageDefinition.class);
		// The clash check runs only for definitions inside a package; anything else skips it.
		if (type instanceof IPackageDefinition)
		{
			// The owning code model project is found from the source path of the file node around
			// the definition; its "packageName" index then yields the package definition by
			// qualified name.
			String path = ((IFileNode)mainDefinition.getNode().getAncestorOfType(IFileNode.class)).getSourcePath();
			IProject project = CMFactory.getManager().getProjectForFile(new Path(path));
            IPackageNameIndex pIndex = (IPackageNameIndex)project.getIndex("packageName"); //$NON-NLS-1$
            IPackageDefinition byQualifiedName = pIndex.getByQualifiedName(((IPackageDefinition)type).getQualifiedName());
            
            if (byQualifiedName != null)
            {
                ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(byQualifiedName);
                // The filter limits the lookup to classes and interfaces, so a function or
                // variable with the new name is not treated as a clash.
                ASDefinitionFilter defFilter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(byQualifiedName.getNode());
                
                IDefinition member = MemberedDefinitionUtils.getMemberByName(byQualifiedName, compilerProject, newName, defFilter); 

                if (member != null)
    			{
                	fStatus = new RefactoringStatus();
                	fStatus.addFatalError(Messages.getString("TypeRenameProcessor.TypeExists")); //$NON-NLS-1$
    			}
            }
		}
	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		RefactoringStatus valid = super.isValid(pm);
		
		// The base status is always empty, so the result holds only the clash error, if any.
		if (fStatus != null)
			valid.merge(fStatus);

		return valid;
	}
}
