/*
 * Builds and caches, per document path, a NamespaceRuleMap that answers partitioner questions
 * about MXML tags. Rule databases for ordinary namespaces are shared per project name in small
 * bounded caches. The language-namespace database is shared by namespace URI across all projects.
 * The first time a project's cache is created, the manager registers as a listener on that
 * project's "tagInfo" index. A tag change then drops that tag's cached information, and a reset or
 * close discards the project's whole cache. namespaceChanged and dispose drop a document's map, so
 * the next getNamespaceMap call rebuilds it from the root tag's prefix map.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class MXMLPartitionerLookupManager implements INamespaceChangedListener, ITagInformationIndexListener
{
	/**
	 * Evicts the earliest inserted entry once more than fLRUCacheSize entries are held. The map
	 * uses the default LinkedHashMap constructor, so entries are ordered by insertion and a get
	 * does not move an entry.
	 */
	private class LRUCache<K,V> extends LinkedHashMap<K,V>
	{
		private static final long serialVersionUID = 1L;
		private int fLRUCacheSize = 15;
		private final int CEILING = 50;
		
		/**
		 * Only sizes from 1 to 49 are accepted. Any other value is ignored and the current limit
		 * stays.
		 */
		public void setCacheSize(int size) {
			if ((size > 0) && (size < CEILING))
				fLRUCacheSize = size;
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			// With the default limit of 15, putting a 16th entry returns true here, so the eldest
			// is removed and 15 remain.
			if (size() > fLRUCacheSize)
				return true;
			return false;
		}
	}

	/**
	 * Keyed by document file path, with one map per document. Maps stay here until
	 * namespaceChanged, dispose or the null-prefix-map case in getNamespaceMap removes them.
	 */
	private HashMap<IPath, NamespaceRuleMap> fNamespaceRuleMap = new HashMap<IPath, NamespaceRuleMap>();
	/**
	 * Keyed by language namespace URI and not by project, so every project shares the instance
	 * created for the first document that needed it.
	 */
	private HashMap<String, MXNamespaceRuleDatabase> fMXDatabases = new HashMap<String, MXNamespaceRuleDatabase>();
	/**
	 * Keyed by project name. Each value holds at most 15 NamespaceRuleDatabase instances, keyed by
	 * namespace URI.
	 */
	private HashMap<String, LRUCache<String, NamespaceRuleDatabase>> fDatabases;
	
	private MXMLPartitionerLookupManager()
	{
		fDatabases = new HashMap<String, LRUCache<String, NamespaceRuleDatabase>>(5);
	}
	
	private static MXMLPartitionerLookupManager fInstance;
	
	/**
	 * The instance is created on the first call and returned on every later one.
	 */
	public static MXMLPartitionerLookupManager getManager()
	{
		if (fInstance == null)
			fInstance = new MXMLPartitionerLookupManager();
		return fInstance;
	}
	
	public NamespaceRuleMap getNamespaceMap(IMXMLDataProvider document)
	{
		IPath filePath = document.getIPath();
		
		MXMLVersion version = document.getMXMLVersion();
		IProjectSpecification projectSpecification = document.getClassBridge().getIProjectSpecification();
		// With no project specification, a fresh map holding only an empty MX database is returned
		// and not cached. It has no namespace databases, so event and tag-loading queries on it
		// return false, null or nothing.
		if (projectSpecification == null) {
			NamespaceRuleMap newMap = new NamespaceRuleMap();
			newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
			return newMap;
		}
		
		String projectName = projectSpecification.getProjectName();
		
		// remove the bad file
		if ((document.getRootTagNamespaceMap() == null) && (fNamespaceRuleMap.containsKey(filePath))) {
			fNamespaceRuleMap.remove(filePath);
		}
		
		LRUCache<String, NamespaceRuleDatabase> nsDatabase = fDatabases.get(projectName);
		// The first request for a project creates its cache and subscribes to its tag index. After
		// tagInformationReset removes the cache, the next request subscribes again.
		if (nsDatabase == null) {
			nsDatabase = new LRUCache<String, NamespaceRuleDatabase>();
			fDatabases.put(projectName, nsDatabase);
			registerWithTagIndexOfProject(document.getClassBridge().getIProject());
		}
		
		if (!fNamespaceRuleMap.containsKey(filePath))
		{
			PrefixMap prefixMap = document.getRootTagNamespaceMap();
			String[] namespaces = prefixMap.getAllNamespaces();
			NamespaceRuleMap newMap = new NamespaceRuleMap();
			for (int i =0; i < namespaces.length; i++) {
				
				// Only the first occurrence of the language namespace sets the MX database. The
				// shared instance is created once per namespace URI.
				if ((namespaces[i].equals(version.getLanguageNamespace())) &&
					(!newMap.hasMXRuleDatabase())) {
					if (!fMXDatabases.containsKey(namespaces[i])) {
						MXNamespaceRuleDatabase temp = 
					        new MXNamespaceRuleDatabase(document, version.getLanguageNamespace());
						fMXDatabases.put(namespaces[i], temp);
					}
					newMap.setMXNamespaceRuleDatabase(fMXDatabases.get(namespaces[i]));
				}
				
				// Every namespace, the language namespace included, also gets a plain database
				// from the project cache. A database evicted from that cache stays referenced by
				// maps already built, while later maps get a new instance.
				if (!nsDatabase.containsKey(namespaces[i])) {
					NamespaceRuleDatabase temp = new NamespaceRuleDatabase(namespaces[i]);
					nsDatabase.put(namespaces[i], temp);
				}
				newMap.addNamespaceDatabase(nsDatabase.get(namespaces[i]));
			}

			// No language namespace found: fall back to an empty MX db so callers never get a null one
			if (!newMap.hasMXRuleDatabase()) {
				newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
    		}
			
			fNamespaceRuleMap.put(filePath, newMap);
		}
		
		return fNamespaceRuleMap.get(filePath);
	}

	@Override
	public void namespaceChanged(MXMLDocument document)
	{
		// Documents without a backing file keep their cached map.
		if (document.getIFile() != null) {
			fNamespaceRuleMap.remove(document.getIPath());
		}
	}

	public void tagInformationChanged(XMLName tagName, IProject project)
	{
		if (project == null)
			return;
		
		// Removes the tag from every namespace database of the project. removeTag also clears each
		// database's miss and event-name caches.
		LRUCache<String, NamespaceRuleDatabase> cache = fDatabases.get(project.getSpecification().getProjectName());
		if (cache != null) {
			for (Iterator<NamespaceRuleDatabase> it = cache.values().iterator(); it.hasNext();) {
				NamespaceRuleDatabase map = it.next();
				map.removeTag(tagName);
			}
		}
	}
	
	public void tagInformationClosed(IProject project)
	{
		tagInformationReset(project);
	}

	public void tagInformationReset(IProject project)
	{
		if (project == null)
			return;
		
		// Unsubscribes before dropping the cache, so the next getNamespaceMap for this project
		// subscribes again. The databases are reset as well, because maps of open documents may
		// still hold them.
		unregisterWithTagIndexOfProject(project);
		
		LRUCache<String, NamespaceRuleDatabase> cache = fDatabases.remove(project.getSpecification().getProjectName());
		if (cache != null) {
			for (NamespaceRuleDatabase nrd : cache.values()) {
				nrd.reset();
			}
		}
	}
	
	private void registerWithTagIndexOfProject(IProject curProj)
	{
		if (curProj != null) {
			ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
			if (tagInformationIndex != null) {
				tagInformationIndex.addListener(this);			
			}
		}
	}
	
	private void unregisterWithTagIndexOfProject(IProject curProj)
	{
		if (curProj != null) {
			ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
			if (tagInformationIndex != null) {
				tagInformationIndex.removeListener(this);
			}
		}
	}
	
	public PartitionType getContextTagTypeInformation(IMXMLDataProvider provider, String rawTagName) 
	{
		return getNamespaceMap(provider).getContextTypeInformation(new PrefixedXMLName(rawTagName, provider.getRootTagNamespaceMap()));
	}
	
	public void loadTag(IMXMLDataProvider provider, String rawTagName)
	{
		getNamespaceMap(provider).loadTag(provider, new PrefixedXMLName(rawTagName, provider.getRootTagNamespaceMap()));
	}

	public boolean isEvent(IMXMLDataProvider provider, String rawTagName, String attrName)
	{
		return getNamespaceMap(provider).isValidEventName(provider, new PrefixedXMLName(rawTagName, provider.getRootTagNamespaceMap()), attrName);
	}
	
	public PartitionType getEventTagInformation(IMXMLDataProvider provider, String attrName) 
	{
		// Example: " </mx:click> " is trimmed to "</mx:click>". The trailing '>' is cut, then the
		// leading '<', then the leading '/', which leaves "mx:click".
		attrName = normalizeTag(attrName);
		if (attrName == null)
			return null;
		
		// Unlike the other queries, the name is resolved against getMXMLData rather than the root
		// tag prefix map.
		return getNamespaceMap(provider).getEventTagInformation(provider, new PrefixedXMLName(attrName, provider.getMXMLData()));
	}
	
	/**
	 * Strips at most one character from each end, in the order '>', '<', '/'. An empty string
	 * passes through unchanged.
	 */
	private String normalizeTag(String attrName)
	{
		if (attrName == null)
			return null;
		
		attrName = attrName.trim();
		if ((attrName.length() > 0) &&
			(attrName.charAt(attrName.length()-1) == '>'))
			attrName = attrName.substring(0, attrName.length()-1);
		if ((attrName.length() > 0) &&
			(attrName.charAt(0) == '<'))
			attrName = attrName.substring(1);
		if ((attrName.length() > 0) &&
			(attrName.charAt(0) == '/'))
			attrName = attrName.substring(1);
		return attrName;
	}
	
	public boolean isContextTag(IMXMLDataProvider provider, String attrName)
	{
		return getNamespaceMap(provider).isContextTag(new PrefixedXMLName(attrName, provider.getRootTagNamespaceMap()));
	}
	
	public boolean isEvent(IMXMLDataProvider provider, String attrName)
	{
		// True only when the event lookup returns a PartitionType, which requires a database for
		// the name's namespace and a known event name.
		if (getEventTagInformation(provider, attrName) != null) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Remove the namespace rule map because its document has been disposed.
	 */
	public void dispose(IMXMLDataProvider document) {
		fNamespaceRuleMap.remove(document.getIPath());
	}
}
