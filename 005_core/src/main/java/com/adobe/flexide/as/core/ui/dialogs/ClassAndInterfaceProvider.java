/*
 * Builds the list of class and interface definitions shown in a type-selection dialog. The
 * constructor chooses which kinds to include, and the setters adjust filtering before
 * getDefinitions is called. getDefinitions resolves the project under the code-model lock, gathers
 * types from the project's name indices through findTypes, then removes final classes, classes
 * that are not recommended, and named excluded types according to those settings.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ClassAndInterfaceProvider implements IOpenTypeDataProvider
{
	/**
	 * Kind flags fixed at construction; when both are false getDefinitions returns an empty array
	 * without a project lookup.
	 */
	private boolean fClasses;
	private boolean fInterfaces;
	/**
	 * Passed to the name indices; false by default, so types the index treats as excluded are left
	 * out.
	 */
	private boolean fIncludeExcluded;
	/**
	 * False by default, so final classes are removed unless setShowFinalClasses(true) is called.
	 */
	private boolean fShowFinal;
	/**
	 * Qualified names to drop from the result; both setExcludedTypes overloads add to this set and
	 * never clear it, so repeated calls accumulate.
	 */
	private Set<String> fExcludedTypes;
	private boolean fShowRecommended;
	
	public ClassAndInterfaceProvider(boolean classes, boolean interfaces)
	{
		fClasses = classes;
		fInterfaces = interfaces;
		fIncludeExcluded = false;
		fExcludedTypes = new HashSet<String>(5);
		fShowFinal = false;
		fShowRecommended = false;
	}
	
	public void setIncludeExcludedTypes(boolean include)
	{
		fIncludeExcluded = include;
	}
	
	public void setShowFinalClasses(boolean showFinal)
	{
		fShowFinal = showFinal;
	}
	
	public void setOnlyShowRecommended(boolean showRecommended)
	{
		fShowRecommended = showRecommended;
	}
	
	/**
	 * Excludes types by qualified name, so a type with the same base name in another package stays
	 * listed.
	 */
	public void setExcludedTypes(ITypeDefinition[] types)
	{
		for (int i = 0; i < types.length; i++)
		{
			fExcludedTypes.add(types[i].getQualifiedName());
		}
	}
	
	public void setExcludedTypes(String[] types)
	{
		for (int i = 0; i < types.length; i++)
		{
			fExcludedTypes.add(types[i]);
		}
	}
	
	public IDefinition[] getDefinitions(IProjectSpecification inputElement) 
	{
		// This early return means findTypes is only reached with at least one kind enabled, so its
		// list is never null here.
		if (!fClasses && !fInterfaces)
		{
			return new ITypeDefinition[0];
		}
		
		List<ITypeDefinition> list = null;
		
		synchronized (CMFactory.getLockObject())
        {
	    	IProject project = CMFactory.getManager().getProjectFor(inputElement);
			
			if (inputElement == null)
				return new ITypeDefinition[0];
			
			MXMLVersion version = inputElement.getMXMLVersion();
			
			// A specification with no project falls back to the manager's last project.
			if (project == null)
				project = CMFactory.getManager().getLastProject();
			
			if (project == null)
				return new ITypeDefinition[0];

			list = findTypes(project);
			
			// The filter pass is skipped only when nothing is excluded, final classes are shown
			// and recommended-only is off; in that case the list is returned as found.
			if (fExcludedTypes.size() > 0 || !fShowFinal || fShowRecommended)
			{
				ListIterator<ITypeDefinition> iter = list.listIterator();
				while (iter.hasNext()) 
				{
					ITypeDefinition def = iter.next();
					
					if (fClasses && def instanceof IClassDefinition)
					{
						// Final classes are removed before the recommendation check, so a final
						// class never reaches RecommendedTagProcessor when finals are hidden.
						if (!fShowFinal && ((IClassDefinition)def).hasModifier(ASModifier.FINAL))
						{
							iter.remove();
							continue;
						}
						else if (fShowRecommended && def instanceof IClassDefinition)
						{
							// The processor is given the specification's MXML version along with
							// the class and project.
							RecommendedTagProcessor proc = new RecommendedTagProcessor((IClassDefinition)def, project, version);
							if (!proc.isRecommended())
							{
								iter.remove();
								continue;
							}
						}
							
					}
					
					// Applies to interfaces as well as classes.
					if (fExcludedTypes.contains(def.getQualifiedName()))
					{
						iter.remove();
					}
				}
			}
        }
		return list.toArray(new ITypeDefinition[0]);
	}
	
	/**
	 * Returns classes followed by interfaces in one new ArrayList; getDefinitions removes from it
	 * through a list iterator, so overrides must return a list that supports removal.
	 */
	protected List<ITypeDefinition> findTypes(IProject project)
	{
		ArrayList<ITypeDefinition> list = null;
		
		if (fClasses)
		{
			IClassNameIndex index = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
			IClassDefinition[] classes = index.getAllClasses(fIncludeExcluded);
			list = new ArrayList<ITypeDefinition>(classes.length);
			list.addAll(Arrays.asList(classes));
		}
		
		if (fInterfaces)
		{	
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex)project.getIndex("interface"); //$NON-NLS-1$
			IInterfaceDefinition[] interfaces = iIndex.getAllInterfaces(fIncludeExcluded);
			// The list is created here only when classes were not requested.
			if (list == null)
				list = new ArrayList<ITypeDefinition>(interfaces.length);
			list.addAll(Arrays.asList(interfaces));
		}
		
		return list;
	}
}
