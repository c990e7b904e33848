/*
 * Models one node of a call hierarchy tree. Each node wraps a calling definition with a display
 * name, a description, an icon, and the occurrences where the call is made, sorted by offset. It
 * also keeps a link to its parent and a child array that is set later. Snippet data for each
 * occurrence (offset, line number, text) goes into three maps through setOccurreceInfo and is read
 * back by occurrence. Cancellation or error replaces the children with a shared empty array, and
 * dispose tears down the whole subtree. Nodes sort by name, then description, both ignoring case,
 * then by the start of their first occurrence.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.lookup.ASDefinition;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * The has a caller details such as the definition that called it plus all occurancen in the file whwe it is called.
 *
 */
@SuppressWarnings("restriction")
public class CallHierarchyMatch implements Comparable<CallHierarchyMatch>
{
	/**
	 * Shared by setCancelled and setError. After either call, getChildren returns this empty array
	 * instead of the null that fChildren holds from construction.
	 */
	private static final CallHierarchyMatch[] EMPTY = new CallHierarchyMatch[0];

	// sorts occurrences by their start offset
	private static final Comparator<IDefinitionOccurrence> fOccurrenceSorter = new Comparator<IDefinitionOccurrence>()
	{
		@Override
		public int compare(IDefinitionOccurrence o1, IDefinitionOccurrence o2)
		{
			// Sorts ascending by start offset. For example, starts 40 and 12 give 28, which places
			// the occurrence at 12 first.
			return o1.getStart() - o2.getStart();
		}
	};


    private ASDefinition fASDef;
    
    private CallHierarchyMatch fParent;
    private CallHierarchyMatch[] fChildren;
    private Image fImage ;
    private IDefinitionOccurrence[] fOccurrences;
	private String fName;
	private String fDescription;
	/**
	 * These three maps are filled together by setOccurreceInfo, so hasSnippet can check the line
	 * number map alone for all three. They exist only when the constructor was given an occurrence
	 * list.
	 */
	private Map<IDefinitionOccurrence, Integer> fOffsetMap;
	private Map<IDefinitionOccurrence, Integer> fLineNumberMap;
	private Map<IDefinitionOccurrence, String> fTextMap;
	private boolean fCancelled;
	private boolean fError;
	/**
	 * Set only through setRecursive. Nothing in this class acts on it beyond isRecursive.
	 */
	private boolean fRecursive;
	
    /**
     * @param compilerProject should be the invoking compiler project otherwise resolving of the definitions might fail
     */
	CallHierarchyMatch (ICompilerProject compilerProject, CallHierarchyMatch parent, IDefinition definition, List<IDefinitionOccurrence> occurenceList)
	{
		// If the given project does not contain the definition, the project that does contain it
		// is used when one is found. The chosen project feeds the ASDefinition, the icon and the
		// argument signature.
		if (compilerProject != null && !CodeModelSupport.containsDefinition(compilerProject, definition))
		{
			ICompilerProject compProject = CMFactory.getManager().getCompilerProjectForDefinition(definition);
			if (compProject != null) {
				// use the compiler project that actually contains the definition
				compilerProject = compProject;
			}
		}
		fParent = parent;
		fASDef = new ASDefinition(definition, compilerProject);
		
		// either nested anonymous function or toplevel anonymous function
		boolean isAnonymous = (fASDef.getASType() == ASType.OTHER || fASDef.getASType() == ASType.MEMBER_FUNCTION) && fASDef.getDefinitionQualifiedName().length() == 0;

		if (definition != null)
		{
			String baseName = (isAnonymous) ? Messages.getString("CallHierarchyMatch.ANONYMOUS") : definition.getBaseName(); //$NON-NLS-1$
			
			// The icon is chosen only when a compiler project is known. Otherwise fImage stays
			// null.
			if (compilerProject != null)
			{
				IProject cmProject = CMFactory.getManager().getProjectFor(compilerProject);
				if (cmProject != null)
				{
					fImage = ASDefinitionLabelProvider.getImageForDefinition(cmProject, definition, false);
				}
				else
				{
					fImage = ASDefinitionLabelProvider.getImageForDefinition(definition);  
				}
				
			}
			
			if (definition instanceof IFunctionDefinition)
			{
				// Generated names start with __flexbuilder__; replace them with user friendly text.
				if (baseName.startsWith("__flexbuilder__")) //$NON-NLS-1$
				{
					// For example, "__flexbuilder__button1_click" becomes "click". A name ending
					// in an underscore has nothing after it, so it falls back to "event-handler".
					int lastDot = baseName.lastIndexOf('_');
					if (lastDot != -1 && lastDot + 1 < baseName.length())
					{
						baseName = baseName.substring(lastDot + 1);
					}
					else
					{
						baseName = "event-handler"; //$NON-NLS-1$
					}
				}
					
				// append the argument signature to make it more unique
				String functionSignature = ASDefinitionLabelProvider.getArgumentSignature(compilerProject,
						(IFunctionDefinition) definition);
				fName = baseName + functionSignature;
			}
			else
			{
				fName = definition.getBaseName();
			}
			// When an enclosing type exists, the description is that type's qualified name. If the
			// type has no package, the localized default-package label is appended after a space.
			ITypeDefinition typeDef = (ITypeDefinition) definition.getAncestorOfType(ITypeDefinition.class);
			if (typeDef != null) {
				fDescription = typeDef.getQualifiedName();
				if (typeDef.getPackageName() == null || typeDef.getPackageName().length() == 0)
				{
					fDescription += " " + Messages.getString("ActionScriptMatch.defaultPackage"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} 
			else
			{
				fDescription = definition.getPackageName();
				if (fDescription == null || fDescription.length() == 0)
				{
					fDescription = Messages.getString("ActionScriptMatch.defaultPackage"); //$NON-NLS-1$
				}
			}	
		}
		else
		{
			// With no definition, both the name and the description come from the ASDefinition
			// wrapper.
			fName = fASDef.getDefinitionShortName();
			fDescription = fASDef.getContainingType();
		}
		
		// compareTo calls toLowerCase on both of these values, so they must be non-null. The
		// assert only checks this when assertions are enabled.
		assert(fName != null && fDescription != null);
		
		fOccurrences = null;
		fChildren = null;
		if (occurenceList != null)
		{
			fOccurrences = occurenceList.toArray(new IDefinitionOccurrence[occurenceList.size()]);
			
			// Capacity is twice the occurrence count. For example, 6 occurrences give a capacity
			// of 12, which holds 9 entries at the default load factor before any rehash.
			int size = fOccurrences.length * 2;
			fOffsetMap      = new HashMap<IDefinitionOccurrence, Integer>(size);
			fLineNumberMap  = new HashMap<IDefinitionOccurrence, Integer>(size);
			fTextMap        = new HashMap<IDefinitionOccurrence, String>(size);

			// Sorting here means getOccurrences()[0] is always the earliest occurrence, and
			// compareTo relies on that.
			Arrays.sort(fOccurrences, fOccurrenceSorter);
		}
		
	    fCancelled = false;
	    fError = false;
	}

	public CallHierarchyMatch getParent()
	{
		return fParent;
	}
	
	public IDefinitionLink getDefinitionLink()
	{
		return fASDef.getDefinitionLink();
	}

	public CallHierarchyMatch[] getChildren()
	{
		return fChildren;
	}
	
	public void setChildren(CallHierarchyMatch[] children)
	{
		// Old children are disposed only when the array is cleared with null. Replacing it with
		// another array leaves the previous children untouched.
		if (children == null && fChildren != null)
		{
			for (CallHierarchyMatch child : fChildren)
			{
				if (child != null)
					child.dispose();
			}
		}
		fChildren = children;
	}
	
	public Image getImage()
	{
		return fImage;
	}
	
	public IDefinitionOccurrence[] getOccurrences()
	{
		return fOccurrences;
	}

	public String getName()
	{
		return fName;
	}

	public String getDescription()
	{
		return fDescription;
	}
	
	public boolean hasSnippet(IDefinitionOccurrence occurrence)
	{
		return fLineNumberMap.containsKey(occurrence);
	}
	
	void setOccurreceInfo(IDefinitionOccurrence occurrence, int offset, int lineNumber, String text)
	{
		fOffsetMap.put(occurrence, offset);
		fLineNumberMap.put(occurrence,lineNumber);
		fTextMap.put(occurrence, text);
	}
	
	public int getStart(IDefinitionOccurrence occurrence)
	{
		// The stored Integer is unboxed, so getStart and getLineNumber throw NullPointerException
		// for an occurrence with no stored info. Check hasSnippet first.
		return (fOffsetMap.get(occurrence));
	}
	
	public int getLineNumber(IDefinitionOccurrence occurrence)
	{
		return fLineNumberMap.get(occurrence);
	}
	
	public String getText(IDefinitionOccurrence occurrence)
	{
		return fTextMap.get(occurrence);
	}

	public boolean isCancelled() 
	{
		return fCancelled;
	}

	public void setCancelled() 
	{
		fChildren = EMPTY;
		fCancelled = true;
	}

	public boolean isError() {
		return fError;
	}

	public void setError()
	{
		fChildren = EMPTY;
		fError = true;
	}

	@Override
	public int compareTo(CallHierarchyMatch that) {
		// Names are compared ignoring case, so "Foo()" and "foo()" tie and fall through to the
		// description. A final tie compares first-occurrence starts, which requires both nodes to
		// have at least one occurrence.
		int nameCompare = this.getName().toLowerCase().compareTo(that.getName().toLowerCase());
		if (nameCompare != 0)
		{
			return nameCompare;
		}
		nameCompare = this.getDescription().toLowerCase().compareTo(that.getDescription().toLowerCase());
		if (nameCompare != 0)
		{
			return nameCompare;
		}
		return this.getOccurrences()[0].getStart() - that.getOccurrences()[0].getStart();
	}

	public void dispose() {
		fASDef = null;
		fParent = null;
		// setChildren(null) disposes each child, and each child disposes its own children, so the
		// whole subtree is released. Afterwards the maps and occurrences are null, and snippet
		// lookups or toString will fail.
		setChildren(null);
		if (fLineNumberMap != null)
		{
			fLineNumberMap.clear();
			fLineNumberMap = null;
		}
		if (fTextMap != null)
		{
			fTextMap.clear();
			fTextMap = null;
		}
		if (fOffsetMap != null)
		{
			fOffsetMap.clear();
			fOffsetMap = null;
		}
		fOccurrences = null;
	}
	
	public ASDefinition getASDefinition()
	{
		return fASDef;
	}

	public void setRecursive(boolean isRecursive)
	{
		fRecursive = isRecursive;
	}

	public boolean isRecursive()
	{
		return fRecursive;
	}

	/**
	 * Useful for debug purposes
	 */
	@Override
	public String toString()
	{
		// Requires the snippet maps, so it works only on a node built with an occurrence list that
		// has not been disposed.
		return String.format("Name: %s, Description: %s, Line Numbers: %s, Snippets: %s", fName, fDescription, fLineNumberMap.toString(), fTextMap.toString()); //$NON-NLS-1$
	}
}
