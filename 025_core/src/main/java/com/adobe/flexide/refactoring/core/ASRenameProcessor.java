package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ParticipantManager;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.ReplaceEdit;

/**
 * The base of the rename processors of ActionScript and MXML definitions. It holds the definition
 * (a link to it, and the file the rename started in) and the new name; checkFinalConditions finds
 * the occurrences of the definition (its declaration and its references) through the project's
 * search index, in the scope the subclass determines (determineScope); createChange replaces the
 * name at each of them, one document change per file.
 */
public abstract class ASRenameProcessor extends RenameProcessor
{
	/** The file the rename started in (the definition's, or one that refers to it). */
	protected IFile fFile;

	/** The new name. */
	protected String fName;

	/** Whether references are renamed with the declaration. */
	protected boolean fUpdateRefs = true;

	/** The occurrences found by checkFinalConditions: the declaration and its references. */
	protected IOccurrence[] fReferences = new IOccurrence[0];

	private IDefinitionLink fLink;
	private IDefinition fDefinition;

	/** The document change of each file, set up by createChange(IProgressMonitor) each time it runs. */
	private Map<IFile, IFlexDocumentChange> fChanges;
	/** The offsets already replaced in each file, so that an occurrence found twice is replaced once. */
	private Map<IFile, Set<Integer>> fReplacedOffsets;

	/**
	 * Sets the definition to rename and the file the rename started in.
	 */
	public void setParameters(IDefinitionLink link, IFile file)
	{
		fLink = link;
		fFile = file;
		synchronized (CMFactory.getLockObject())
		{
			fDefinition = link == null ? null : link.resolveLink();
		}
	}

	public void setNewName(String name)
	{
		fName = name;
	}

	public String getNewName()
	{
		return fName;
	}

	/** The definition renamed. */
	public IDefinition getDefinition()
	{
		return fDefinition;
	}

	/** The location of the file the rename started in. */
	protected IPath getFilePath()
	{
		return fFile == null ? null : fFile.getLocation();
	}

	/**
	 * The files searched for the definition's occurrences. This is the whole project searched;
	 * subclasses narrow it by the kind and visibility of the definition.
	 */
	protected SearchScope determineScope(IDefinition definition)
	{
		return SearchScope.createWorkspaceScope(getFilePath());
	}

	/**
	 * Whether the rename needs occurrences to change (it is refused when none is found).
	 */
	public boolean needsReferencesToRename()
	{
		return true;
	}

	/**
	 * Whether the definition is a package member, whose file is named after it.
	 */
	protected boolean isPackageLevelDefinition()
	{
		return false;
	}

	@Override
	public Object[] getElements()
	{
		return new Object[] { fLink };
	}

	@Override
	public String getIdentifier()
	{
		return "com.adobe.flexide.refactoring.core." + getClass().getSimpleName(); //$NON-NLS-1$
	}

	@Override
	public boolean isApplicable() throws CoreException
	{
		return getDefinition() != null;
	}

	/**
	 * The definition must be there, and come from source (a library definition needs its source
	 * attached).
	 */
	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		FlexRefactoringStatus status = new FlexRefactoringStatus();
		synchronized (CMFactory.getLockObject())
		{
			IDefinition definition = getDefinition();
			if (definition == null || fFile == null)
			{
				status.addFatalError(Messages.getString("ASRenameProcessor.NoDefinition")); //$NON-NLS-1$
				return status;
			}
			if (!CodeModelSupport.isDefinitionFromSource(definition) && definition.getContainingSourceFilePath(CMFactory.getManager().getCompilerProjectForFile(getFilePath())) == null)
				status.addFatalError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition")); //$NON-NLS-1$
		}
		return status;
	}

	/**
	 * Checks the new name (a valid identifier, not the old one), then finds the occurrences of the
	 * definition in the scope and checks that their files may be edited.
	 */
	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException
	{
		FlexRefactoringStatus status = new FlexRefactoringStatus();
		IDefinition definition = getDefinition();
		if (definition == null)
		{
			status.addFatalError(Messages.getString("ASRenameProcessor.NoDefinition")); //$NON-NLS-1$
			return status;
		}
		if (fName == null || CMFactory.getASIdentifierAnalyzer().isValidFileName(fName, null) != 0)
		{
			status.addFatalError(Messages.format("ASRenameProcessor.InvalidName", fName == null ? "" : fName)); //$NON-NLS-1$ //$NON-NLS-2$
			return status;
		}
		if (fName.equals(definition.getBaseName()))
		{
			status.addFatalError(Messages.getString("ASRenameProcessor.SameName")); //$NON-NLS-1$
			return status;
		}

		synchronized (CMFactory.getLockObject())
		{
			fReferences = new IOccurrence[0];
			IProject project = CMFactory.getManager().getProjectForFile(getFilePath());
			if (project != null)
			{
				ISearchIndex index = (ISearchIndex) project.getIndex("searchIndex"); //$NON-NLS-1$
				SearchScope scope = determineScope(definition);
				SearchFilter filter = fUpdateRefs ? SearchFilter.ALL_OCCURRENCES : SearchFilter.DECLARATIONS_FILTER;
				IOccurrence[] found = index.getOccurrences(definition, scope, filter);
				if (found != null)
					fReferences = found;
			}
			if (fReferences.length == 0 && needsReferencesToRename())
			{
				status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError")); //$NON-NLS-1$
				return status;
			}
		}

		validateFiles(status, pm);
		return status;
	}

	/**
	 * Asks the workspace whether the files of the occurrences may be edited.
	 */
	private void validateFiles(RefactoringStatus status, IProgressMonitor pm) throws CoreException
	{
		Set<IFile> files = new HashSet<IFile>();
		for (IOccurrence occurrence : fReferences)
		{
			IResource resource = CMFactory.getResourceFromAbsolutePath(occurrence.getPath());
			if (resource instanceof IFile)
				files.add((IFile) resource);
		}
		RefactoringFileValidator.validate(files, status, pm);
	}

	/**
	 * Adds the replacement of the name at the occurrence to the change of its file, and returns
	 * that change. Where the occurrence spans a qualified name (a.b.Name), only the name at its end
	 * is replaced.
	 */
	protected IFlexDocumentChange createChange(IOccurrence reference, IFile file)
	{
		IFlexDocumentChange change = fChanges.get(file);
		if (change == null)
		{
			// CSS, ActionScript and MXML edits are labelled alike (ASDocumentChange is a CSSDocumentChange).
			ASDocumentChange documentChange = new ASDocumentChange(file.getName(), file);
			documentChange.setTextType(file.getFileExtension());
			documentChange.setSaveMode(TextFileChange.KEEP_SAVE_STATE);
			change = documentChange;
			fChanges.put(file, change);
			fReplacedOffsets.put(file, new HashSet<Integer>());
		}

		String oldName = getDefinition().getBaseName();
		int start = reference.getStart();
		int length = reference.getEnd() - start;
		if (length > oldName.length())
		{
			start = reference.getEnd() - oldName.length();
			length = oldName.length();
		}
		if (fReplacedOffsets.get(file).add(Integer.valueOf(start)))
			change.addEdit(new ReplaceEdit(start, length, fName), reference);
		return change;
	}

	/**
	 * The changes of all the files with occurrences, in one composite change.
	 */
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		fChanges = new LinkedHashMap<IFile, IFlexDocumentChange>();
		fReplacedOffsets = new LinkedHashMap<IFile, Set<Integer>>();
		for (IOccurrence reference : fReferences)
		{
			IResource resource = CMFactory.getResourceFromAbsolutePath(reference.getPath());
			if (resource instanceof IFile)
				createChange(reference, (IFile) resource);
		}
		List<Change> changes = new ArrayList<Change>();
		for (IFlexDocumentChange change : fChanges.values())
			changes.add((Change) change);
		return new CompositeChange(getProcessorName(), changes.toArray(new Change[changes.size()]));
	}

	/**
	 * The rename participants registered for the definition's link.
	 */
	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) throws CoreException
	{
		return ParticipantManager.loadRenameParticipants(status, this, fLink, new RenameArguments(fName, fUpdateRefs), new String[] { "com.adobe.flexbuilder.project.flexnature" }, sharedParticipants); //$NON-NLS-1$
	}
}
