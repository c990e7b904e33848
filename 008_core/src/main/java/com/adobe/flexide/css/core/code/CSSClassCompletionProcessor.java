package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.common.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSUtils;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Content completion processor for CSS class declarations. 
 *
 */
public class CSSClassCompletionProcessor extends CSSCompletionProcessor
{
	/**
	 * Text viewer for the currently processed document.
	 */
	private ITextViewer fViewer;
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals( ITextViewer viewer, int offset )
	{
		// Declare our local variables.
		List<IDefinition> completions					= null;
		// Stays null unless the typed class name has no dot; only then are top-level package names
		// offered.
		String[] prefixes								= (String[]) null;
	
		Collection<CSSCompletionProposal> proposals		= null;
		IFlexNameMatcher matcher						= null;
		
		// Defaults to the caret, so a proposal inserts without replacing anything until a class
		// reference moves it back.
		int 	replaceOffset 			= offset;
		String 	qualifier				= "";
		// The full qualified name is inserted unless a dot has been typed; then only the last
		// segment is replaced.
		boolean fullyQualifiedName		=	true;
		
		// Set the viewer.
		fViewer = viewer;
		
		// Get the document.
		IDocument document = viewer.getDocument();
		
		// Get the CSS data out of the document.
		synchronized (CMFactory.getLockObject())
		{
			ICSSData cssData = null;
			
			if ( document instanceof ICSSDataProvider )
			{
				cssData = ((ICSSDataProvider)document).getCSSData(offset);
			}
			
			if(cssData == null)
			{
				Assert.isTrue(false, "Unable to get CSSData in CSSCompletionProcessor");
				return new ICompletionProposal[0];
			}
			
			// Get the offset information for this code completion.
			CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset,cssData);
			
			ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
			ICSSMediaData mediaRule = offsetInfo.getMediaRule();
			// Outside any rule set but inside a media rule, a media feature value gets the base
			// processor's proposals instead.
			if(ruleSet == null && mediaRule != null) //we may be in a media rule
			{
				ICSSToken closestTok = offsetInfo.getClosestToken();
				if(closestTok != null && closestTok.getTokenKind() == ICSSToken.CSSTokenKind.MEDIA_FEATURE_VALUE)
				{
					return super.computeCompletionProposals(viewer, offset);
				}
			}
			if ( ruleSet != null )
			{
				// Now get the current declaration.
				ICSSDeclarationData declaration = offsetInfo.getDeclaration();
				
				if ( declaration != null )
				{
					// Next, get the closest token if there is one in the declaration that we're currently
					// within and then branch to perform some processing based on that kind of token.
					ICSSToken closestTok = offsetInfo.getClosestToken();
					
					if ( closestTok == null )
					{
						// The closes token may be null if we're totally right after the ':' of the
						// declaration name. In either case, we get the declaration name token and that
						// will get us in the right area.
						closestTok = declaration.getNameToken();
					}
					
					// Only VALUE tokens lead to class completion; any other kind leaves
					// completions and prefixes null, so an empty array is returned.
					switch ( closestTok.getTokenKind() )
					{
						case VALUE:
						{
							// Only the first value token carries the class reference; later values
							// in the same declaration get no proposals.
							if(closestTok != declaration.getFirstValueToken())
							{
								break;
							}
							
							// Otherwise, if we're dealing with a 'class' declaration, we need to process that for
							// content completion.
							CSSUtils.ClassReferenceData classData = CSSUtils.getClassReferenceData(declaration,offset);
							
							if(classData == null)
							{
								// No class reference at the caret ends with no proposals at all,
								// not even package prefixes.
								return new ICompletionProposal[0];
							}
														
							String className = classData.fClassName;
							
							if (className != null)
							{
								replaceOffset = classData.fOffset;
								if(className.lastIndexOf('.') != -1)
								{
									fullyQualifiedName = false;
									// Example: fOffset 10 and "mx.controls.Bu" give 10 + 11 + 1 =
									// 22, the start of "Bu".
									replaceOffset = classData.fOffset + classData.fClassName.lastIndexOf('.')+1;
								}
								qualifier	  = className;
								String[] fragments = qualifier.split("\\.");
								// "mx.controls.Bu" gives qualifier "Bu", "mx.controls." gives "",
								// and "mx" stays "mx".
								if ( fragments.length > 1 &&
										(qualifier.lastIndexOf('.') != qualifier.length()-1))
								{
									// Qualifier is just the last segment.
									qualifier = fragments[fragments.length-1];
								}
								else if ( qualifier.indexOf('.') != -1 )
								{
									// We have a somewhat empty qualifier.
									qualifier = "";
								}

								completions = getClassNames(declaration, className);
							}
							
							// An empty name also lands here, so classes from the class index and
							// top-level packages are offered together.
							if ( className == null || className.length() == 0 || className.indexOf('.') == -1 )
							{
								// Offer the top-level package prefixes.
								prefixes = getTopLevelPackages();
							}
							break;
						}
					}
				}
			}
		}
					
		if ( completions != null )
		{
			proposals = buildProposals(document, completions, offset, replaceOffset, matcher, qualifier, fullyQualifiedName);
		}

		// Package prefixes are appended after any class proposals.
		if ( prefixes != null )
		{
			if ( proposals == null )
			{
				proposals = new ArrayList<CSSCompletionProposal>();
			}
			
			proposals.addAll(buildProposals(prefixes, offset, replaceOffset));
		}

		if ( proposals != null )
		{
			// Proposals are filtered against the last segment only, matching the replaced range.
			ProposalSet<IFlexCompletionProposal> proposalSet = filterProposals( 	proposals.toArray(new CSSCompletionProposal[0]),
																					FlexCompletionProposal.createDefaultMatcherStatic(), qualifier );
			if (fState != null)
			{
				// Cycling is disallowed on both return paths.
				fState.disallowCycling();
			}
			
			return (ICompletionProposal[]) proposalSet.toArray();		
		}
		
		if (fState != null)
		{
			fState.disallowCycling();
		}
		
		return (ICompletionProposal[]) new CSSCompletionProposal[0];		
	}
	
	/**
	 * Package prefix proposal builder.
	 * This method builds non-fully-qualified prefixes.
	 * Eg. mx.charts.<1> 
	 */
	private List<CSSCompletionProposal> buildProposals(String[] prefixes, int offset, int replaceOffset)
	{
		List<CSSCompletionProposal> proposals = new ArrayList<CSSCompletionProposal>(prefixes.length);
		
		synchronized (CMFactory.getLockObject())
		{
			for (int i = 0; i < prefixes.length; i++)
			{
				String type = prefixes[i];
				
				// The replaced length covers the text typed since the start of the name.
				proposals.add(new CSSCompletionProposal(offset, type, replaceOffset, offset - replaceOffset, type.length(), 
									FlexImageDatabase.get("package"), type, null, null, null));
			}
			
			return proposals;
		}
	}
	
	/**
	 * Gets the top level packages using the package name index.
	 */
	private String[] getTopLevelPackages()
	{
		// Needs fViewer set by computeCompletionProposals; the document is assumed to be an
		// IFlexDocument.
		IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument) fViewer.getDocument());
		IPackageNameIndex packageNameindex = (IPackageNameIndex) project.getIndex("packageName");
		return packageNameindex.getAllFirstPrefixes();
	}
	
	/**
	 * Build a list of proposals. 
	 * This method is called by the ContentAssistProcessor.
	 */
	protected Collection<CSSCompletionProposal> buildProposals( 	IDocument document, 
																		List<IDefinition> types,
																		int offset,
																		int replacementOffset,
																		IFlexNameMatcher matcher,
																		String typedString, 
																		boolean fullyQualifiedName)
	{
		ArrayList<CSSCompletionProposal> proposals = new ArrayList<CSSCompletionProposal>();
		
		synchronized (CMFactory.getLockObject())
		{
			for (int i = 0; i < types.size(); i++ )
			{
				IDefinition type = types.get(i);
				
				if(type instanceof IType)
				{
					String shortName =  ((IType)type).getName();
					String packageName = ((IType)type).getPackageName();
					
					// Set the name of the package.
					if ( packageName.length() == 0 )
					{
						// Types in the unnamed package show a localized default-package label
						// instead of an empty name.
						packageName = com.adobe.flexide.as.core.contentassist.Messages.getString("ActionScriptCompletionProposal.Default");
					}
			
					// Setup the description.
					String displayString = shortName + " - " + packageName;
					// With a dot typed, the package is already in the document, so only the short
					// name is inserted.
					String replaceString = (fullyQualifiedName) ? 
							((IType)type).getQualifiedName() : shortName;
					
					proposals.add(new CSSCompletionProposal(
											offset, replaceString, replacementOffset, offset - replacementOffset,
											replaceString.length(), ASDefinitionLabelProvider.getImageForDefinition(type),
											displayString, null, null, null));
				}
				else
				{
					// Non-type definitions such as packages insert their name exactly as
					// displayed.
					String displayString = type.getName();
					String replaceString = displayString;
					
					proposals.add(new CSSCompletionProposal(
											offset, replaceString, replacementOffset, offset - replacementOffset,
											replaceString.length(), ASDefinitionLabelProvider.getImageForDefinition(type),
											displayString, null, null, null));
				}
			}
			
			return proposals;
		}
	}
	
	/**
	 * Get all classes that start with the specified type.
	 */
	private List<IDefinition> getClassNames(ICSSDeclarationData declaration, String typedString)
	{
		IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument) fViewer.getDocument());
		
		synchronized (CMFactory.getLockObject())
		{
			// Get the classes and packages matching the typed string.
			IDefinition[] allClassesOrInterfacesOfType =  getAllClasses(project, typedString);
			
			if ( allClassesOrInterfacesOfType != null && allClassesOrInterfacesOfType.length > 0 )
			{
				// sort the definitions
				Arrays.sort(allClassesOrInterfacesOfType, 
						new Comparator<IDefinition>()
						{
							// Types sort by qualified name ahead of all non-types; non-types
							// compare equal, and the object sort is stable, so packages keep their
							// index order.
							public int compare(IDefinition o1, IDefinition o2) 
							{
								if ((o1 instanceof IType) && (o2 instanceof IType))
								{
									return o1.getQualifiedName().compareTo(o2.getQualifiedName());
								}
								if ((o1 instanceof IType) && !(o2 instanceof IType))
								{
									return -1;
								}
								if (!(o1 instanceof IType) && (o2 instanceof IType))
								{
									return 1;
								}
								return 0; 
							}						
						});

				// add packages AFTER the classes 
				List<IDefinition> list = new LinkedList<IDefinition>();
				for (IDefinition type : allClassesOrInterfacesOfType) 
				{
					// We need to hide the non-public types.
					if ( type instanceof IType )
					{
						// No 'internal' namespace or default namespaces.
						if ( 	type.hasNamespace(INamespaceConstants.internal_) ||
									type.getNamespace() == null)
						{
							continue;
						}
					}

					list.add(type);
				}
				return list;
			}
			
			// Null when nothing matched, so the caller builds no class proposals.
			return null;
		}
	}
	
	private IDefinition[] getAllClasses(IProject project, String typedString)
	{
		// For "mx.controls.Bu" the members of package "mx.controls" are listed; without a dot
		// every class in the project is returned and narrowing is left to filterProposals.
		if(typedString.indexOf('.') != -1)
		{
			// deal with qualified name case here
			IPackageNameIndex packageNameindex = (IPackageNameIndex) project.getIndex("packageName");
			String packageName = typedString.substring(0, typedString.lastIndexOf('.'));
			IPackage pkg = packageNameindex.getByQualifiedName(packageName);
			
			if (pkg != null)
			{
				IDefinition[] allMembers =  pkg.getAllMembers(ASDefinitionFilter.createImmediateMemberFilter
					(pkg, ASDefinitionFilter.ClassificationValue.CLASSES_AND_PACKAGES, false));
				List<IDefinition> types = new ArrayList<IDefinition>();
				
				for(IDefinition temp : allMembers)
				{
					// Only types and subpackages are kept; other member kinds are dropped.
					if(temp instanceof IType)
					{
						types.add(temp);
					}
					if(temp instanceof IPackage)
					{
						types.add(temp);
					}
				}
				return types.toArray(new IDefinition[0]);
			}
			
			// An unknown package gives null, so no class proposals are made.
			return null;
		}
		else
		{
			IClassNameIndex classNameindex = (IClassNameIndex) project.getIndex("className");
			return classNameindex.getAllClasses();
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
	 */
	@Override
	public IContextInformation[] computeContextInformation( ITextViewer viewer, int offset )
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#getCompletionProposalAutoActivationCharacters()
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// Typing '.' triggers completion, so the next package segment or class is proposed after
		// each dot.
		return new char[] { '.' };
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#getContextInformationAutoActivationCharacters()
	 */
	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#getContextInformationValidator()
	 */
	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#getErrorMessage()
	 */
	@Override
	public String getErrorMessage()
	{
		return null;
	}
}
