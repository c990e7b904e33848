package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.derived.utils.XMLUtils;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Determines which Applications in a project reference an asset.
 */
public class AssetReferenceSearch
{
	public AssetReferenceSearch(AssetDescriptor searchTarget)
	{
		// The target is required; every query resolves its project and file from it.
		assert searchTarget != null;
		_target = searchTarget;
	}
	
	/**
	 * Returns whether the asset occurs in at least one Application.
	 */
	public boolean isReferenced() throws CoreException
	{
		// Callers must hold the CMFactory lock. Each instance answers one query only: once _stale
		// is set, a second call fails the assertion.
		assert CMFactory.hasLockObject();
		assert !_stale;
		
		AssetFinder finder = new AssetFinder( _target );
		_stale = true;
		
		// Only the first verified occurrence is needed, so the finder stops after one.
		if ( finder.getNextOccurrence() != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	/**
	 * Returns a list of MatchOccurrence objects, where each matcg represents an occurrence
	 * of the asset in an Application.
	 */
	public List<MatchOccurrence> getOccurrences() throws CoreException
	{
		// Same lock and single-use rules as isReferenced().
		assert CMFactory.hasLockObject();
		assert !_stale;
		
		AssetFinder finder = new AssetFinder( _target );
		List<MatchOccurrence> matches = new ArrayList<MatchOccurrence>();
		MatchOccurrence occurrence;
		while ( (occurrence = finder.getNextOccurrence()) != null )
		{
			matches.add(occurrence);
		}
		
		_stale = true;
		return matches;
	}
	
	/**
	 * An asset occurrence.
	 * Contains
	 *  - the source occurrence
	 *  - the embed occurrence.  This field is null iff the asset is not embedded.
	 *  - file within which the asset was found
	 */	
	public static class MatchOccurrence { 
		public IOccurrence source; 
		public IOccurrence embed; 
		public IFile file;  
		public MatchOccurrence(IOccurrence src, IOccurrence emb, IFile f){
			source = src;  embed = emb; file = f;
		}
	}
	
	private AssetDescriptor _target;
	private boolean _stale = false;
	private final boolean _useOrig = false;


	/**
	 * An object used when searching for occurrences of an asset.
	 */
	private static class AssetFinder
	{
		/**
		 * Lazily runs queries: index and scope are resolved on the first getNextOccurrence call.
		 * Search strings are consumed front-first until one yields verified matches.
		 */
		private AssetDescriptor _target;
		private ISearchIndex _index;
		private SearchScope _scope;
		private List<String> _searchStrings = new ArrayList<String>(); // strings to hand to searchIndex

		/**
		 * Caches each file's "Embed" occurrences so each file is queried only once, however many
		 * matches it holds.
		 */
		private HashMap</*MXML app file*/IFile, List<IOccurrence>> _filesToEmbeds = new HashMap<IFile, List<IOccurrence>>();
		private List<MatchOccurrence> _occurrences; // source and embed occurrences
	
		public AssetFinder(AssetDescriptor target)
		{
			_target = target;
			_occurrences =  new ArrayList<MatchOccurrence>();
		}
		
		/**
		 * Returns the next occurrence, or null if there are no more occurrences.
		 */
		public MatchOccurrence getNextOccurrence() throws CoreException
		{
			if ( _index == null )
				prepareQuery();
			
			if ( !_occurrences.isEmpty() )  // fast return if there are available occurrences
			{
				return _occurrences.remove(0);
			}
			
			// A null scope means the project has no MXML file, so there is nothing to search.
			if ( _scope == null ) return null;
			
			// consult the search index for more occurrences of the asset
			while ( _occurrences.isEmpty() && !_searchStrings.isEmpty() )
			{
				String search = _searchStrings.remove(0);
				search = search.toLowerCase();
				if (doLog) log("search="+search);
				IOccurrence[] textOccurrences = _index.getTextualOccurrences(search, _scope, SearchFilter.TEXTUAL_MATCHES);
				if (doLog) log("found occ count="+textOccurrences.length);
				// Expand each occurrence for an "Embed" automatically based on whether the occurrence location textually
				// immediately follows an occurrence of "Embed".
				// And remove the occurrence if the search string is not found in the path of the occurrence.
				for (IOccurrence o :  textOccurrences)
				{
					if ( analyzeOccurence(o) )
					{
						IPath absPath = new Path(o.getPath());
						IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(absPath);
						assert file.exists();
						indexEmbeds(_filesToEmbeds, file, _index);
						// Pairs the match with an "Embed" found just before it in the same file,
						// or null.
						IOccurrence e = findEmbedBefore(_filesToEmbeds.get(file), o);
						_occurrences.add(new MatchOccurrence(o, e, file));
					}
				}
			}
			if ( _occurrences.isEmpty() )
			{
				return null;
			}
			else
			{
				return _occurrences.remove(0);
			}
		}
	

		
		
		//----------------------------------------------
		//  analyze the occurrhence: used to verify it
		//----------------------------------------------
		private boolean analyzeOccurence(IOccurrence o)
		{
			// If reading fails, the string stays null and areSamePath returns false, so the
			// occurrence is dropped instead of aborting the search.
			String occurrenceString = null;
			try
			{
				occurrenceString = getStringFromOccurrence(o);

			}
			catch (Exception e)
			{
				GlobalLog.logFatal( "can't resolve asset occurence", e);  //$NON-NLS-1$
			}
			
			if (doLog) log("occ string: "+occurrenceString);

			// See if the rootAbsPath + occurrenceString match the absolute path of the assst.
			IPath path = _target.getPath();
			// Workspace root location plus the workspace path gives the file-system location
			// compared against.
			IPath absPathOfTarget = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path);

			boolean ret = false;
			// first try the occurrence without morphing it.
			if ( areSamePath(absPathOfTarget, occurrenceString) )
			{
				// the occurrence's string is the same as the target's Flex path name (ie: "Untitled-1/eqweqw/qwerqwer/NiceWeather.png")
				ret = true;
			}			
			// now try the occurrence, after url-decoding.
			if ( !ret && areSamePath(absPathOfTarget, XMLUtils.urlDecodePath(occurrenceString)) )
			{
				// the occurrence's string is the same as the target's Flex path name (ie: "Untitled-1/eqweqw/qwerqwer/NiceWeather.png")
				ret = true;
			}
			
			return ret;
		}
		
		
		private boolean areSamePath(IPath absoluteTargetPath, String occurrenceString) 
		{
			
			IPath absPathFromOccurrence = null;
			if (occurrenceString != null)
			{
				IPath occPath = new Path(occurrenceString);
				// The occurrence text is resolved against the target's first two segments, then
				// against the workspace location.
				IPath projRelOcc = _target.makeAssetPathProjectRelative(occPath);
	
				// Create file objects based on both paths, and get their canonical forms.
				absPathFromOccurrence  = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(projRelOcc);
			}
			
			if ( absPathFromOccurrence != null )
			{
				File targetFile = absoluteTargetPath.toFile();
				File occFile    = absPathFromOccurrence.toFile(); // may not exist
				try
				{
					// Canonical forms resolve "." and ".." segments, so differently spelled
					// references to the same file compare equal. getCanonicalPath does not require
					// the file to exist.
					String canonicalTarget    = targetFile.getCanonicalPath();
					String canonicalOccurrence = occFile.getCanonicalPath(); // may not exist
					
					if (doLog) log("compare targ: "+canonicalTarget);
					if (doLog) log("compare occ: "+canonicalOccurrence);
					return PathUtils.arePathsEqual(new Path(canonicalOccurrence), new Path(canonicalTarget));
				}
				catch (IOException e)
				{
					// An unresolvable path counts as no match.
					GlobalLog.logFatal("", e);  //$NON-NLS-1$
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		private boolean doLog = false;
		private void log(String s)
		{
			if (doLog) System.out.println("AssetFinder: " + s);  //$NON-NLS-1$
		}

		
			
		private static String getStringFromOccurrence(IOccurrence o) throws Exception
		{
			int len = o.getLength();
			
			// An open document for the path is read first; otherwise the text is read from the
			// file specification at the same character offsets.
			IDocumentSpecification document = CMFactory.getManager().getDocumentForPath(new Path(o.getPath()));
			if (document != null) {
				return document.get(o.getStart(), len);
			}
			
			IFileSpecification fs = o.getFileSpecification();
			Reader reader = null;
			String occurrenceString = null;
			try
			{
				reader = fs.createReader();
				char[] buf = new char[len];
				reader.skip(o.getStart());
				reader.read(buf, 0, len);
				occurrenceString = new String(buf);
			}
			finally
			{
				if ( reader!=null )
				{
					// Close failures are ignored; the text has already been read.
					try { reader.close(); } catch (IOException ioe) { }			
				}
			}
			return occurrenceString;
		}

		private void prepareQuery() throws CoreException
		{

			IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
			
			IFile srcFile = wsr.getFile(_target.getPath());
			IProject cmProject = CMFactory.getManager().getProjectForFile(srcFile.getLocation());
			_index = (ISearchIndex) cmProject.getIndex("searchIndex");  //$NON-NLS-1$
			
			IFile codeFile = getCodeFile(srcFile);
			_scope = codeFile==null ? null : SearchScope.createProjectScope(codeFile.getLocation());
			
			_searchStrings.clear();
			// Search strings are not robust.  This works for the expected input, which is
			//       <Placeholder source="abc"/>,  but this search is a kludge that
			// will fail for things like <a:Placeholder source="abc"/>
			String unescapedBaseFileName = _target.baseFileName(false);
			String escapedBaseFileName = _target.baseFileName(true);
			// The leading "*" lets a match end with the base name whatever path precedes it, e.g.
			// "*a.png" for "img/a.png". Verification then discards hits naming other files.
			_searchStrings.add("*"+unescapedBaseFileName); //$NON-NLS-1$
			// The escaped variant is added only when it differs, avoiding a duplicate query.
			if ( !unescapedBaseFileName.equals(escapedBaseFileName) )
			{
				_searchStrings.add("*"+escapedBaseFileName); //$NON-NLS-1$
			}
			
		}

		private IFile getCodeFile(IFile file) throws CoreException
		{
			org.eclipse.core.resources.IProject proj = file.getProject();
			CodeFileFindingVisitor v = new CodeFileFindingVisitor();
			proj.accept(v);
			return v.codeFile;
		}
		
		private void indexEmbeds( Map<IFile, List<IOccurrence>> map, IFile file, ISearchIndex index)
		{
			// Files already indexed are skipped. An empty list is still non-null, so files without
			// "Embed" are cached too.
			if ( map.get(file) != null ) return;
			
			IOccurrence[] occurrences = findEmbeds(file, index);
			List<IOccurrence> l = new ArrayList<IOccurrence>();
			for (IOccurrence o : occurrences)
			{
				l.add(o);
			}
			map.put(file, l);
		}
		
		
		private IOccurrence[] findEmbeds(IFile file, ISearchIndex index)
		{
			SearchScope scope = SearchScope.createFileScope(file.getLocation());
			SearchFilter filter = SearchFilter.TEXTUAL_MATCHES;
			String search = "Embed"; //$NON-NLS-1$
			 
			IOccurrence[] occurrences = index.getTextualOccurrences(search, scope, filter);
			return occurrences;
		}

		
		private IOccurrence findEmbedBefore(List<IOccurrence> occurrences, IOccurrence source)
		{
			IOccurrence mostRecent = null;
			for (IOccurrence o : occurrences)
			{
				// Relies on occurrences arriving in ascending offset order; the last one ending
				// before the source start is the candidate.
				if ( o.getEnd() >= source.getStart() )
				{
					break;
				}
				mostRecent = o;
			}
			
			// if mostRecent is but a few characters away from the source, then the occurrence
			// is an embed.  
			if ( mostRecent != null )
			{
				// A gap of at most 2 characters counts as an embed. e.g. in "Embed('a.png')",
				// "Embed" ends at 5 and the source starts at 7, a gap of 2.
				if ( source.getStart() - mostRecent.getEnd() <= 2 )
				{
					// presumably whitespace exists between the "Embed" and the Asset, for example: Embed(source='abc.png')
					
				}
				else
				{
					mostRecent = null;
				}
			}
			return mostRecent;
		}

	}


	//======================================================================
	
	
	/**
	 * An object used when searching for occurrence of an asset.
	 * Unlike AssetFinder, it does not verify the path of each occurrence.
	 */
	private static class AssetFinderOrig
	{
		/**
		 * Like AssetFinder, but every textual hit for the code representation is kept without path
		 * verification.
		 */
		private AssetDescriptor _target;
		private ISearchIndex _index;
		private SearchScope _scope;
		private List<String> _searchStrings = new ArrayList<String>(); // strings to hand to searchIndex

		private HashMap</*MXML app file*/IFile, List<IOccurrence>> _filesToEmbeds = new HashMap<IFile, List<IOccurrence>>();
		private List<MatchOccurrence> _occurrences; // source and embed occurrences
	
		public AssetFinderOrig(AssetDescriptor target)
		{
			_target = target;
			_occurrences =  new ArrayList<MatchOccurrence>();
		}
		
		/**
		 * Returns the next occurrence, or null if there are no more occurrences.
		 */
		public MatchOccurrence getNextOccurrence() throws CoreException
		{
			if ( _index == null )
				prepareQuery();
			
			if ( !_occurrences.isEmpty() )  // fast return if there are available occurrences
			{
				return _occurrences.remove(0);
			}
			
			if ( _scope == null ) return null;
			
			// consult the search index for more occurrences of the asset
			while ( _occurrences.isEmpty() && !_searchStrings.isEmpty() )
			{
				String search = _searchStrings.remove(0);
				IOccurrence[] occurrences = _index.getTextualOccurrences(search, _scope, SearchFilter.TEXTUAL_MATCHES);
				
				for (IOccurrence o :  occurrences)
				{
					IPath absPath = new Path(o.getPath());
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(absPath);
					assert file.exists();
					indexEmbeds(_filesToEmbeds, file, _index);
					IOccurrence e = findEmbedBefore(_filesToEmbeds.get(file), o);
					_occurrences.add(new MatchOccurrence(o, e, file));
				}
			}
			if ( _occurrences.isEmpty() )
			{
				return null;
			}
			else
			{
				return _occurrences.remove(0);
			}
		}
	
		private void prepareQuery() throws CoreException
		{

			IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
			
			IFile srcFile = wsr.getFile(_target.getPath());
			IProject cmProject = CMFactory.getManager().getProjectForFile(srcFile.getLocation());
			_index = (ISearchIndex) cmProject.getIndex("searchIndex");  //$NON-NLS-1$
			
			IFile codeFile = getCodeFile(srcFile);
			_scope = codeFile==null ? null : SearchScope.createProjectScope(codeFile.getLocation());
			
			_searchStrings.clear();
			
			// Search strings are not robust.  This works for the expected input, which is
			//       <Placeholder source="abc"/>,  but this search is a kludge that
			// will fail for things like <a:Placeholder source="abc"/>
			_searchStrings.add(_target.toCodeRepresentation());
			// Searches both forms, e.g. "img/a.png" and "/img/a.png", plus the escaped pair when
			// escaping changes the text.
			_searchStrings.add(Path.SEPARATOR + _target.toCodeRepresentation());
			if ( !_target.toCodeRepresentation(false).equals( _target.toCodeRepresentation(true)) )
			{
				_searchStrings.add(_target.toCodeRepresentation(true));
				_searchStrings.add(Path.SEPARATOR + _target.toCodeRepresentation(true));
			}			

		}

		
		
		
			
		private IFile getCodeFile(IFile file) throws CoreException
		{
			org.eclipse.core.resources.IProject proj = file.getProject();
			CodeFileFindingVisitor v = new CodeFileFindingVisitor();
			proj.accept(v);
			return v.codeFile;
		}

		
		
		
		private void indexEmbeds( Map<IFile, List<IOccurrence>> map, IFile file, ISearchIndex index)
		{
			if ( map.get(file) != null ) return;
			
			IOccurrence[] occurrences = findEmbeds(file, index);
			List<IOccurrence> l = new ArrayList<IOccurrence>();
			for (IOccurrence o : occurrences)
			{
				l.add(o);
			}
			map.put(file, l);
		}
		
		
		private IOccurrence[] findEmbeds(IFile file, ISearchIndex index)
		{
			SearchScope scope = SearchScope.createFileScope(file.getLocation());
			SearchFilter filter = SearchFilter.TEXTUAL_MATCHES;
			String search = "Embed"; //$NON-NLS-1$
			 
			IOccurrence[] occurrences = index.getTextualOccurrences(search, scope, filter);
			return occurrences;
		}

		
		private IOccurrence findEmbedBefore(List<IOccurrence> occurrences, IOccurrence source)
		{
			IOccurrence mostRecent = null;
			for (IOccurrence o : occurrences)
			{
				if ( o.getEnd() >= source.getStart() )
				{
					break;
				}
				mostRecent = o;
			}
			
			// if mostRecent is but a few characters away from the source, then the occurrence
			// is an embed.  
			if ( mostRecent != null )
			{
				if ( source.getStart() - mostRecent.getEnd() <= 2 )
				{
					// presumably whitespace exists between the "Embed" and the Asset, for example: Embed(source='abc.png')
					
				}
				else
				{
					mostRecent = null;
				}
			}
			return mostRecent;
		}

	}

	/**
	 * Finds the first MXML file in a project.
	 */
	private static class CodeFileFindingVisitor implements IResourceVisitor 
	{
		public IFile codeFile;
		
		/**
		 * Every MXML resource visited overwrites codeFile, so it ends as the last one visited.
		 * Returning false only skips that resource's children.
		 */
		public boolean visit(IResource resource) throws CoreException 
		{
			String ext = resource.getFileExtension();
			if ( "mxml".equals(ext) ) { //$NON-NLS-1$
				codeFile = (IFile) resource;
				return false;
			}   
			return true;	
		}
	}

}
