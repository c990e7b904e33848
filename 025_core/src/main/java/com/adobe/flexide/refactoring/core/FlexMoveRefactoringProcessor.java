package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition.PackageKind;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.mxml.MXMLData;
import com.adobe.flash.compiler.mxml.MXMLNamespaceAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.mxml.MXMLUnitData;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IImportNode.ImportKind;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.CSSUtils.ClassReferenceData;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLDataUtils;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation.MXMLDefinitionReference;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation.MXMLDefinitionReferenceKind;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IDefinitionRelativeLocation;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence.ProbableIdentifierType;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.CreateArguments;
import org.eclipse.ltk.core.refactoring.participants.CreateParticipant;
import org.eclipse.ltk.core.refactoring.participants.DeleteArguments;
import org.eclipse.ltk.core.refactoring.participants.DeleteParticipant;
import org.eclipse.ltk.core.refactoring.participants.MoveArguments;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class FlexMoveRefactoringProcessor extends RefactoringProcessor {
	private MovePlan fPlan;
	private ArrayList<CreateFolderChange> fCreateFolderChanges;
	private HashMap<IPath, FlexDocumentChange> fDocumentChanges;
	private ArrayList<MoveFileChange> fMoveFileChanges;
	private ArrayList<DeleteResourceChange> fDeleteFolderChanges;
	private HashMap<IFlexLibraryProject, LibraryProjectIncludedClassChange> fIncludedClassChanges;
	private HashMap<IFile, RefactoringPrefixManager> fPrefixManagers;
	private HashMap<IFile, RefactoringPrefixManager> fCSSPrefixManagers;
	private NewImportTracker fNewImportTracker;

	private RefactoringStatus fStatus;
	
	private HashMap<IFile, IASModel> fDocuments;
	private HashMap<IFile, ICSSDataProvider> fCSSDocuments;

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
			throws CoreException, OperationCanceledException {
		RefactoringStatus status = new RefactoringStatus();
		checkProjectsForErrors(pm, status);
		return status;
	}
	
	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException {
		// All state is recreated on each call, so a repeated final check starts over instead of
		// adding to earlier changes.
		fStatus = new RefactoringStatus();
		
		fDocuments = new HashMap<IFile, IASModel>();
		fCSSDocuments = new HashMap<IFile, ICSSDataProvider>();
		fDocumentChanges = new HashMap<IPath, FlexDocumentChange>();
		fMoveFileChanges = new ArrayList<MoveFileChange>();
		fCreateFolderChanges = new ArrayList<CreateFolderChange>();
		fDeleteFolderChanges = new ArrayList<DeleteResourceChange>();
		fIncludedClassChanges = new HashMap<IFlexLibraryProject, LibraryProjectIncludedClassChange>();
		fPrefixManagers = new HashMap<IFile, RefactoringPrefixManager>();
		fCSSPrefixManagers = new HashMap<IFile, RefactoringPrefixManager>();
		fNewImportTracker = new NewImportTracker();
		
		// The plan and every change are built while holding the code model lock, so indexes and
		// models stay consistent during the searches. File validation runs after the lock is
		// released.
		try {
		synchronized (CMFactory.getLockObject()) {
			AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring)getRefactoring();
			fPlan = refactoring.buildMovePlan(fStatus);
			
			List<MoveSubject> filesToMove = fPlan.getFilesToMove();
			int embedWorkerFileInvolved = 0;
			for (MoveSubject fileSubject:filesToMove) {
				if (fileSubject == null) continue;
				
				// Counting stops once a second embedded worker file is found. That alone is enough
				// for the fatal error below.
				if (embedWorkerFileInvolved > 1) break;
				
				IFile fileToMove = fileSubject.getFile();
				
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(fileToMove);
				if (asProject != null) {
					IActionScriptWorker [] workers = asProject.getProjectSettings().getWorkers();
					for (IActionScriptWorker worker:workers) {
						IPath workerSourcePath = worker.getSourcePath();
						// A worker's source path is compared with the project-relative path of the
						// file being moved.
						if (workerSourcePath.equals(fileToMove.getProjectRelativePath())) {
							if (worker.isEmbed()) {
								embedWorkerFileInvolved++;
							}
							break;
						}
					}
				}
			}
			if (embedWorkerFileInvolved > 1) {
				fStatus.addFatalError(Messages.getString("FlexMoveRefactoringProcessor.CannotMoveMoreThanWorkerErrorMessage")); //$NON-NLS-1$
				// Every early return closes the documents opened so far.
				cleanup();
				return fStatus;
			}
			
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
			
			fPlan.validate(fStatus);
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
				
			refactoring.loadNecessaryProjects();
			createFolders();
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
			
			updateReferences();
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
			
			fNewImportTracker.buildChanges();
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
			
			deleteFolders();
			if (fStatus.hasError()) {
				cleanup();
				return fStatus;
			}
		}
		
		// Only files that receive text edits are passed to validate-edit. Files that are only
		// moved are not.
		validateAllPendingFiles(pm);
		} finally {
			cleanup();
		}
		
		return fStatus;
	}
	
	private void cleanup() {
		closeAllDocuments();
		for (IFile cssFile:fCSSDocuments.keySet()) {
			DocumentProviderRegistry.getDefault().getDocumentProvider(cssFile.getFileExtension()).disconnect(cssFile);
		}
		fCSSDocuments.clear();
	}
	
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		
		// The text edits go first and the file moves after them. Every FlexDocumentChange is keyed
		// by a file's location before the move, and a CompositeChange runs its children in the
		// order they were added. Folders are created before files are moved into them, and folders
		// are deleted last, once they have been emptied.
		FlexDocumentChange[] documentChanges = fDocumentChanges.values().toArray(new FlexDocumentChange[0]);
		// The arrays are sorted so the order of changes does not depend on HashMap iteration
		// order.
		Arrays.sort(documentChanges);
		CompositeChange compositeChange = new CompositeChange(Messages.getString("ASMoveProcessor.MoveChangeName"), documentChanges); //$NON-NLS-1$
		compositeChange.markAsSynthetic();
		
		if (fCreateFolderChanges != null) {
			CreateFolderChange[] createFolderChanges = fCreateFolderChanges.toArray(new CreateFolderChange[0]);
			Arrays.sort(createFolderChanges);
			compositeChange.addAll(createFolderChanges);
		}
		
		if (fMoveFileChanges != null) {
			MoveFileChange[] moveFileChanges = fMoveFileChanges.toArray(new MoveFileChange[0]);
			Arrays.sort(moveFileChanges);
			compositeChange.addAll(moveFileChanges);
		}
		
		if (fIncludedClassChanges != null && fIncludedClassChanges.size() > 0) {
			LibraryProjectIncludedClassChange[] includeClassChanges = fIncludedClassChanges.values().toArray(new LibraryProjectIncludedClassChange[0]);
			Arrays.sort(includeClassChanges);
			compositeChange.addAll(includeClassChanges);
		}
		
		if (fDeleteFolderChanges != null)
			compositeChange.addAll(fDeleteFolderChanges.toArray(new DeleteResourceChange[0]));
		
		return compositeChange;
	}

	private void createFolders() {
		List<IPath> folders = fPlan.getFoldersToCreate();
		for (IPath folder : folders)
		{
			CreateFolderChange change = new CreateFolderChange(folder);
			fCreateFolderChanges.add(change);
		}
	}
	
	private void deleteFolders() {
		List<IPath> folders = fPlan.getFoldersToDelete();
		for (IPath folder : folders)
		{
			DeleteResourceChange change = new DeleteResourceChange(folder, false);
			fDeleteFolderChanges.add(change);
		}
	}
	
	/**
	 * This method does all of the reference updating that's part of the refactoring. This includes both
	 * references in the files moved and references from other files to the files moved. It also moves
	 * the files physically and updates libraries.
	 */
	private void updateReferences() {
		AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring)getRefactoring();
		
		// first we grapple with wildcards. We need to remove import wildcards pointing to
		// folders that don't exist anymore (moved or deleted).
		MovePlan.PackageRenaming [] packageRenamings = fPlan.getPackageRenamings();
		for (MovePlan.PackageRenaming pr:packageRenamings) {
			IProject cmProject = CMFactory.getManager().getProjectForFile(pr.fOldFolder.getLocation());
			updateImportWildcards(cmProject, pr);
			if (fStatus.hasError())
				return;
		}
		
		// we are going to iterate over all the files moved, updating all references that are in the
		// files moved, all references to the files moved and moving each file, too.
		List<MoveSubject> filesToMove = fPlan.getFilesToMove();
		for (MoveSubject fileMoveInfo:filesToMove) {
			IFile file = fileMoveInfo.getFile();
			// Only .mxml and .as files get reference updates. Every other file is just moved.
			if (file.getName().endsWith(".mxml") || file.getName().endsWith(".as")) { //$NON-NLS-1$ //$NON-NLS-2$
				// make sure it has a definition in it.
				IDefinition definition = getDefinitionForFile(file);
				// A file with no suitable definition, or with no package name, is moved without
				// any reference or library update.
				boolean hasPackageDeclaration = (definition != null) && (definition.getPackageName() != null);
				if (hasPackageDeclaration) {
					if (refactoring.getUpdateReferences()) {
						updateReferencesInFile(fileMoveInfo, definition); // references inside the moved file.
						updateReferencesToFile(fileMoveInfo, definition); // references from other files.
						if (fStatus.hasError())
							return;
					}
					// Library settings are updated even when reference updating is turned off.
					updateLibrarySettings(fileMoveInfo, definition);
					if (fStatus.hasError())
						return;
				}
			}
			moveFile(fileMoveInfo);
			if (fStatus.hasError())
				return;
		}
	}
	
	class WildcardSearchVisitor implements IAdvancedSearchVisitor {
		private String fPackageNameToMatch;
		public WildcardSearchVisitor (String packageNameToMatch) {
			fPackageNameToMatch = packageNameToMatch;
		}
		
		public boolean accept(IASNode node) {
			// in MXML, the import namespace is declared via an xmlns:aaa="bbb.*, importing
			// is automatic so no need to check any import statement.
			if (node instanceof IMXMLNode)
				return true;

			// in AS files, though, we need to check the import.
			IImportNode importNode = (IImportNode)node.getAncestorOfType(IImportNode.class);
			// In ActionScript, only a wildcard import of exactly the renamed package matches.
			if (importNode != null && importNode.getImportTarget().isWildcard()
					&& importNode.getImportTarget().getTargetPackage().equals(fPackageNameToMatch)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Find any wildcard references in the project pointing to the renamed package and update them 
	 * @param cmProject
	 * @param pr
	 */
	private void updateImportWildcards(IProject cmProject, MovePlan.PackageRenaming pr) {
		String oldPackageName = pr.fOldName;
		
		IPackageNameIndex pkgIndex = (IPackageNameIndex)cmProject.getIndex("packageName"); //$NON-NLS-1$
		IPackageDefinition oldPackage = pkgIndex.getByQualifiedName(oldPackageName);
		if (oldPackage == null)
			return; // nothing to update.
				
		ISearchIndex index = (ISearchIndex)cmProject.getIndex("searchIndex"); //$NON-NLS-1$
		SearchScope scope = SearchScope.createWorkspaceScope(cmProject.getSpecification().getPath());
		AdvancedSearchFilter filter = new AdvancedSearchFilter(SearchFilter.REFERENCES_FILTER);
		filter.setAdvancedSearchVisitor(new WildcardSearchVisitor(oldPackageName));
		
		IOccurrence[] references = index.getOccurrences(oldPackage, scope, filter);
		for (IOccurrence curRef:references) {
			if (curRef instanceof IDefinitionRelativeLocation) {
				IFile curFile = (IFile)CMFactory.getResourceFromAbsolutePath(curRef.getPath());			
				IASNode referenceNode = ((IDefinitionRelativeLocation)curRef).getNode();
				if (referenceNode == null) {
					// MXML namespace occurrences have no node. Only definition occurrences among
					// them are handled.
					if (curRef instanceof IDefinitionOccurrence) // MXML namespace definitions don't map to real nodes...
						updateMXMLNamespaceImport(curFile, curRef.getStart(), pr);
				} else {
					IImportNode importNode = (IImportNode)referenceNode.getAncestorOfType(IImportNode.class);
					// Only ActionScript scoped imports are rewritten. Other import kinds are left
					// as they are.
					if (importNode.getImportKind() == IImportNode.ImportKind.AS_SCOPED_IMPORT) // only AS scoped import needed to be updated.
						updateASWildcardImport(curFile, importNode, pr);
				}
			}
		}
	}

	private void updateASWildcardImport(IFile file, IImportNode importNode, MovePlan.PackageRenaming pr) {
		String newPackageName = pr.fNewName;
		IExpressionNode importNameNode = (IExpressionNode)importNode.getImportNameNode();
		int start = importNameNode.getStart();
		if (start >= 0) {
			// A wildcard import name ends in ".*", so the last two characters are left out and
			// only the package part is replaced. For "a.b.*" spanning offsets 10 to 15, end is 13
			// and the edit rewrites the three characters "a.b".
			int end = importNameNode.getEnd() - 2;
			addReplaceEditForFile(file, start, end - start, newPackageName);
		}
	}

	private void updateMXMLNamespaceImport(IFile file, int start, MovePlan.PackageRenaming pr) {
		MXMLDocument doc = (MXMLDocument)obtainDocument(file);
		MXMLData mxmlData = doc.getMXMLData();
		MXMLTagData surroundingTag = mxmlData.findTagContainingOffset(start);
		MXMLTagAttributeData attr = surroundingTag.findAttributeContainingOffset(start);
		String namespacePrefix = null;
		if (attr instanceof MXMLNamespaceAttributeData) {
			// is the namespace being used anywhere else in the file and in a different path
			// than what we're renaming? If it is, then we don't get rid of the prefix and the wildcard.
			namespacePrefix = ((MXMLNamespaceAttributeData)attr).getNamespacePrefix();
		
			boolean canRename = true;
			MXMLUnitData [] units = mxmlData.getUnits();
			for (MXMLUnitData curUnit:units) {
				if (curUnit instanceof MXMLTagData && curUnit.isOpenTag()) {
					MXMLTagData tagData = (MXMLTagData)curUnit;
					String curUnitPrefix = tagData.getPrefixedXMLName().getPrefix();
					// The prefix can be remapped only when every open tag using it resolves to a
					// definition in the old folder. One tag pointing elsewhere keeps the
					// declaration as it is. Tags whose definition cannot be resolved do not block
					// the rename.
					if (curUnitPrefix.equals(namespacePrefix)) {
						IMXMLDataProvider mxmlDataProvider = MXMLDataUtils.getMXMLDataProvider(tagData.getParent());
						MXMLOffsetInformation information = new MXMLOffsetInformation(tagData.getNameStart(), mxmlDataProvider);
						IDefinition thisTagsDefinition = information.getDefinition(doc.getProject());
						if (thisTagsDefinition != null) {
							IPath containingFilePath = new Path(thisTagsDefinition.getContainingFilePath());
							IPath containingFilePackagePath = containingFilePath.removeLastSegments(1);
							IPath movedPackageLocation = pr.fOldFolder.getLocation();
							if (!containingFilePackagePath.equals(movedPackageLocation)) {
								canRename = false;
								break;
							}
						}
					}
				}
			}
			
			if (canRename) {
				RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(file, doc);
				String wildcardedNamespace = pr.fNewName + ".*"; //$NON-NLS-1$
	
				// is the new wildcard already declared in this file? If so, just remove this declaration.
				if (prefixMgr.hasPrefix(wildcardedNamespace)) {
					int attrStart = attr.getStart();
					int attrEnd = attr.getEnd();
					try {
						attrStart = doc.findStartOfLineIfAllWhitespaceBetween(attrStart);
						attrEnd = doc.findStartOfNextLineIfAllWhitespaceBetween(attrEnd);
					} catch (BadLocationException e) {
						// keep the attribute's own bounds
					}
					addReplaceEditForFile(file, attrStart, attrEnd - attrStart, ""); //$NON-NLS-1$
					prefixMgr.removeExistingPrefix(namespacePrefix);
					return;
				} 
				
				// The default namespace has an empty prefix, so only the attribute value changes
				// and the tags need no prefix.
				if (namespacePrefix.length() == 0) {
					// we already have the default namespace, so changing that doesn't require changing the tags.
					prefixMgr.remapPrefixToNewNamespace(namespacePrefix, wildcardedNamespace);
					int valueStart = attr.getValueStart();
					int valueEnd = attr.getValueEnd();
					addReplaceEditForFile(file, valueStart, valueEnd - valueStart, wildcardedNamespace);
				} else {
					// For a named prefix, the old mapping is dropped and a fresh, unused prefix is
					// chosen for the new wildcard. The whole xmlns attribute is then rewritten.
					prefixMgr.removeExistingPrefix(namespacePrefix);
					String replacementPrefix = prefixMgr.createUnusedPrefix(wildcardedNamespace, file.getProject()); 
					prefixMgr.makeUnusedUsed(replacementPrefix);
					
					int attrStart = attr.getStart();
					int attrEnd = attr.getEnd();
					String newAttr = buildXmlnsAttribute(replacementPrefix, wildcardedNamespace);
					addReplaceEditForFile(file, attrStart, attrEnd - attrStart, newAttr);
				}
			}
		}
	}
	
	private void updateReferencesInFile(MoveSubject fileBeingMoved, IDefinition definition) {	
		String sourcePackageName = definition.getPackageName();
		String targetPackageName = fileBeingMoved.getNewPackageName();
		IFile file = fileBeingMoved.getFile();
		if (file == null)
			return;
		
		IASModel doc = obtainDocument(file);
		IProject codeModelProject = doc.getProject();
						
		updatePackageDeclaration(file, definition, targetPackageName);
		if (fStatus.hasError())
			return;
		
		// Leaving a non-default package means other members of the old package that this file used
		// without an import now need one.
		if (!sourcePackageName.equals(targetPackageName) && sourcePackageName.length() > 0) {
			// VERY IMPORTANT - WE NEED TO ADD IMPORTS FOR ALL REFERENCES TO ANOTHER CLASS IN THE OLD PACKAGE. To locate it, 
			// we need to search for references in this file to anything in the old package. We'll need to do that 
			// based on the actual source path since we have 2 different path structures to deal with. 
			ISearchIndex index = (ISearchIndex)codeModelProject.getIndex("searchIndex"); //$NON-NLS-1$
			IPackageNameIndex pkgIndex = (IPackageNameIndex)codeModelProject.getIndex("packageName"); //$NON-NLS-1$
			IPackageDefinition sourcePackage = pkgIndex.getByQualifiedName(sourcePackageName);
			ASDefinitionFilter typeFilter = ASDefinitionFilter.createImmediateMemberFilter(sourcePackage, ASDefinitionFilter.ClassificationValue.ALL , true);
			typeFilter.setIncludeImplicitsAndConstructors(false);
			typeFilter.setIncludeExcludedClasses(true);
			IDefinition [] packageTypes = MemberedDefinitionUtils.getAllMembers(sourcePackage, codeModelProject.getCompilerProject(), typeFilter);
			
			ArrayList<IDefinitionLink> packageTypeLinks = new ArrayList<IDefinitionLink>();
			for (int i=0; i<packageTypes.length; i++) {
				// we don't want to get any 'virtual definitions' representing folder effects.
				IDefinition curType = packageTypes[i];
				// Virtual package definitions stand for folders, not real members.
				if (curType instanceof IPackageDefinition 
						&& ((IPackageDefinition)curType).getPackageKind() == PackageKind.VIRTUAL)
					continue;
				if (curType.getBaseName().equals(definition.getBaseName())) // don't update our main definition.
					continue;
				// Definitions whose files go to the same destination folder stay in the same
				// package as this file, so they need no import.
				if (fPlan.filesHaveSameDestinationFolder(new Path(curType.getContainingFilePath()), fileBeingMoved.getFile().getLocation())) // if it's also moving, don't worry!
					continue;
				
				IDefinitionLink newLink = DefinitionLinkFactory.createLink(codeModelProject, curType);
				packageTypeLinks.add(newLink);
			}
			
			// iterate over all the definitions in the package to find usages of them in the current file.
			// The first one we find will be added in the imports.
			for (IDefinitionLink curLink:packageTypeLinks) {
				SearchScope scope = SearchScope.createFileScope(file.getLocation());
				SearchFilter filter = new SearchFilter(true, false, false);
				IOccurrence [] occurrences = index.getOccurrences(curLink, scope, filter);
				for (IOccurrence curOccurence:occurrences) {
					// see if we have a usage of this type in this file that needs an import. Fully qualified
					// MXML tag and property references and references inside metadata are skipped.
					boolean hasFullyQualifiedOccurence = true;
					if (file.getName().endsWith(".mxml")) { //$NON-NLS-1$
						// In MXML we need to ignore what looks like a fully qualified name given as a property value.
						// For example:
						// <mx:Style source="foo.bar.Sveett" />
						// We need to ignore these 'naked' fully qualified names or we'll create imports instead of properly
						// qualifying them.
						MXMLOffsetInformation offsetinfo = new MXMLOffsetInformation(curOccurence.getStart() + 1, (IMXMLDataProvider)doc);
						MXMLDefinitionReference reference = offsetinfo.getDefinitionReference(codeModelProject);
						MXMLDefinitionReferenceKind kind = reference != null ? reference.getReferenceKind() : null;
						// A fully qualified property value is rewritten in place. A tag gets a
						// namespace prefix. Neither must get an import.
						if ( kind != null && 
								(kind == MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE || 
								 kind == MXMLDefinitionReferenceKind.TAG) ) {
								continue;
							 
						}
					}
						
					if (curOccurence instanceof IDefinitionRelativeLocation) {
						IASNode node = ((IDefinitionRelativeLocation)curOccurence).getNode();
						// References inside metadata need no import and are skipped.
						if (node.getParent() instanceof IMetaTag) {
							hasFullyQualifiedOccurence = false;
						}
					}
					if (!hasFullyQualifiedOccurence) {
						continue;
					}
					
					String newImportFQName = sourcePackageName + "." + curLink.resolveLink().getBaseName(); //$NON-NLS-1$
					// The import's position is computed from the occurrence that passed the
					// checks. Only one import is queued per
					// old-package definition, because of the break below.
					addImport(file, curOccurence.getStart(), newImportFQName);
					if (fStatus.hasError())
						return;
					break;
				}
			}
		}
		
		// Moving into a named package makes imports that point into that package redundant. For
		// "a.b.C" the package is "a.b", and a name with no dot gives "".
		if (!sourcePackageName.equals(targetPackageName) && targetPackageName.length() > 0) {
			// We need to traverse all the imports in the current file and see if any of them point
			// into the target package. Those are redundant now, so we remove them.
			IASNode definitionNode = definition.getNode();
			IASNode packageNode = null;
			// For MXML, the definition node itself is the root searched for imports.
			if (definitionNode instanceof IMXMLNode) {
				packageNode = definitionNode;
			} else {
				packageNode = (IPackageNode)definitionNode.getAncestorOfType(IPackageNode.class);	
			}
			
			ArrayList<IImportNode> allImports = new ArrayList<IImportNode>();
			
			((BaseASModel)doc).descendAndFindImports(packageNode, allImports, true);
			for (IImportNode importNode:allImports) {
				if (importNode.getImportKind() == ImportKind.AS_SCOPED_IMPORT) {
					String fqnForThisImport = importNode.getImportName();
					int lastDot = fqnForThisImport.lastIndexOf('.');
					String pkgForThisImport = lastDot > -1 ? fqnForThisImport.substring(0, lastDot) : ""; //$NON-NLS-1$
					if (targetPackageName.equals(pkgForThisImport)) {
						removeImport(file, importNode);
					}
				}
			}
		
			return;
		}
	}

	private void updateReferencesToFile(MoveSubject fileMoveInfo,
			IDefinition definition) {
		
		String sourcePackageName = definition.getPackageName();
		String targetPackageName = fileMoveInfo.getNewPackageName();
		IFile fileBeingMoved = fileMoveInfo.getFile();
		
		AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring)getRefactoring();
		IProject cmProject = CMFactory.getManager().getProjectForFile(fileBeingMoved.getLocation());
		
		// now get all the references of this file and replace them. 
		ISearchIndex index = (ISearchIndex)cmProject.getIndex("searchIndex"); //$NON-NLS-1$
		String newFQName = buildFQN(targetPackageName, definition.getBaseName());
			
		SearchScope scope = SearchScope.createWorkspaceScope(fileBeingMoved.getLocation());
		// Textual references are searched only when that option is enabled on the refactoring.
		SearchFilter filter = new SearchFilter(true, false, refactoring.getUpdateTextReferences());
		IOccurrence [] references = index.getOccurrences(definition, scope, filter);
		for (IOccurrence curRef:references) {
			IFile curFile = (IFile)CMFactory.getResourceFromAbsolutePath(curRef.getPath());
			// Textual qualified-name occurrences are replaced as a whole with the new qualified
			// name. Other located occurrences are dispatched by file extension.
			if (curRef instanceof ITextualDefinitionOccurrence && ((ITextualDefinitionOccurrence)curRef).getProbableIdentifierType() == ProbableIdentifierType.QUALIFIED_NAME) {
				int start = curRef.getStart();
				int len = curRef.getEnd() - start;
				addReplaceEditForFile(curFile, start, len, newFQName);
			} else if (curRef instanceof IDefinitionRelativeLocation) {
				IDefinitionRelativeLocation curRefRelLoc = (IDefinitionRelativeLocation)curRef;
				if (curFile.getName().endsWith(".css")) { //$NON-NLS-1$
					updateCSSReference(fileBeingMoved, definition, curFile, curRefRelLoc, sourcePackageName, targetPackageName, newFQName, readFile(curFile));
				} else if (curFile.getName().endsWith(".mxml")) { //$NON-NLS-1$
					updateMXMLReference(cmProject, fileBeingMoved, definition, curFile, curRefRelLoc, curRef.getStart(), sourcePackageName, targetPackageName, newFQName);
				} else {
					updateASReference(cmProject, fileBeingMoved, definition, curFile, curRefRelLoc, sourcePackageName, targetPackageName, newFQName);
				}
					
				if (fStatus.hasError())
					return;
			}
		}
	}
	
	private ICSSDataProvider readFile(IFile curFile) {
		// CSS documents are cached per file. This returns null when the provider cannot connect,
		// and the caller then builds CSSData from the path.
		ICSSDataProvider document = fCSSDocuments.get(curFile);
		if (document != null)
			return document;
		
		IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(curFile.getFileExtension());
		try {
			provider.connect(curFile);
			document = (ICSSDataProvider)provider.getDocument(curFile);
			fCSSDocuments.put(curFile, document);
			return document;
		} catch (CoreException e) {
			GlobalLog.log(null, e);
		}
		return null;
	}

	private void updateLibrarySettings(MoveSubject fileBeingMoved, IDefinition definition) {
		String sourcePackageName = definition.getPackageName();
		String targetPackageName = fileBeingMoved.getNewPackageName();
		IFile file = fileBeingMoved.getFile();

		IFlexLibraryProject sourceLibProject = FlexLibraryCore.getProject(file);
		IContainer destSourceRoot = fileBeingMoved.getDestSrcFolder();
		IActionScriptProject destAsProject = FlexProjectManager.getActionScriptOrFlexProject(destSourceRoot);
		IFlexLibraryProject destLibProject = FlexLibraryCore.getProject(destAsProject.getProject());
		String oldFQN = buildFQN(sourcePackageName, definition.getBaseName());
		String newFQN = buildFQN(targetPackageName, definition.getBaseName());
		if (sourceLibProject != null) {
			LibraryProjectIncludedClassChange libChange = getLibraryClassChangeForProject(sourceLibProject);
			// Within one library, the entry is renamed: moving a.B to c.B adds the change from
			// "a.B" to "c.B". Across libraries, the class is deleted from the source library and
			// added to the destination library.
			if (sourceLibProject.equals(destLibProject)) {
				libChange.addChange(oldFQN, newFQN);
			} else {
				libChange.addClassToDelete(oldFQN);
			}
		}
		
		if (destLibProject != null && !destLibProject.equals(sourceLibProject)) {
			LibraryProjectIncludedClassChange libChange = getLibraryClassChangeForProject(destLibProject);
			libChange.addClassToAdd(newFQN);
		}
	}
	
	private LibraryProjectIncludedClassChange getLibraryClassChangeForProject(IFlexLibraryProject project) {
		LibraryProjectIncludedClassChange result = fIncludedClassChanges.get(project);
		if (result == null) {
			result = new LibraryProjectIncludedClassChange(project);
			fIncludedClassChanges.put(project, result);
		}
		return result;
	}

	private void updateASReference(IProject cmProject, IFile fileBeingMoved,
			IDefinition mainDefinition, IFile fileContainingReference,
			IDefinitionRelativeLocation referenceRelativeLocation, String oldPackageName, String targetPackageName, String newFQName) {
		
		String oldFQN = buildFQN(mainDefinition.getPackageName(), mainDefinition.getBaseName());
		IASNode referenceNode = referenceRelativeLocation.getNode();
		
		boolean isImport = false;
		boolean isMetaTagNode = false;
		if (referenceNode != null) {
			isImport = referenceNode.getAncestorOfType(IImportNode.class) != null;
			isMetaTagNode = referenceNode.getAncestorOfType(IMetaTagNode.class) != null;
		}
		
		// meta tag node references make us tricky! If we have a reference to a definition in 
		// a metatag, then we get an IASNode for that reference. However, that IASNode's path
		// points to the container of the FIRST reference to that definition! For
		// example, if we have a tag called foo.MyTag and we have a reference with the tag setting
		// icon="foo.MyTag" and class="foo.MyTag", then iterating through the IOccurrences will give
		// us two references of which the IASNode's file paths will point to the icon=, not the class.
		// This causes double reference replacement and the refactoring will fail on us, so we need
		// to compensate for it. Fortunately, the IDefinitionLocations will be legit, so we fix it by
		// manually getting the IRelativeLocation's containing file (as it should be!) and update the
		// fqname of the tag there.
		if (isMetaTagNode) {
			updateFullyQualifiedReference(newFQName, fileContainingReference, referenceNode);
			return;
		}
	
		// if we have a fully qualified reference, then we need to have the offset of
		// that fully qualified reference, not just the offset of the base name of that reference.
		// If we reference flash.utils.foo.mygetTimer, then we need to rename the whole
		// qualified name and not just the mygetTimer part.
		// If we have a fully qualified member access expression, then we need the OUTERMOST expression
		IASNode fqNode = (referenceNode != null && !(referenceNode instanceof IIdentifierNode)) ? referenceNode.getAncestorOfType(IIdentifierNode.class) : referenceNode;
		// This walks outward to the nearest identifier that is typed as a fully qualified name, so
		// the whole dotted name is replaced and not just its base name.
		while (fqNode != null && ((IIdentifierNode)fqNode).getIdentifierType() != IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
			fqNode = fqNode.getAncestorOfType(IIdentifierNode.class);
		}
		if (fqNode == null && referenceNode != null) {
			// When no such identifier exists, this walks outward through member access
			// expressions. It stops at the first one that resolves to the old qualified name. Any
			// member access beyond it, such as a trailing ".foo", stays outside the replaced
			// range.
			fqNode = referenceNode.getAncestorOfType(IMemberAccessExpressionNode.class);
			while (fqNode != null) {
				ASDefinitionCache cache = new ASDefinitionCache(cmProject.getCompilerProject());
				IDefinition definition = ExpressionNodeUtils.getDefinition((IMemberAccessExpressionNode)fqNode, cache);
				if (definition != null) {
					if (definition.getQualifiedName().equals(oldFQN)) {
						break;
					}
				}
				fqNode = fqNode.getAncestorOfType(IMemberAccessExpressionNode.class);
			}
		}
		
		String referencePackageName = referenceRelativeLocation.getPackage();
		if (isImport) {
			// The import is removed when the class now lives in the referencing package, or when
			// the class moves to the default package.
			if (referencePackageName != null && referenceNode != null && (referencePackageName.equals(targetPackageName) || isDefaultPackage(targetPackageName))) {
				// a referenced class used to be in a different package, but now it's in ours. This means
				// that the imports we have that reference it are now useless, as such, we need to remove them.
				IImportNode importNode = (IImportNode)referenceNode.getAncestorOfType(IImportNode.class);
				removeImport(fileContainingReference, importNode);
				if (fStatus.hasError())
					return;
			} else {
				// the import is still needed. Replace it with the 
				// new fully qualified name
				if (fqNode != null) {
					updateFullyQualifiedReference(newFQName, fileContainingReference, fqNode);
					if (fStatus.hasError())
						return;
				} else {
					updateFullyQualifiedReference(newFQName, fileContainingReference, referenceNode);
					if (fStatus.hasError())
						return;
				}					
			}	
		} else {
			// NOT an import or included somehow
			if (fqNode != null) {
				updateFullyQualifiedReference(newFQName, fileContainingReference, fqNode);
				if (fStatus.hasError())
					return;
			}
			
			// A reference from another definition in the same moved file needs an import only when
			// the main definition used to be in the default package.
			if (fileBeingMoved.getFullPath().equals(fileContainingReference.getFullPath())) {
				// internal self reference in a file being moved. If it comes from another definition
				// in the same file and the main definition used to be in the default package, add an
				// import for the main definition.
				IDefinition containingDefinition = referenceRelativeLocation.getContainingDefinition();
				if (containingDefinition != null) {
					if (!mainDefinition.getBaseName().equals(containingDefinition.getBaseName())) {
						// it's self referential in a different definition in our file. Was the main class 
						// we're moving in the default package?
						if (referenceNode != null) {
							if (isDefaultPackage(oldPackageName)) {
								addImport(fileContainingReference, referenceNode.getStart(), newFQName);
							}
						}
					}
				}
			} else if (fPlan.filesHaveSameDestinationFolder(fileContainingReference.getLocation(), fileBeingMoved.getLocation())) {
				// then we can ignore the whole thing - if the file is being moved to the same
				// place as the file we're pointing to, no need to do anything.
				return;
			} else {
				// different file. Is it going to the default package? If so, no need to update
				// because the main class can STILL be referenced no matter
				// what.
				if (isDefaultPackage(targetPackageName))
					return;
				
				// is the moved class coming from the default package and now we're referencing it?
				// Also, if the class doesn't have a reference package set and it came from the default
				// package, then import it.
				if (referencePackageName != null || isDefaultPackage(oldPackageName)) {
					if (targetPackageName.equals(referencePackageName))
						return;
				} else {
					return;
				}
				
				// The import is added only where the reference was in the old package or the old
				// package was the default one, because only then did it resolve without an import.
				if (referenceNode != null && (oldPackageName.equals(referencePackageName) || isDefaultPackage(oldPackageName))) {
					addImport(fileContainingReference, referenceNode.getStart(), newFQName);
					if (fStatus.hasError())
						return;
				}
			}
		}
	}
	
	private void updateMXMLReference(IProject cmProject,
									 IFile fileBeingMoved,
									 IDefinition mainDefinition,
									 IFile fileContainingReference,
									 IDefinitionRelativeLocation referenceRelativeLocation,
									 int referenceOffset,
									 String oldPackageName,
									 String targetPackageName,
									 String newFQName) {
		
		IASModel asModel = obtainDocument(fileContainingReference);
		if (asModel == null || !(asModel instanceof MXMLDocument))
			return;
		
		MXMLDocument doc = (MXMLDocument)asModel;
		MXMLOffsetInformation offsetinfo = new MXMLOffsetInformation(referenceOffset + 1, doc);
		MXMLDefinitionReference reference = offsetinfo.getDefinitionReference(asModel.getProject());
		// With no MXML reference, an occurrence inside the style tag is treated as CSS, and any
		// other occurrence as ActionScript.
		if (reference == null) {
			MXMLTagData containingTag = offsetinfo.getContainingTag();
			XMLName resolveStyle = ((IMXMLDataProvider)doc).getCoreMXMLLanguage().resolveStyle();
			String tagName = doc.buildTagName(resolveStyle);
			if (containingTag != null && containingTag.getName().equals(tagName))  {
				// We're in MXML, it isn't an Embed or an Include declaration, but it's in a <fx:Style/> tag, which is, in actuality, CSS embedded in MXML, and we're pointing to a class.
				updateCSSReference(fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName, doc);
			} else {
				// it's directly in some AS code, not in a tag or property name. Treat as AS code!
				updateASReference(cmProject, fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName);
			}
		} else {
			MXMLDefinitionReferenceKind kind = reference.getReferenceKind();
			if (kind == MXMLDefinitionReferenceKind.QUALIFIED_PROPERTY_VALUE) {
				// a property has a qualified name, not just the Datagrid:DataGrid property name, so
				// this is treated as plain text by the index, not actual MXML.
				int offset = reference.getReferenceOffset();
				int len = reference.getReferenceLength();
				addReplaceEditForFile(fileContainingReference, offset, len, newFQName);
			} else if (kind == MXMLDefinitionReferenceKind.TAG) {
				// references as tags in MXML are turned into prefix:tagName. In this case, we need
				// to either reuse an existing xmlns for the new package or add a new one.
				MXMLTagData tag = offsetinfo.getTagData();
				RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(fileContainingReference, doc);
				// The default package maps to the namespace "*", and any other package to
				// "package.*". An empty prefix yields the bare base name as the tag name.
				String namespaceName = (targetPackageName.length() > 0) ? targetPackageName + ".*" : "*"; //$NON-NLS-1$ //$NON-NLS-2$
				String newPrefix = getOrAddNamespace(namespaceName, prefixMgr, fileContainingReference, doc);
				String newTagText = newPrefix;
				if (newPrefix.length() > 0)
					newTagText += ":"; //$NON-NLS-1$
				newTagText += mainDefinition.getBaseName();
				int start = tag.getNameStart();
				int length = tag.getNameEnd() - start;
				
				addReplaceEditForFile(fileContainingReference, start, length, newTagText);
			} else {
				updateASReference(cmProject, fileBeingMoved, mainDefinition, fileContainingReference, referenceRelativeLocation, oldPackageName, targetPackageName, newFQName);
			}
		}
	}
	
	private void updateCSSReference(IFile fileMoved,
									IDefinition mainDefinition,
									IFile fileContainingReference,
									IDefinitionRelativeLocation referenceRelativeLocation,
									String oldPackageName,
									String targetPackageName,
									String newFQName,
									ICSSDataProvider doc) {
		
		if (referenceRelativeLocation instanceof IDefinitionOccurrence) {
			IDefinitionOccurrence textOccurance = (IDefinitionOccurrence)referenceRelativeLocation;
			int offset = textOccurance.getStart();
			
			ICSSData cssData = null;
			if (doc != null)
				cssData = doc.getCSSData(offset);
			else
				cssData = new CSSData(textOccurance.getPath());
				
			
			CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
			ICSSDeclarationData declaration = offsetInfo.getDeclaration();
			if (declaration != null) {
				ClassReferenceData classData = CSSUtils.getClassReferenceData(declaration);
				if (classData != null) {
					String className = classData.fClassName;
					int length = className.length();
					// A class reference in a declaration is replaced only when it names exactly
					// the old qualified name.
					if (className.equals(mainDefinition.getQualifiedName())) {
						addReplaceEditForFile(fileContainingReference, classData.fOffset, length, newFQName);
					}
				}
			}
			
			ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
			if (ruleSet != null) {
				// The selector is rewritten only when the reference lies before the end of the
				// rule set's left brace, which is inside the selector. If there is no brace, the
				// end of the rule set is used.
				int ruleEndOffset = (ruleSet.getLBraceToken() != null) ? ruleSet.getLBraceToken().getEnd() : ruleSet.getEnd();
				if (ruleEndOffset > offset) {
					String name = mainDefinition.getBaseName();
					// This assert is evaluated only when assertions are enabled.
					assert(ruleSet.getSelector().contains(name));
					
					RefactoringPrefixManager prefixMgr = getClonedPrefixManagerForFile(fileContainingReference, doc, cssData);
					String namespaceName = (targetPackageName.length() > 0) ? targetPackageName + ".*" : "*"; //$NON-NLS-1$ //$NON-NLS-2$
					String newPrefix = getOrAddNamespace(namespaceName, prefixMgr, fileContainingReference, doc, cssData, offset);
					String newTagText = newPrefix;
					if (newPrefix.length() > 0)
						newTagText += "|"; //$NON-NLS-1$
					// For target package "a.b" with prefix "ns1" and class Foo, the type selector
					// becomes "ns1|Foo". With an empty prefix it becomes just "Foo".
					newTagText += name;
					// Only the type selector of the reference is replaced, with its prefix: in
					// "ab|Foo:up, ab|Bar" it is "ab|Foo".
					String before = ruleSet.getSelector().substring(0, offset - ruleSet.getStart());
					int start = ruleSet.getStart() + before.replaceAll("(?:[\\w-]+|\\*)?\\|$", "").length(); //$NON-NLS-1$ //$NON-NLS-2$
					addReplaceEditForFile(fileContainingReference, start, offset + name.length() - start, newTagText);
				}
			}
		}
	}

	private String getOrAddNamespace(String namespaceName,
			RefactoringPrefixManager prefixMgr, IFile fileContainingReference, ICSSDataProvider doc, ICSSData cssData, int offset) {
		
		String prefix = prefixMgr.getExistingPrefix(namespaceName);
		if (prefix == null) {
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(fileContainingReference);
			prefix = prefixMgr.createUnusedPrefix(namespaceName, asProject.getProject()); 
			NamespaceInsertInfo namespaceInsertInfo = computeOffsetForNewNamespaces((IDocument)doc, cssData, offset);
			// For prefix "ns1" and namespace "a.b.*", this produces '@namespace ns1 "a.b.*";'
			// followed by the line delimiter of the line at the given offset. It is indented like
			// the line it is inserted before or after.
			String namespaceString = namespaceInsertInfo.leadingWhitespace + "@namespace " + prefix + " \"" + namespaceName + "\";" + getLineDelimiterAtOffset((IDocument)doc, offset); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// after computing the text we'll be inserting, insert it and we're good to go!
			if (namespaceInsertInfo != null) {
				FlexDocumentChange change = getChangeForFile(fileContainingReference);
				InsertEdit edit = new InsertEdit(namespaceInsertInfo.offset, namespaceString);
				change.addEdit(edit);
				// The prefix is marked used only once its declaration is queued, so a failed
				// insert does not leave a phantom prefix behind.
				prefixMgr.makeUnusedUsed(prefix);
			}
		}
		return prefix;
	}

	protected String getLineDelimiterAtOffset(IDocument document, int offset) {
		String delim = null;
		try {
			int line = document.getLineOfOffset(offset);
			delim = document.getLineDelimiter(line);
		} catch (BadLocationException ble) {
			// fall back to the defaults below
		}
		// The last line of a document has no delimiter. In that case this falls back to the
		// document's default, and then to the platform's line separator.
		if (delim == null && document instanceof IDocumentExtension4) {
			delim = ((IDocumentExtension4)document).getDefaultLineDelimiter();
		}
		if (delim == null) {
			delim = System.getProperty("line.separator"); //$NON-NLS-1$
		}
		return delim;
	}
	
	private static class NamespaceInsertInfo {
		int offset = 0;
		String leadingWhitespace = ""; //$NON-NLS-1$
	}
	
	private NamespaceInsertInfo computeOffsetForNewNamespaces(
			final IDocument document, final ICSSData cssData, final int replacementOffset) {
		NamespaceInsertInfo nsInsertInfo = new NamespaceInsertInfo();
		
		final ICSSNamespaceData[] namespaces = cssData.getNamespaces();
		if (namespaces.length > 0) {
			// we want the line directly after the FURTHEST namespace def.
			int last = -1;
			for (int i = 0; i < namespaces.length; i++) {
				int end = namespaces[i].getEnd();
				if (end > last) {
					last = end;
				}
			}
			
			try {
				// The new namespace goes on the line after the last @namespace, but only if that
				// rule ends with ';' at its end offset. On the last line of the document,
				// getLineInformation(line + 1) throws, and the code falls through to the next
				// strategy.
				if (last != -1 && document.getChar(last) == ';') {
					int line = document.getLineOfOffset(last);
					IRegion lineInfo = document.getLineInformation(line + 1);
					
					nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
					nsInsertInfo.offset = lineInfo.getOffset();
					return nsInsertInfo;
				}
			} catch (BadLocationException e) {
				//Fall through below
			}
		}
		
		final ICSSRuleSetData[] ruleSets = cssData.getRuleSets();
		// Without a usable namespace rule, the new one is inserted at the start of the line
		// holding the earliest rule set.
		if (ruleSets.length > 0) {
			// we want the line of the FIRST rule set all the way to the beginning.
			int first = Integer.MAX_VALUE;
			for (int i = 0; i < ruleSets.length; i++) {
				final int start = ruleSets[i].getStart();
				if (start < first) {
					first = start;
				}
			}
			if (first == Integer.MAX_VALUE) {
				// Error case: no rules found! Fall through below
			}
			else try {
				final int line = document.getLineOfOffset(first);
				final IRegion lineInfo = document.getLineInformation(line);
				
				nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
				nsInsertInfo.offset = lineInfo.getOffset();
				return nsInsertInfo;
			} catch (BadLocationException e) {
				//Fall through below
			}
		}
		
		//If we have neither any namespaces nor any rules,
		//hopefully we'll at least have one for the offset we're
		//acting on.
		try {
			// The last fallback is the start of the line containing the reference. If that also
			// fails, the insert goes at offset 0 with no indentation.
			int line = document.getLineOfOffset(replacementOffset);
			final IRegion lineInfo = document.getLineInformation(line);
			
			nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
			nsInsertInfo.offset = lineInfo.getOffset();
		} catch (BadLocationException e) {
			GlobalLog.log(null, e);
		}
		return nsInsertInfo;
	}
	
	protected String getLeadingWhitespace(IDocument document, int line) {
		try {
			IRegion lineInfo = document.getLineInformation(line);
			String s = document.get(lineInfo.getOffset(), lineInfo.getLength());
			// This keeps only the leading spaces and tabs of the line. For "\t  Foo {" it returns
			// "\t  ". The line region excludes the delimiter, so '.' matches the rest of the line.
			return s.replaceAll("^([ \t]*).*$", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (BadLocationException e) {
			GlobalLog.log(null, e);
		}
		return ""; //$NON-NLS-1$
	}

	
	
	private RefactoringPrefixManager getClonedPrefixManagerForFile(IFile file, ICSSDataProvider doc, ICSSData cssData) {
		// CSS prefix managers are kept in a separate map from the MXML ones. An MXML file with
		// embedded style data can then track @namespace prefixes apart from xmlns prefixes. Only
		// the first cssData passed for a file seeds the map.
		RefactoringPrefixManager result = fCSSPrefixManagers.get(file);
		if (result == null) {
			MutablePrefixMap prefixMap = new MutablePrefixMap();
			for (ICSSNamespaceData namespace:cssData.getNamespaces()) {
				prefixMap.add(namespace.getPrefix(), namespace.getNamespace());
			}
			result = new RefactoringPrefixManager(prefixMap);
			fCSSPrefixManagers.put(file, result);
			return result;
		}
		return result;
	}
	
	private RefactoringPrefixManager getClonedPrefixManagerForFile(IFile file, MXMLDocument doc) {
		RefactoringPrefixManager result = fPrefixManagers.get(file);
		if (result == null) {
			// The map is cloned, so prefixes added or removed during the refactoring never change
			// the document's own root map. The manager is cached per file, so later edits to the
			// same file see earlier prefix changes.
			PrefixMap prefixMap = ((IMXMLDataProvider)doc).getRootTagNamespaceMap().clone(); 
			result = new RefactoringPrefixManager(prefixMap);
			fPrefixManagers.put(file, result);
		}
		return result;
	}

	private void updatePackageDeclaration(IFile file, IDefinition mainDefinition, String newPackageName) {
		IPackageDefinition pkg = (IPackageDefinition)mainDefinition.getAncestorOfType(IPackageDefinition.class);
		// Implicit packages have no package text to rewrite.
		if (pkg != null && !pkg.isImplicit()) {
			// get the offset of the package declaration and replace whatever text that is there.
			int nameStart = pkg.getNameStart();
			int curPkgLen = pkg.getNameEnd() - nameStart;
			
			// When the name positions are unknown, the edit becomes an insertion right after the
			// "package" keyword. An empty name also gets a leading space. For "package {" and
			// "a.b", this inserts " a.b" after the keyword, giving "package a.b {".
			if (nameStart == -1 || pkg.getNameEnd() == -1) {
				nameStart = pkg.getStart() + "package".length(); //$NON-NLS-1$
				curPkgLen = 0;
			}
			
			if (curPkgLen == 0)
				newPackageName = " " + newPackageName; //$NON-NLS-1$
			
			addReplaceEditForFile(file, nameStart, curPkgLen, newPackageName);
		}
	}
	
	/**
	 * Queue an import for the given file; the import tracker works out where in the file it goes.
	 * @param file
	 * @param occurrenceOffset
	 * @param newFullName
	 */
	private void addImport (IFile file, int occurrenceOffset, String newFullName) {
		IASModel doc = obtainDocument(file);
		if (doc != null) {
			fNewImportTracker.addImportToFile(file, occurrenceOffset, newFullName);
		}
	}
	
	private void removeImport(IFile file, IImportNode importNode) {
		BasicFlexDocument doc = (BasicFlexDocument)obtainDocument(file);
		if (doc != null) {
			try {
				int start = importNode.getStart();
				// The start is pulled back to the start of the line when only whitespace precedes
				// the import. The end is pushed past semicolons and the line end, so the whole
				// import line disappears.
				start = doc.findStartOfLineIfAllWhitespaceBetween(start);
				int end = doc.findSemicolonsAndOrEndOfLine(importNode.getEnd());
				addReplaceEditForFile(file, start, end - start, ""); //$NON-NLS-1$
			} catch (BadLocationException ble) {
				Activator.log(ble.getLocalizedMessage(), ble);
			}
		}
	}
	
	private void updateFullyQualifiedReference(String newFullName, IFile file, IASNode node) {
		int nameStart = node.getStart();
		int nameLen = node.getEnd() - nameStart;		
		// A zero-length node has no text in the source, so there is nothing to replace.
		if (nameLen != 0) {
			addReplaceEditForFile(file, nameStart, nameLen, newFullName);
		}
	}

	private void moveFile(MoveSubject fileMoveInfo) {
		IFile file = fileMoveInfo.getFile();
		// The destination is the destination folder plus the file's unchanged name.
		MoveFileChange change = new MoveFileChange(file.getFullPath(), fileMoveInfo.getDestFolder().append("/" + file.getName())); //$NON-NLS-1$
		fMoveFileChanges.add(change);
	}

	private String getOrAddNamespace(String namespaceName, RefactoringPrefixManager prefixMgr, IFile file, MXMLDocument doc) {
		String prefix = prefixMgr.getExistingPrefix(namespaceName);
		if (prefix == null) {
			prefix = prefixMgr.createUnusedPrefix(namespaceName, file.getProject()); 
			String declaration = buildXmlnsAttribute(prefix, namespaceName);
			
			Pair<Integer, String> insertInfo = doc.buildNamespaceInsert(declaration);
			// The prefix is marked used only when an insert point was found.
			if (insertInfo != null) {
				FlexDocumentChange change = getChangeForFile(file);
				InsertEdit edit = new InsertEdit(insertInfo.getLeft().intValue(), insertInfo.getRight());
				change.addEdit(edit);
				prefixMgr.makeUnusedUsed(prefix);
			}
		}
		return prefix;
	}

	/**
	 * Finds the first top level type, namespace, variable or function definition in the file.
	 * 
	 * @param file
	 * @return The definition, or null if there is none or, for .as files, if its name
	 * doesn't match the file name.
	 */
	private IDefinition getDefinitionForFile(IFile file) {
		if (file == null)
			return null;
		
		IPath location = file.getLocation();
		IProject cmProject = CMFactory.getManager().getProjectForFile(location);
		if (cmProject == null)
			return null;
		
		IFileNode node = cmProject.findFileNodeInProject(location);
		if (node == null)
			return null;
		
		IDefinition [] definitions = node.getTopLevelDefinitions(false, true);
		for (IDefinition curDef:definitions) {
			// we pick the first of several types of definitions.
			if (curDef instanceof ITypeDefinition || curDef instanceof INamespaceDefinition || curDef instanceof IVariableDefinition || curDef instanceof IFunctionDefinition) {
				// For .as files, the first matching definition is used only if its name equals the
				// file name, so Foo.as must define Foo. MXML files have no such check.
				if (file.getName().endsWith(".as")) { //$NON-NLS-1$
					String basename = file.getLocation().removeFileExtension().lastSegment();
					String defname = curDef.getBaseName();
					if (!defname.equals(basename)) {
						return null; // can't refactor it easily, so we won't.
					}
				}
				
				return curDef;
			}
		}
				
		return null;
	}


	@Override
	public Object[] getElements() {
		return null;
	}

	@Override
	public String getIdentifier() {
		return "com.adobe.flexide.refactoring.core.FlexMoveRefactoringProcessor"; //$NON-NLS-1$
	}

	@Override
	public String getProcessorName() {
		return Messages.getString("ASMoveProcessor.MoveChangeName"); //$NON-NLS-1$
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return false;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants shared) throws CoreException {
		AbstractFlexMoveRefactoring refactoring = (AbstractFlexMoveRefactoring)getRefactoring();
		String [] flexNature = new String [] {"com.adobe.flexbuilder.project.flexnature"}; //$NON-NLS-1$
		ArrayList<RefactoringParticipant> result = new ArrayList<RefactoringParticipant>();
		
		CreateArguments createArgs = new CreateArguments();
		for (IPath folder:fPlan.getFoldersToCreate()) {
			CreateParticipant [] creates = ParticipantManager.loadCreateParticipants(status, this, folder, createArgs, flexNature, shared);
			result.addAll(Arrays.asList(creates));
		}
	
		for (MoveSubject file:fPlan.getFilesToMove()) {
			// Participants receive each file's new path and whether references are being updated.
			// They are loaded only for projects with the Flex nature. This reads fPlan, so it
			// relies on checkFinalConditions having run.
			MoveArguments moveArg = new MoveArguments(file.getNewPath(), refactoring.getUpdateReferences());
			MoveParticipant [] moves = ParticipantManager.loadMoveParticipants(status, this, file.getFile(), moveArg, flexNature, shared);
			result.addAll(Arrays.asList(moves));
		}

		DeleteArguments delArgs = new DeleteArguments();
		for (IPath folder:fPlan.getFoldersToDelete()) {
			DeleteParticipant [] deletes = ParticipantManager.loadDeleteParticipants(status, this, folder, delArgs, flexNature, shared);
			result.addAll(Arrays.asList(deletes));		
		}
		
		return result.toArray(new RefactoringParticipant[result.size()]);
	}
	
	// the presence of a package being "" means 'default' package
	private boolean isDefaultPackage(String packageName) {
		if (packageName.length() == 0)
			return true;
		return false;
	}
	
	private String buildFQN(String packageName, String className) {
		// For "a.b" and "Foo" this returns "a.b.Foo". For the default package it returns just
		// "Foo".
		if (isDefaultPackage(packageName))
			return className;
		
		return packageName + "." + className; //$NON-NLS-1$
	}
	
	private String buildXmlnsAttribute(String prefix, String wildcardedNamespace) {
		String result = "xmlns"; //$NON-NLS-1$
		// An empty prefix gives a default-namespace attribute: xmlns="a.b.*".
		if (prefix.length() > 0) {
			result += ":" + prefix; //$NON-NLS-1$
		}
		result += "=" + "\"" + wildcardedNamespace + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}
	
	protected void checkProjectsForErrors(IProgressMonitor pm,
			RefactoringStatus status) throws CoreException {
		synchronized (CMFactory.getLockObject()) {
			pm.subTask(Messages.getString("ASMoveProcessor.CheckingProjectStatus")); //$NON-NLS-1$
		
			IWorkspaceRoot workspace = ResourcesPlugin.getWorkspace().getRoot();
			
			org.eclipse.core.resources.IProject[] allEclipseProjects = workspace.getProjects();
			for (org.eclipse.core.resources.IProject eclipseProject : allEclipseProjects) {
				if (eclipseProject.isAccessible() && CMFactory.getRegistrar().isProjectRegistered(eclipseProject.getLocation())) {
					IMarker[] markers = eclipseProject.getProject().findMarkers("com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
					if (markers.length > 0) {
						for (int j = 0; j < markers.length; j++) {
							Object attribute = markers[j].getAttribute("severity"); //$NON-NLS-1$
							// Projects with error markers produce a warning, not an error, and at
							// most one warning per project.
							if (attribute instanceof Integer && ((Integer) attribute).intValue() == IMarker.SEVERITY_ERROR) {
								status.addWarning(Messages.format("ASMoveProcessor.ProjectContainsErrors", new String[] { eclipseProject.getName() })); //$NON-NLS-1$
								break;
							}
						}
					}
				}
			}
		}
	}

	private FlexDocumentChange getChangeForFile(IFile file) {
		// Changes are keyed by the file's location before the move, so every edit to one file ends
		// up in a single change.
		FlexDocumentChange change = fDocumentChanges.get(file.getLocation()); 
		if (change == null) {
			if (file.getFileExtension().toLowerCase().equals("css")) { //$NON-NLS-1$
				change = new CSSDocumentChange(Messages.getString("ASMoveProcessor.MoveChangeName"), file); //$NON-NLS-1$
				change.setTextType(file.getFileExtension());
				// KEEP_SAVE_STATE leaves each file's saved or dirty state as it was before the
				// change.
				change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
				fDocumentChanges.put(file.getLocation(), change);
				return change;
			}
			
			change = new ASDocumentChange(Messages.getString("ASMoveProcessor.MoveChangeName"), file); //$NON-NLS-1$
			change.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
			change.setTextType(file.getFileExtension());
			fDocumentChanges.put(file.getLocation(), change);
		}
		return change;
	}
	
	// IASModel implements IDocument, so it's ok to create a change from
	// the one we request here!
	private IASModel obtainDocument(IFile file) {
		// Models are cached so all edits to one file use the same model. Every model opened here
		// is closed by cleanup.
		IASModel result = fDocuments.get(file);
		if (result == null) {
			result = ASModelProvider.getProvider().getModel(file);
			fDocuments.put(file, result);
		}
		return result;
	}
	
	private void closeAllDocuments() {
		for (IASModel doc:fDocuments.values()) {
			if (doc != null)
				doc.close();
		}
		fDocuments.clear();
	}
	
	private void addReplaceEditForFile(IFile file, int start, int len, String replacement) {
		boolean needEdit = false;
		try {
			// Insertions and deletions are always queued. Other edits are skipped when the current
			// text already equals the replacement, so identical rewrites reached through several
			// occurrences add no edit. CSS edits are never compared.
			if (len == 0 || replacement.length() == 0)
				needEdit = true;
			else if (file.getName().endsWith(".css")) { //$NON-NLS-1$
				needEdit = true;
			} else {
				IASModel doc = obtainDocument(file);
				if (doc != null) {
					String substr = doc.get(start, len);
					if (!substr.equals(replacement))
						needEdit = true;
				}
			}
		} catch (BadLocationException ble) {
			Activator.log(ble.getLocalizedMessage(), ble);
			// If the range cannot be read, the edit is queued anyway.
			needEdit = true;
		}
		
		if (needEdit) {
			FlexDocumentChange change = getChangeForFile(file);
			ReplaceEdit edit = new ReplaceEdit(start, len, replacement);
			change.addEdit(edit);
		}
	}
	
	protected void validateAllPendingFiles(IProgressMonitor pm) throws CoreException
	{
		HashSet<IFile> allResources = new HashSet<IFile>();
		for (FlexDocumentChange curChange:fDocumentChanges.values()) {
			allResources.add(curChange.getFile());
		}
		IFile [] array = allResources.toArray(new IFile[0]);
		
		ISchedulingRule validateEditRule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule(array);
		RefactoringFileValidator validator = new RefactoringFileValidator(array);
		ResourcesPlugin.getWorkspace().run(validator, validateEditRule, IWorkspace.AVOID_UPDATE, pm);
		// Each failing file becomes its own fatal error, so no problem is hidden inside a combined
		// status.
		if (!validator.result.isOK()) {
			// add each file status separately so it's easier for people to see what the issues are.
			if (validator.result instanceof MultiStatus) {
				IStatus[] children = ((MultiStatus)validator.result).getChildren();
				for (int i=0; i<children.length; i++) {
					fStatus.addFatalError(children[i].getMessage());
				}
			} else {
				fStatus.addFatalError(validator.result.getMessage());
			}
		}
	}

	/**
	 * class that manages tracking of the import statements that need to be created, then add them
	 * block by block, adding them in sorted order.
	 */
	private class NewImportTracker {
		private HashMap<IFile, HashMap<Integer, HashSet<String>>> fImportListsPerFile;
		
		NewImportTracker() {
			fImportListsPerFile = new HashMap<IFile, HashMap<Integer, HashSet<String>>>();
		}
		
		/**
		 * Imports are grouped by file and then by the insertion offset the model computes. A set
		 * drops repeats of the same name, so one import is added no matter how many references
		 * need it.
		 */
		void addImportToFile(IFile file, int occurenceOffset, String FQN) {
			IASModel doc = obtainDocument(file);
			if (doc != null) {
				AutoInsertData importInfo = doc.buildInsertImport(FQN, occurenceOffset, false);
				if (importInfo != null) {
					int insertOffset = importInfo.getOffset();
					
					HashMap<Integer, HashSet<String>> importListForFile = fImportListsPerFile.get(file);
					if (importListForFile == null) {
						importListForFile = new HashMap<Integer, HashSet<String>>();
						fImportListsPerFile.put(file, importListForFile);
					}
					
					HashSet<String> importsAtOffset = importListForFile.get(insertOffset);
					if (importsAtOffset == null) {
						importsAtOffset = new HashSet<String>();
						importListForFile.put(insertOffset, importsAtOffset);
					}
					
					importsAtOffset.add(FQN);
				}
			}
		}
		
		/**
		 * This must run after every reference update has queued its imports, and before the
		 * documents are closed.
		 */
		void buildChanges() {
			Set<IFile> allFiles = fImportListsPerFile.keySet();
			for (IFile file:allFiles) {
				IASModel doc = obtainDocument(file);
				if (doc != null) {
					HashMap<Integer, HashSet<String>> offsetsAndImportLists = fImportListsPerFile.get(file);
					Set<Integer> offsetsWithImports = offsetsAndImportLists.keySet();
					for (Integer offset:offsetsWithImports) {
						// Imports sharing an offset are sorted and inserted as one block. "a.B"
						// and "a.A" become a single insert with a.A first.
						String [] imports = offsetsAndImportLists.get(offset).toArray(new String[0]);
						Arrays.sort(imports);
						Pair<Integer, String> importInfo = doc.buildInsertMultipleImports(imports, offset, false);
						if (importInfo != null) {
							InsertEdit edit = new InsertEdit(importInfo.getLeft(), importInfo.getRight());
							FlexDocumentChange change = getChangeForFile(file);
							change.addEdit(edit);
						}
					}
				}
			}
		}
	}
}
