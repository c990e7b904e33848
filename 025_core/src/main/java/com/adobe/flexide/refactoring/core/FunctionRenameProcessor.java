package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition.FunctionClassification;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Rename processor for functions. It narrows the search scope by function classification and
 * checks overrides and interface implementations before renaming.
 */
public class FunctionRenameProcessor extends VariableRenameProcessor {

	/**
	 * Determines the search scope for a definition based on what type of
	 * definition we're dealing with and it's visibility modifiers. This helps
	 * by restricting the search space to what makes sense for the definition
	 * being operated on.
	 * 
	 * @param definition
	 *            A definition to analyze for its containment scope
	 * @return The scope of to use for the search
	 */
	protected SearchScope determineScope(IDefinition definition) {

		// Non-function definitions, and classifications not handled here, fall back to the
		// variable processor's scope.
		if (definition instanceof IFunctionDefinition) {
			FunctionClassification classification = ((IFunctionDefinition) definition)
					.getFunctionClassification();
			if (classification == FunctionClassification.CLASS_MEMBER) {

				// Internal members are searched across the project; private members only in their
				// own file unless the file has includes.
				if (definition.isPrivate() || definition.isInternal()) {
					// If definition is internal, restrict search to the project
					if (definition.isInternal())
						return SearchScope.createProjectScope(getFilePath());

					// If the file has any include directives, then we'll want
					// to search the entire workspace for that function ref just
					// in case...
					IASNode resource = definition.getNode()
							.getAncestorOfType(IFileNode.class);
					// Included code can end up in other files, so a private member in a file with
					// includes is searched across the whole workspace.
					if (resource instanceof IFileNode
							&& ((IFileNode) resource).hasIncludes()) {
						return SearchScope.createWorkspaceScope(getFilePath());
					}

					return SearchScope.createFileScope(getFilePath());
				}
				// Public and protected class members can be referenced from anywhere in the
				// workspace.
				return SearchScope.createWorkspaceScope(getFilePath());
			} else if (classification == FunctionClassification.PACKAGE_MEMBER) {
				return SearchScope.createWorkspaceScope(getFilePath());
			} else if (classification == FunctionClassification.LOCAL) {
					return SearchScope.createFileScope(getFilePath());
				
			} else if (classification == FunctionClassification.INTERFACE_MEMBER) {
				return SearchScope.createWorkspaceScope(getFilePath());
				
			} else if (classification == FunctionClassification.FILE_MEMBER) {
				// Function defined inside a file.
				// We don't know who might be calling this function
				return SearchScope.createWorkspaceScope(getFilePath());

			}
		}
		return super.determineScope(definition);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.refactoring.core.VariableRenameProcessor#isApplicableType
	 * ()
	 */
	@Override
	protected boolean isApplicableType() {
		return getDefinition() instanceof IFunctionDefinition;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		// Do the base class's work first
		FlexRefactoringStatus status = (FlexRefactoringStatus) super
				.checkInitialConditions(pm);

		// All code model lookups below run under the lock, and the status is returned from inside
		// it.
		synchronized (CMFactory.getLockObject()) {
			// Make sure the function being used isn't defined in an ActionScript
			// source file inside a library SWC being referenced by this project
			IDefinition definition = getDefinition();
			ICompilerProject project = CMFactory.getManager()
					.getCompilerProjectForFile(getFilePath());

			if (definition instanceof IFunctionDefinition) {
				// Resolve the topmost declaration: the overridden function first, then the
				// implemented interface function, else the definition itself.
				IFunctionDefinition origFunction = null;

				// Get the ancestor method
				if (((IFunctionDefinition) definition).isOverride()) {
					origFunction = ((IFunctionDefinition) definition)
							.resolveOverriddenFunction(project);
				}
				if (origFunction == null) {
					// Resolve the interface method if it is one
					if (((IFunctionDefinition) definition)
							.isImplementation(project)) {
						origFunction = ((IFunctionDefinition) definition)
								.resolveImplementedFunction(project);
					}
				}
				if (origFunction == null)
					origFunction = (IFunctionDefinition) definition;

				// Gets a trailing dot so it can prefix the signature, e.g. "a.b.Foo" becomes
				// "a.b.Foo." for "a.b.Foo.bar()".
				String typeName = ""; //$NON-NLS-1$
				IDefinition def = origFunction
						.getAncestorOfType(ITypeDefinition.class);
				if (def instanceof ITypeDefinition) {
					typeName = ((ITypeDefinition) def).getQualifiedName();
					if (typeName.length() > 0)
						typeName += "."; //$NON-NLS-1$
				}

				// Point to the ancestor source file for warnings if the
				// definition is an override or implementation
				String fileName = origFunction
						.getContainingSourceFilePath(project);

				// Without a source file the declaration cannot be renamed, so this is fatal.
				if (fileName == null) {
					status.addFatalError(MessageFormat.format(
							Messages.getString("FunctionRenameProcessor.SourceFileError"), //$NON-NLS-1$
							buildFunctionString(origFunction))); 
					return status;
				}
					
				IProject codeModelProject = CMFactory
						.getManager().getProjectForFile(new Path(fileName));
				// A file the code model does not know is still accepted if the workspace has a
				// container at that location inside a project.
				if (codeModelProject == null) {
					org.eclipse.core.resources.IProject iProject = null;
					IContainer container = ResourcesPlugin.getWorkspace()
							.getRoot()
							.getContainerForLocation(new Path(fileName));
					if (container != null) {
						iProject = container.getProject();
					}

					if (container == null || iProject == null) {
						status.addFatalError(MessageFormat.format(
								Messages.getString("FunctionRenameProcessor.SourceFileError"), //$NON-NLS-1$
								typeName
										+ buildFunctionString(origFunction)));
						return status;
					}
				}
				
				// check for errors & prompt for a confirmation
				if (((IFunctionDefinition) definition).isOverride()
						|| ((IFunctionDefinition) definition).isImplementation(project)) {
					typeName = null;

					def = origFunction.getAncestorOfType(ITypeDefinition.class);
					if(!(def instanceof ITypeDefinition)) {
						status.addFatalError(Messages.getString("FunctionRenameProcessor.DefError")); //$NON-NLS-1$
						return status;
					}
					
					typeName = ((ITypeDefinition) def).getQualifiedName();
					status.addPromptWarning(
							MessageFormat.format(Messages.getString("FunctionRenameProcessor.ImplWarning"),  //$NON-NLS-1$
										buildFunctionString((IFunctionDefinition) definition),
										typeName));
				}
				
			}
			return status;
		}
	}

	@Override
	protected boolean isPackageLevelDefinition() {
		// True only for package-level functions.
		if (getDefinition() instanceof IFunctionDefinition)
			return (((IFunctionDefinition) getDefinition())
					.getFunctionClassification() == FunctionClassification.PACKAGE_MEMBER)
					? true : false;
		else
			return false;
	}

	/**
	 * Builds a display signature with short type names, e.g. foo(flash.events.Event, int):Boolean
	 * becomes "foo(Event, int):Boolean". An empty or "Void" return type is left off.
	 */
	private String buildFunctionString(IFunctionDefinition function) {
		String funcString = function.getBaseName() + "("; //$NON-NLS-1$
		IParameterDefinition[] params = function.getParameters();
		
		String type;
		int index;
		for (int i = 0; i < params.length; i++) {
			// Each parameter is cast to a variable definition to get its display type.
			type = ((IVariableDefinition) params[i]).getTypeAsDisplayString();
			index = type.lastIndexOf('.');
			if(index != -1)
				type = type.substring(index + 1);
			
			funcString += type;
			
			if (i + 1 < params.length)
				funcString += ", "; //$NON-NLS-1$
		}
		funcString += ")"; //$NON-NLS-1$

		String returnType = function.getReturnTypeAsDisplayString();
		
		index = returnType.lastIndexOf('.');
		if(index != -1)
		  returnType = returnType.substring(index + 1);
		
		if (returnType.length() > 0 && !returnType.equals("Void")) //$NON-NLS-1$
			funcString += ":" + returnType; //$NON-NLS-1$

		return funcString;
	}

	@Override
	public String getProcessorName() {
		return Messages.getString("FunctionRenameProcessor.RenameFunction"); //$NON-NLS-1$
	}
}
