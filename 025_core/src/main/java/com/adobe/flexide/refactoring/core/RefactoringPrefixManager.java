package com.adobe.flexide.refactoring.core;

import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;

public class RefactoringPrefixManager extends PrefixManager
{
	public RefactoringPrefixManager(PrefixMap prefixMap)
	{
		super(prefixMap);
	}

	/**
	 * Make an existing unused prefix used, meaning we can safely redeclare it
	 * 
	 * @param prefix An unused prefix to add to the declared list
	 */
	public void makeUnusedUsed(String prefix)
	{
		// Unknown prefixes are ignored. A known one moves from the unused set to the existing set
		// and keeps its URI.
		if (fAssignedUnusedPrefixes.containsPrefix(prefix))
		{
			String uri = fAssignedUnusedPrefixes.getNamespaceForPrefix(prefix);
			fExistingPrefixes.add(prefix, uri);
			fAssignedUnusedPrefixes.remove(prefix);
		}
	}
	
	public void removeExistingPrefix(String prefix)
	{
		if (fExistingPrefixes.containsPrefix(prefix))
			fExistingPrefixes.remove(prefix);
	}
	
	public void remapPrefixToNewNamespace(String prefix, String newUri)
	{
		if (fExistingPrefixes.containsPrefix(prefix))
			fExistingPrefixes.remove(prefix);
		// Any earlier mapping for the prefix is dropped first, so the prefix ends up mapped only
		// to newUri, whether or not it existed.
		fExistingPrefixes.add(prefix, newUri);
	}
}
