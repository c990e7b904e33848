/*
 * Caches tag information for one namespace URI, taken from the project's "tagInfo" index, with a
 * fallback to the MXML4 class bridge. Tags that are found are kept in fInformation without a
 * bound. Tags that are not found are recorded in a 40-entry MissCache, so repeated lookups skip
 * the index. Event-name answers are cached per local name in fIsEventName. removeTag and reset
 * invalidate these caches when the manager reports index changes.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NamespaceRuleDatabase implements IPartitionerConstants
{
	/**
	 * LRU cache bounded to 40 entries that remembers tags for which
	 * no tag information could be found.
	 */
	private class MissCache extends LinkedHashMap<XMLName, ITagInformation>
	{		
		private static final long serialVersionUID = 4979002126593107751L;
		
		/**
		 * The argument is only the initial capacity. The limit of 40 comes from removeEldestEntry,
		 * which evicts the eldest entry when the 41st is put.
		 */
		public MissCache(int size) {
			super(size);
		}
		
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<XMLName, ITagInformation> eldest) {
			if (size() > 40) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * A placeholder stored as the value for missed tags. Only key presence in MissCache is
	 * checked, so none of these methods is reached through the cache.
	 */
	private static final ITagInformation MISS = new ITagInformation() {
		
		public String getTagName(String prefix) {
		    	return null;
		}
		
		@Override
		public boolean isActionScriptBuiltin() {
		    	return false;
		}
		
		public ITagAttribute[] getTagAttributes() {
		    	return null;
		}
		
		@Override
		public ITagAttribute getTagAttribute(String name) {
		    	return null;
		}
		
		@Override
		public XMLName getName() {
		    	return null;
		}
		
		@Override
		public IClassDefinition getClassForTag() {
		    	return null;
		}
		
		@Override
		public ITagAdapter[] getChildTags() {
		    	return null;
		}
		
		@Override
		public boolean isFlexBuiltin() {
		    	return false;
		}

		@Override
		public ITagAttribute getTagAttribute(String name, boolean isRootTag,
				boolean includeLanguageAttrs) {
		    	return null;
		}

		@Override
		public ITagAttribute[] getTagAttributes(boolean isRootTag) {
		    	return null;
		}
	};

	protected String fNamespace;
	/**
	 * Holds information for tags that were found. Entries leave only through removeTag or reset.
	 */
	protected HashMap<XMLName, ITagInformation> fInformation;
	/**
	 * Maps a tag's local name to whether the project's event-attribute index knows it.
	 */
	protected HashMap<String, Boolean> fIsEventName;
	protected MissCache fMissCache;
	
	public NamespaceRuleDatabase(String namespace) 
	{
		fNamespace = namespace;
		fInformation = new HashMap<XMLName, ITagInformation>(10);
		fIsEventName = new HashMap<String, Boolean>(100);
		fMissCache = new MissCache(40);
	}
	
	protected void initializeTag(IMXMLDataProvider provider, XMLName tagName)
	{
		if (tagName == null)
			return;

		// Tags from another namespace, or with no namespace, return without recording a miss, so
		// each later call repeats this check.
		if ((tagName.getXMLNamespace() == null) ||
			(!tagName.getXMLNamespace().equals(fNamespace)))
			return;
			
		IProject project = provider.getClassBridge().getIProject();
		
		if (project != null) {
			ITagInformationIndex index = (ITagInformationIndex)project.getIndex("tagInfo");
			// A missing index records nothing, so the tag is looked up again on the next call.
			if (index != null) {
				ITagInformation info = null;
				info = index.getTagInformation(tagName, provider);
				if (info == null) {	
					// The fallback applies only to MXML4 documents, whose class bridge is cast to
					// MXML4ClassBridge to fetch definition tag information.
					if (provider.getCoreMXMLLanguage() instanceof IMXML4Language) {
						info = ((MXML4ClassBridge)provider.getClassBridge()).getDefinitionTagInformation(tagName, false);			
					}
				}
				
				if (info != null) {
					fInformation.put(tagName, info);
				}
				else {					 
					fMissCache.put(tagName, MISS);
				}
			}
		}
		else 
		{
			// Without a project the tag is recorded as a miss and not retried until the miss cache
			// is cleared or evicts it.
			fMissCache.put(tagName, MISS);
		}
	}
	
	public void removeTag(XMLName tagName)
	{
		// The whole miss cache is cleared, not just this tag, because a changed tag may turn
		// earlier misses into hits.
		fInformation.remove(tagName);
		fMissCache.clear();
		fIsEventName.clear();
	}
	
	public void reset()
	{
		fInformation.clear();
		fMissCache.clear();
		fIsEventName.clear();
	}
	
	public String getNamespaceForDatabase()
	{
		return fNamespace;
	}
	
	public boolean isEventTag(IMXMLDataProvider provider, XMLName tagName, String attrName)
	{
		// Loads the tag lazily on first query. Tags already found or already recorded as misses
		// are not looked up again.
		if (!fInformation.containsKey(tagName) &&
			!fMissCache.containsKey(tagName)) {
			initializeTag(provider, tagName);
		}
		
		ITagInformation tagInformation = fInformation.get(tagName);
		if (tagInformation != null) {
			// An unknown attribute returns null, which is not an ITagEventAttribute, so the result
			// is false.
			return tagInformation.getTagAttribute(attrName) instanceof ITagEventAttribute;
		}
		
		return false;
	}
	
	public boolean isValidEventTag(IMXMLDataProvider provider, XMLName name) 
	{
		Boolean bool = fIsEventName.get(name.getName());
		if (bool != null)
			return bool.booleanValue();
		
		// The provider must be an MXMLDocument for this cast. With no project the answer is false
		// and is not cached, so the next call asks again.
		IProject project = CMFactory.getManager().getProjectForDocument((MXMLDocument)provider);
		if (project == null)
			return false;
		
		IEventAttributeIndex attrIndex = (IEventAttributeIndex)project.getIndex("eventAttributes");
		boolean eventName = attrIndex.hasEventName(name.getName());
		// Caches both true and false answers. Entries stay until removeTag or reset clears the
		// map.
		fIsEventName.put(name.getName(), eventName);
		return eventName;
	}

	public void loadTag(IMXMLDataProvider provider, XMLName tag)
	{
		if (!fInformation.containsKey(tag) &&
			!fMissCache.containsKey(tag))
			initializeTag(provider, tag);
	}
}
