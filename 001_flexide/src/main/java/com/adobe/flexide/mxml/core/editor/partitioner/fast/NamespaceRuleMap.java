/*
 * Combines, for one document, the language namespace's context-tag database with one
 * NamespaceRuleDatabase per namespace on the root tag, keyed by namespace URI. Context-tag queries
 * reach the MX database only when the tag's namespace equals that database's namespace. Event and
 * tag-loading queries go to the database for the tag's namespace. A namespace with no database
 * gives false or null.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;

import java.util.HashMap;

public class NamespaceRuleMap
{
	/**
	 * Keyed by namespace URI, so adding a second database for the same namespace replaces the
	 * first.
	 */
	private HashMap<String, NamespaceRuleDatabase> fDatabaseList = new HashMap<String, NamespaceRuleDatabase>();
	private MXNamespaceRuleDatabase fMXDatabase;
	
	public void setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase db) 
	{
		fMXDatabase = db;
	}
	
	public void addNamespaceDatabase(NamespaceRuleDatabase db)
	{
		fDatabaseList.put(db.getNamespaceForDatabase(), db);
	}
	
	public NamespaceRuleDatabase[] getDatabases()
	{
		return fDatabaseList.values().toArray(new NamespaceRuleDatabase[0]);
	}
	
	public boolean isContextTag(PrefixedXMLName tag)
	{
		// Requires fMXDatabase to be set and the tag's namespace to be non-null. Every map
		// returned by the manager has an MX database set.
		if (tag.getXMLNamespace().equals(fMXDatabase.getNamespaceForDatabase())) {
			return fMXDatabase.isContextTag(tag);
		}
		return false;
	}
	
	public boolean isContextTag(IMXMLDataProvider provider, String tag)
	{
		return this.isContextTag(new PrefixedXMLName(tag, provider.getMXMLData()));
	}
	
	public PartitionType getContextTypeInformation(PrefixedXMLName tag) 
	{
		if (tag.getXMLNamespace().equals(fMXDatabase.getNamespaceForDatabase())) {
			return fMXDatabase.getContextTagInformation(tag);
		}
		return null;
	}
	
	public PartitionType getContextTypeInformation(IMXMLDataProvider provider, String tagName) 
	{
		return this.getContextTypeInformation(new PrefixedXMLName(tagName, provider.getMXMLData()));
	}
	
	public PartitionType getEventTagInformation(IMXMLDataProvider provider, String tagName) 
	{
		return getEventTagInformation(provider, new PrefixedXMLName(tagName, provider.getMXMLData()));
	}
	
	public PartitionType getEventTagInformation(IMXMLDataProvider provider, PrefixedXMLName tagName) 
	{
		// Routes by the tag's namespace URI. A namespace not declared on the root tag yields null.
		NamespaceRuleDatabase database = fDatabaseList.get(tagName.getXMLNamespace()); 
		if ((database != null) &&
			(database.isValidEventTag(provider, tagName))) {
			// Every valid event name yields the same PartitionType values the MX table uses for
			// "Script".
			return new PartitionType(155, "s");
		}
		
		return null;
	}
	
	public boolean isValidEventName(IMXMLDataProvider provider, PrefixedXMLName tagName, String attrName)
	{
		NamespaceRuleDatabase db = fDatabaseList.get(tagName.getXMLNamespace());
		if (db != null) {
			return db.isEventTag(provider, tagName, attrName);
		}
		
		return false;
	}
	
	public boolean isValidEventName(IMXMLDataProvider provider, String tagName, String attrName)
	{
		return isValidEventName(provider, new PrefixedXMLName(tagName, provider.getMXMLData()), attrName);
	}
	
	public boolean hasMXRuleDatabase()
	{
		if (fMXDatabase != null) {
			return true;
		}
		
		return false;
	}
	
	public boolean hasNamespaceDatabases()
	{
		if (fDatabaseList.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	public void loadTag(IMXMLDataProvider provider, String tagName)
	{
		loadTag(provider, new PrefixedXMLName(tagName, provider.getMXMLData()));
	}

	public void loadTag(IMXMLDataProvider provider, PrefixedXMLName tag)
	{
		// Context tags are answered from the fixed MX table, so they never trigger an index
		// lookup.
		if (isContextTag(tag))
			return;
		
		NamespaceRuleDatabase db = fDatabaseList.get(tag.getXMLNamespace());
		if (db != null) {
			db.loadTag(provider, tag);
		}
	}
	
	public boolean isEvent(IMXMLDataProvider provider, String attrName)
	{
		// True when the name resolves, through getMXMLData, to a namespace database that reports
		// it as a valid event name.
		if (getEventTagInformation(provider, attrName) != null) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
