/*
 * Answers context-tag queries for the MXML language namespace from a fixed table that maps local
 * tag names to PartitionType values. The empty variant has no entries, so every lookup on it
 * returns null.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;

import java.util.HashMap;

public class MXNamespaceRuleDatabase
{
	private HashMap<String, PartitionType> fContextTags = new HashMap<String, PartitionType>();;
	private String fNamespace;
	
	public MXNamespaceRuleDatabase(IMXMLDataProvider document, String namespace)
	{
		fNamespace = namespace;
		
		// The table is keyed by local name only. Callers such as NamespaceRuleMap must compare the
		// namespace first.
		fContextTags.put("Metadata", new PartitionType(166, "m"));
		fContextTags.put("Script", new PartitionType(155, "s"));
		fContextTags.put("Model", new PartitionType(177, "md"));
		fContextTags.put("XML", new PartitionType(132, "x"));
		fContextTags.put("Style", new PartitionType(188, "csg"));
	    fContextTags.put("String", new PartitionType(266, "dt"));
	    fContextTags.put("Boolean", new PartitionType(266, "dt"));
	    fContextTags.put("Number", new PartitionType(266, "dt"));
	    fContextTags.put("XMLList", new PartitionType(266, "dt"));
	}
	
	public String getNamespaceForDatabase()
	{
		return fNamespace;
	}
	
	/**
	 * Used only through createEmptyDatabase as a fallback when a document has no language
	 * namespace or no project specification.
	 */
	private MXNamespaceRuleDatabase()
	{
		fNamespace = "";
	}
	
	public static MXNamespaceRuleDatabase createEmptyDatabase() 
	{
		return new MXNamespaceRuleDatabase();
	}
	
	public boolean isContextTag(XMLName tagName)
	{
		if (getContextTagInformation(tagName) != null) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public PartitionType getContextTagInformation(XMLName tag) 
	{
		// A lookup ignores the tag's namespace and returns null for any name not in the table.
		return fContextTags.get(tag.getName());
	}
}
