/*
 * Builds an Eclipse refactoring that moves or renames an asset file and rewrites the application
 * files that mention its path. The caller sets the source and destination descriptors first, and
 * the framework then calls checkInitialConditions, checkFinalConditions and createChange in that
 * order. checkFinalConditions fills _filesToOccurrences by searching for the source path under the
 * code model lock, and createChange reads that map. The result is a composite change: optional
 * file moves for the asset and its companion fxg, then one text change per referencing file.
 */
package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexide.refactoring.core.MoveFileChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Base class for asset-move and asset-rename refactoring. 
 */
public class AssetRenameRefactoring extends Refactoring 
{
	private static final String		NAME = Messages.getString("Refactoring.renameAsset"); //$NON-NLS-1$

	private AssetDescriptor _src;						
	private AssetDescriptor _dest;						
	/**
	 * map from Flex config files (ie, app MXML files) to
	 * lists of the occurrences of _src.  
	 */
	protected Map<IFile, List<AssetReferenceSearch.MatchOccurrence>> _filesToOccurrences;
	/**
	 * Defaults to true, so createChange adds a MoveFileChange unless a caller turns it off.
	 */
	private boolean moveAsset = true;
	
	public void setSource(AssetDescriptor src){_src = src;}
	public void setDestination(AssetDescriptor dest){_dest = dest;}
	
	/**
	 * Sets whether to move the asset.
	 * When moveAsset is heeded, then the generated change should move the asset.
	 * otherwise (as when reparenting an asset), no changes to the asset are made.
	 */
	public void setMoveAssetState(boolean moveAsset){this.moveAsset = moveAsset;}

	//-----------------------------------------------------------------
	// Refactoring implementation

	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException 
	{
		// Cancellation is reported by throwing, not through the returned status.
		if ( pm.isCanceled() )
		{
			throw new OperationCanceledException();
		}
		
		if ( _src == null )
		{
			return RefactoringStatus.createFatalErrorStatus( Messages.getString("Refactoring.renameAssetNoSource") ); //$NON-NLS-1$
		}
		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IFile srcFile = ws.getRoot().getFile( _src.getPath() );
		// The descriptor path starts with the project name, so the workspace root resolves it
		// directly to the asset file.
		if ( !srcFile.exists() ) 
		{
			return RefactoringStatus.createFatalErrorStatus(Messages.getString("Refactoring.renameAssetSourceNotFound")); //$NON-NLS-1$
		}
	
		// See if it is possible to make _src writable.
		IFile[] srcFileArray = new IFile[1];
		srcFileArray[0] = srcFile;
		// Lets the workspace try to make the asset writable, using the validation context if one
		// was set; a non-OK result is returned as-is.
		IStatus editStatus = ws.validateEdit( srcFileArray , this.getValidationContext());
		if ( !editStatus.isOK())
		{
			return RefactoringStatus.create(editStatus);
		}
		
		return new RefactoringStatus();
	}

	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException 
	{
		if ( pm.isCanceled() )
		{
			throw new OperationCanceledException();
		}
		
		
		// search for occurrences of the source path.
		synchronized (CMFactory.getLockObject()) 
		{
			// The map is rebuilt on every call, so a repeated check does not add the same
			// occurrences twice.
			_filesToOccurrences = new HashMap<IFile, List<AssetReferenceSearch.MatchOccurrence>>();
			// A search object answers only one query, so a new one is made each time, and it runs
			// inside the lock that the search asserts is held.
			AssetReferenceSearch search = new AssetReferenceSearch(_src);
			List<AssetReferenceSearch.MatchOccurrence> occurrences = search.getOccurrences();
			
			
			for (AssetReferenceSearch.MatchOccurrence o : occurrences)
			{
				addOccurrence(o);
			}
	
			// try to get the files with the occurences in sync.
			IFile[] filesToChange = _filesToOccurrences.keySet().toArray(new IFile[0]);

			// Covers only files that actually contain an occurrence; if none were found, the array
			// is empty.
			IStatus editStatus =  ResourcesPlugin.getWorkspace().validateEdit(filesToChange, this.getValidationContext());
			return RefactoringStatus.create(editStatus);
		}

	}

	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException 
	{
		if ( pm.isCanceled() )
		{
			throw new OperationCanceledException();
		}

		CompositeChange toReturn = new CompositeChange(NAME); 
		if (moveAsset )
		{
		    MoveFileChange mv = new MoveFileChange(_src.getPath(),_dest.getPath());
			toReturn.add(mv);
		}
		
		// A swf asset may have an fxg file with the same base name next to it, for example
		// Proj/a/x.swf and Proj/a/x.fxg, which moves to the destination name with the fxg
		// extension.
		if (_src.getPath().getFileExtension().equalsIgnoreCase("swf") )
		{
			//if the asset is moved and it is an swf, also move the fxg file
			IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
			
			IFile fxgFile = wsr.getFile( replaceFileExtension( _src.getPath(), "fxg" ) );
			if ( fxgFile.exists() )
			{
				IPath fxgDestPath = replaceFileExtension( _dest.getPath(), "fxg" );
				
				if (moveAsset )
				{
				    MoveFileChange fxgMv = new MoveFileChange(fxgFile.getFullPath(),fxgDestPath);
					toReturn.add( fxgMv );
				}
			}
		}
		
		if (_src.getPath().getFileExtension().equalsIgnoreCase("fxg"))
		{
			IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
		
			IFile swfFile = wsr.getFile( replaceFileExtension( _src.getPath(), "swf" ) );
			// When the asset is an fxg and its swf still exists, the whole refactoring becomes a
			// NullChange, so neither a move nor any text edit is applied.
			if ( swfFile.exists() )
			{
				//don't use fxg files if the swf file for the asset is still around
				return new NullChange();
			}
		}
		
        // Requires checkFinalConditions to have run first, because this map is only created there.
        Set<IFile> files = _filesToOccurrences.keySet();
        for ( IFile f : files)
        {
			List<AssetReferenceSearch.MatchOccurrence> occurrences = _filesToOccurrences.get(f);
            toReturn.add(createChangeForFile(occurrences, f));
        }

        return toReturn;
	}
	
	private IPath replaceFileExtension(IPath path, String newExt){
		String pathStr = path.toString();
		// The extension is everything after the last dot, so Proj/a/x.swf with "fxg" becomes
		// Proj/a/x.fxg.
		int extensionStart = pathStr.lastIndexOf('.') + 1;
		
		pathStr = pathStr.substring(0, extensionStart) + newExt;
		return new Path (pathStr);
	}

	public String getName() 
	{
		return NAME;
	}


	//-----------------------------------------------------------------
	//  Local code.  private and protected
	
	private void addOccurrence(AssetReferenceSearch.MatchOccurrence o)
	{
        // Groups occurrences by file so that each file gets a single TextFileChange.
        if ( !_filesToOccurrences.containsKey(o.file) )
        {
            _filesToOccurrences.put(o.file, new ArrayList<AssetReferenceSearch.MatchOccurrence>());
        }
        _filesToOccurrences.get(o.file).add(o);		
	}
	
	/**
	 * Returns false here, so the destination path is written unencoded; a subclass may override it
	 * for each occurrence.
	 */
	protected boolean escapeSource(AssetReferenceSearch.MatchOccurrence mo)
	{
		return false;
	}

	protected Change createChangeForFile(List<AssetReferenceSearch.MatchOccurrence> occurrences, IFile file)
	{
		TextChange toReturn = new TextFileChange( NAME, file);
		
        TextEdit rootEdit = new MultiTextEdit();
		for (AssetReferenceSearch.MatchOccurrence mo : occurrences )
		{
            IOccurrence o = mo.source;
            String destRepresentation = _dest.toCodeRepresentation ( escapeSource(mo) );
            // Offsets come from the unedited text, and the MultiTextEdit applies all of them
            // together. Only the source range is replaced, so a wrapper such as @Embed('...')
            // around it stays in place and only the path inside it changes.
            rootEdit.addChild(new ReplaceEdit( o.getStart(), o.getLength(), destRepresentation ));
		}
		
        toReturn.setEdit(rootEdit);

        return toReturn;
	}

}
