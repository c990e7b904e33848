/*
 * Orders definitions for display in a type dialog, holding the code-model lock for the whole
 * comparison. Names beginning with $ or _ sort after all other names, and each of the two groups
 * is ordered case-insensitively. When two names tie ignoring case, a class that is not recommended
 * or carries Exclude metadata goes after the other definition. Otherwise the package names decide.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import java.util.Comparator;

public class DefinitionComparator implements Comparator<IDefinition> 
{
	private IProjectSpecification fSpecification;
	
	public DefinitionComparator(IProjectSpecification specification)
	{
		fSpecification = specification;
	}
	
	@Override
	public int compare(IDefinition def1, IDefinition def2) {
		
		synchronized (CMFactory.getLockObject())
        {
	    	String name1 = def1.getBaseName();
			String name2 = def2.getBaseName();
			// Example: _foo against Bar returns 1, so _foo follows Bar; _foo against $bar is
			// decided by compareToIgnoreCase.
			char firstLetter1 = name1.charAt(0);
			char firstLetter2 = name2.charAt(0);
			switch (firstLetter1)
			{
				case '$':
				case '_':
					switch (firstLetter2)
					{
						case '$':
						case '_':
							return name1.compareToIgnoreCase(name2);
						default:
							return 1;
					}
				default:
					switch (firstLetter2)
					{
						case '$':
						case '_':
							// A name without a leading $ or _ always precedes one with it; two
							// such names fall through to the case-insensitive comparison below.
							return -1;
						default:
					}
			int compare = name1.compareToIgnoreCase(name2);
			
			if (compare == 0)
			{
				// The tied class that should come after goes last; when both or neither should,
				// package names decide.
				if (def1 instanceof IClassDefinition)
				{
					IClassDefinition remove = (IClassDefinition)def1;
					if (shouldComeAfter(remove) && !(def2 instanceof IClassDefinition && shouldComeAfter((IClassDefinition)def2)))
						return 1;
				}
				if (def2 instanceof IClassDefinition)
				{
					IClassDefinition remove = (IClassDefinition)def2;
					if (shouldComeAfter(remove) && !(def1 instanceof IClassDefinition && shouldComeAfter((IClassDefinition)def1)))
						return -1;
				}
				
				// Reached when both or neither definitions should come after; the package name
				// comparison here is case-sensitive.
				return def1.getPackageName().compareTo(def2.getPackageName());
			}
			return compare;
        	}
		}
	}
	
	/**
	 * True for a class that the recommended-tag rules do not recommend for the specification's
	 * project, or that has Exclude metadata.
	 */
	private boolean shouldComeAfter(IClassDefinition clazz)
	{
		RecommendedTagProcessor proc = new RecommendedTagProcessor(clazz, CMFactory.getManager().getProjectFor(fSpecification));
		if (!proc.isRecommended())
		{
			return true;
		}
		else
		{
			IMetaTag[] metaTags = clazz.getMetaTagsByName("Exclude");
			if (metaTags.length > 0)
				return true;
		}
		
		return false;
	}
}
