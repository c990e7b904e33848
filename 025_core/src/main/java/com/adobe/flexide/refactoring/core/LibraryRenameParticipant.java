/*
 * Adds a library-project update to a rename when references are being updated and the renamed
 * element is a class, interface or constructor. initialize resolves the definition link under the
 * code model lock. A constructor is swapped for the type it returns. From the type it takes the
 * container name, which is the SWC base name or the enclosing project name. It also takes the old
 * qualified name and the package prefix. When that container is a Flex library project, initialize
 * builds one LibraryProjectIncludedClassChange that maps the old qualified name to the new one.
 * createChange later hands back that change.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * Handles rename of classes included in library projects.
 */
public class LibraryRenameParticipant extends RenameParticipant
{
	/**
	 * Set only by initialize, and only for a library project; createChange returns it as is, so it
	 * stays null whenever initialize returns false.
	 */
	private LibraryProjectIncludedClassChange fChange;
	
	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws OperationCanceledException
	{
		// The participant adds no checks of its own to the refactoring status.
		return null;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		return fChange;
	}

	@Override
	public String getName()
	{
		return Messages.getString("LibraryUpdater.name"); //$NON-NLS-1$
	}

	@Override
	protected boolean initialize(Object element)
	{
		RenameArguments arguments = getArguments();
		
		// Without reference updates the participant declines, so library include settings are left
		// alone.
		if (arguments.getUpdateReferences() == false)
			return false;
		
		if (!(element instanceof IDefinitionLink))
			return false;
		
		// All three values must end up non-null before any change is built; any branch that skips
		// them leaves initialize returning false.
		String projectName = null;
		String packageName = null;
		String qualifiedName = null;
		
		// resolveLink must run under the code model lock
	 	synchronized(CMFactory.getLockObject())
	 	{
			Object obj = ((IDefinitionLink)element).resolveLink();
			if (obj != null)
			{
				// Renaming a constructor renames its class, so the constructor's return type,
				// resolved in its compiler project, stands in for the class.
				if (obj instanceof IFunctionDefinition && ((IFunctionDefinition)obj).isConstructor())
				{
					//constructor element - need to get return type definition instead
					ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition((IDefinition)obj);
					obj = ((IFunctionDefinition)obj).resolveReturnType(compilerProject);
				}

				if (obj instanceof ITypeDefinition)
				{
					Path filePath = new Path(((IDefinition)obj).getContainingFilePath());
					// A type from a compiled library names its container after the SWC file; any
					// other file is looked up in the code model project that owns it.
					if (filePath.getFileExtension().compareTo("swc") == 0) //$NON-NLS-1$
					{
						// SWC - use the SWC file name for the container name
						try
						{
							// Example: "/libs/widgets.swc" gives the container name "widgets".
							projectName = filePath.removeFileExtension().lastSegment();
						}
						catch (Exception e)
						{
							return false;
						}
					}
					else
					{
						// source - use the enclosing project name
						IProject project = CMFactory.getManager().getProjectForFile(filePath);
						projectName = project.getSpecification().getProjectName();
					}
			
					qualifiedName = ((IDefinition)obj).getQualifiedName();
					packageName = ((IDefinition)obj).getPackageName();
					// A null package name makes the participant decline; an empty one (top-level
					// type) stays empty, so the new name stands alone.
					if (packageName == null)
						return false;
					// Example: package "foo.bar" becomes "foo.bar.", and with new name "Baz" the
					// new qualified name is "foo.bar.Baz".
					if (packageName.length() > 0)
						packageName = packageName + "."; //$NON-NLS-1$
				}
			}
		}
	 	
		// fall thru unless we have the requisite data and have visited CMFactory
	 	
		if ((projectName != null) && (packageName != null) && (qualifiedName != null))
		{
			// see if we can get the corresponding project
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);
			
			// Only library projects get a change; any other project kind, or no project, leaves
			// fChange null.
			if (asProject instanceof IFlexLibraryProject)
			{
				fChange = new LibraryProjectIncludedClassChange((IFlexLibraryProject)asProject);
				fChange.addChange(qualifiedName, packageName + arguments.getNewName());
			}
		}
		
		// True exactly when a change was built above.
		if (fChange != null)
			return true;
		
		return false;
	}
}
