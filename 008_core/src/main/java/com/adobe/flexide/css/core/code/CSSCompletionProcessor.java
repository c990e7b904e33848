/*
 * Computes content-assist proposals for CSS documents. computeCompletionProposals reads the parsed
 * CSS model at the caret while holding the code-model lock. It picks one case: an at-rule keyword,
 * a property name, a property value, part of a media query, or component selector names. That case
 * fills either a string list or a ready candidate array, plus the offset where replacement starts.
 * The candidates are then filtered and sorted against the text typed so far through a ProposalSet
 * with CSSCompletionComparator, and merged with code-template proposals unless the chosen case
 * disables templates. The proposal state from setProposalState drives trigger-character
 * suppression, cycle filtering and the disabling of cycling.
 */
package com.adobe.flexide.css.core.code;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.constants.ICSSCoreConstants;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.StyleSelector;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.CSSHintType;
import com.adobe.flexide.css.core.codetemplates.CSSCodeTemplateCompletionProcessor;
import com.adobe.flexide.css.core.codetemplates.CSSCodeTemplateCompletionProposal;
import com.adobe.flexide.css.core.contentassist.CSSProposalCycleManager;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.ICyclingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexContentAssistProcessorExtension;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleValidator;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * {@link CSSCompletionProcessor} is a content assist processor for CSS
 * documents.
 */
public class CSSCompletionProcessor implements IContentAssistProcessor, IFlexContentAssistProcessorExtension,
		ICyclingCompletionProcessor
{
	/**
	 * Matcher used for every case except component selector names, which switch to
	 * fCSSComponentMatcher.
	 */
	private IFlexNameMatcher fCSSMatcher = FlexCompletionProposal.createDefaultMatcherStatic();

	/**
	 * Matcher used when the candidates are component names, which may be qualified as prefix|name.
	 */
	private IFlexNameMatcher fCSSComponentMatcher = CSSCompositeFlexNameMatcher.createDefault();

	/**
	 * Proposal state set from outside through setProposalState; it may be null, and then the
	 * trigger-character check, the cycle filter and disallowCycling are all skipped.
	 */
	protected FlexProposalState fState;

	/**
	 * Returns an array containing all the properties and style types for the
	 * current document. It includes base styles from ActionScript [Style] tags,
	 * as well as the remaining CSS types.
	 */
	protected CSSCompletionProposal[] getAllStyleNameProposals(IStyleAttributeIndex styleIndex, ICSSData cssData,
		ICSSRuleSetData data, IFlexDocument document, int offset, int replacementOffset)
	{
		// Bound to the document's location; both the tag-specific branch and the all-styles
		// fallback keep only styles for which isValidForTheme is true.
		SDKThemeValidator validator = new SDKThemeValidator(document.getLocation());
		List<CSSCompletionProposal> retVal = new ArrayList<CSSCompletionProposal>();

		// Without a project nothing is added and an empty array is returned.
		IProject project = CMFactory.getManager().getProjectForDocument(document);

		if (project != null)
		{
			// If available with the current ruleset - try to retrieve the actual namespaced tag name that this CSS
			// rule belongs to. This is so that the component's style tags can be displayed.
			if (data.getNamespacePrefix() != null && data.getNamespacePrefix().length() > 0)
			{
				ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$

				// Built from the document's @namespace declarations so that the rule's prefix
				// resolves to the same namespace URI the CSS file declares.
				MutablePrefixMap prefixMap = new MutablePrefixMap();
				for (ICSSNamespaceData namespace : cssData.getNamespaces())
				{
					prefixMap.add(namespace.getPrefix(), namespace.getNamespace());
				}

				String forPrefix = prefixMap.getNamespaceForPrefix(data.getNamespacePrefix());
				if (forPrefix != null && forPrefix.length() > 0)
				{
					// For a selector such as "s|Button", barIndex is 1 and the local name is
					// "Button"; a selector with no bar, or one that ends in '|', is skipped.
					String selectorName = data.getSelector();
					int barIndex = selectorName.indexOf('|');
					if (barIndex != -1 && barIndex + 1 < selectorName.length())
					{
						XMLName name = new XMLName(forPrefix, selectorName.substring(barIndex + 1));
						// The provider's root namespace map is the CSS prefix map, so the tag
						// lookup resolves prefixes the way this stylesheet declares them.
						DefaultMXMLProvider provider = new CSSNamespaceProvider(project.getSpecification().getMXMLVersion(), prefixMap);
						ITagInformation information = index.getTagInformation(name, provider);
						if (information != null)
						{
							ITagAttribute[] tagAttributes = information.getTagAttributes();
							for (int i = 0; i < tagAttributes.length; i++)
							{
								// Only style attributes become proposals; other kinds of tag
								// attribute are ignored.
								if (tagAttributes[i] instanceof ITagStyleAttribute)
								{
									IStyleDefinition styleTag = ((ITagStyleAttribute) tagAttributes[i]).getStyleTag();
									if (styleTag != null && validator.isValidForTheme(styleTag))
									{
										CSSCompletionProposal proposal = createProposal(styleTag.getBaseName(),
											offset, replacementOffset, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
										proposal.setDefinition(project, styleTag);
										retVal.add(proposal);
									}
								}
							}
						}
					}
				}
			}

			// This fallback also runs when the tag was found but none of its styles passed the
			// theme check.
			if (retVal.size() == 0)
			{
				// it's not a type selector or we couldn't find a specific set of style for the given tag - list all
				// style tags
				IStyleDefinition[] allStyles = styleIndex.getAllStyles();
				for (int i = 0; i < allStyles.length; i++)
				{
					if (validator.isValidForTheme(allStyles[i]))
					{
						CSSCompletionProposal proposal = createProposal(allStyles[i].getBaseName(), offset,
							replacementOffset, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
						proposal.setDefinition(project, allStyles[i]);
						retVal.add(proposal);
					}
				}
			}
		}

		return retVal.toArray(new CSSCompletionProposal[0]);
	}

	/**
	 * Return an array of all possible property values corresponding to the
	 * <code>propertyData</code>.
	 */
	protected String[] getPropertyValues(ICSSDeclarationData propertyData, IStyleAttributeIndex styleIndex)
	{
		// An empty property name yields an empty array without querying the index.
		String propName = propertyData.getName();
		if (propName.length() > 0)
		{
			return styleIndex.getStyleValues(propName);
		}
		return new String[0];
	}

	/**
	 * Return an array of {@link CSSCompletionProposal} corresponding to all
	 * component names of the current project.
	 */
	protected CSSCompletionProposal[] getComponentNames(ICSSData cssData, IDocument document, int offset,
		int replacementOffset)
	{
		// Within this class, this is only reached after computeCompletionProposals has found a
		// project with a style index.
		IProject curProj = CMFactory.getManager().getProjectForDocument((IFlexDocument) document);

		MutablePrefixMap prefixMap = new MutablePrefixMap();
		for (ICSSNamespaceData namespace : cssData.getNamespaces())
		{
			prefixMap.add(namespace.getPrefix(), namespace.getNamespace());
		}

		PrefixManager prefixMgr = new PrefixManager(prefixMap);
		// Computed once per call and shared by every proposal whose namespace prefix must be
		// declared.
		NamespaceInsertInfo nsInsertInfo = computeOffsetForNewNamespaces(document, cssData, replacementOffset);
		IMXMLCoreLanguage coreLanguage = curProj.getSpecification().getMXMLVersion().getCoreLanguage();

		String projectName = curProj.getSpecification().getProjectName();
		org.eclipse.core.resources.IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
			projectName);
		// In Flex 3 mode the prefix is forced to "" so names are proposed unqualified, and no
		// namespace insertion is ever recorded.
		boolean isFlex3OrFlex3Compatible = StyleSelector.isFlex3orFlex3Compatible(eclipseProject);

		ITagInformationIndex tagIndex = (ITagInformationIndex) curProj.getIndex("tagInfo"); //$NON-NLS-1$
		IClassNameIndex classIndex = (IClassNameIndex) curProj.getIndex("className"); //$NON-NLS-1$

		IClassDefinition[] componentClasses = classIndex.getAllClasses();
		List<CSSCompletionProposal> tagNames = new ArrayList<CSSCompletionProposal>(componentClasses.length);
		for (int i = 0; i < componentClasses.length; i++)
		{
			IClassDefinition tagClass = componentClasses[i];

			// make sure the class implements IStyleClient
			if (tagClass.isInstanceOf("mx.styles.IStyleClient", curProj.getCompilerProject()))
			{
				// A class may map to several tags; the loop below keeps only the first whose
				// namespace the project's core language accepts, and a class with none produces no
				// proposal.
				XMLName[] tagsForClass = tagIndex.getTagsForClass(tagClass);

				// make sure the namespace of the tag is compatible with the
				// current project
				XMLName compatibleTag = null;
				for (XMLName tagName : tagsForClass)
				{
					if (coreLanguage.isCompatible(tagName.getXMLNamespace()))
					{
						compatibleTag = tagName;
						break;
					}
				}

				if (compatibleTag != null)
				{
					String prefix;
					if (isFlex3OrFlex3Compatible)
					{
						prefix = ""; //$NON-NLS-1$
					}
					else
					{
						// A null result means the document declares no prefix for this namespace,
						// so a fresh unused prefix is generated and the proposal records that it
						// must be declared.
						prefix = prefixMgr.getExistingPrefix(compatibleTag.getXMLNamespace());
					}
					boolean prefixMissing = prefix == null;
					if (prefixMissing)
					{
						prefix = prefixMgr.createUnusedPrefix(compatibleTag.getXMLNamespace(), null);
					}

					String shortTagName = compatibleTag.getName();
					String qualifiedName;
					// For prefix "s" and tag "Button" this gives "s|Button"; an empty prefix gives
					// plain "Button".
					if (prefix.length() > 0)
					{
						qualifiedName = prefix + "|" + shortTagName; //$NON-NLS-1$
					}
					else
					{
						qualifiedName = shortTagName;
					}

					CSSCompletionProposal proposal = createProposal(qualifiedName, offset, replacementOffset,
						"C_StyleRule_md.png", CSSHintType.COMPONENT); //$NON-NLS-1$
					if (prefixMissing)
					{
						// Records where and with what indentation the new @namespace declaration
						// for the generated prefix goes.
						proposal.setMissingNamespace(nsInsertInfo.offset, nsInsertInfo.leadingWhitespace, prefix,
							compatibleTag.getXMLNamespace());
					}
					proposal.setDefinition(curProj, tagClass);

					tagNames.add(proposal);
				}
			}
		}
		return (CSSCompletionProposal[]) tagNames.toArray(new CSSCompletionProposal[0]);
	}

	private NamespaceInsertInfo computeOffsetForNewNamespaces(IDocument document, ICSSData cssData, int replacementOffset)
	{
		NamespaceInsertInfo nsInsertInfo = new NamespaceInsertInfo();

		// first, try adding the new namespace to the end of the last namespace declaration
		ICSSNamespaceData[] namespaces = cssData.getNamespaces();
		if (namespaces.length > 0)
		{
			// Keeps the greatest end offset among the namespace declarations, so declaration order
			// in the model does not matter.
			int last = -1;
			for (int i = 0; i < namespaces.length; i++)
			{
				int end = namespaces[i].getEnd();
				if (end > last)
				{
					last = end;
				}
			}
			try
			{
				if (last != -1 && document.getChar(last) == ';')
				{
					int line = document.getLineOfOffset(last);
					IRegion lineInfo = document.getLineInformation(line + 1);
					nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
					nsInsertInfo.offset = lineInfo.getOffset();
					return nsInsertInfo;
				}
			}
			catch (BadLocationException e)
			{
			}
		}
		// MAX_VALUE is the sentinel for "no media rule or rule set found".
		int first = Integer.MAX_VALUE;

		// second, try finding a media query, if one exists, and prepending before that
		ICSSMediaData[] mediaRules = cssData.getMediaRules();
		if (mediaRules.length > 0)
		{
			for (int i = 0; i < mediaRules.length; i++)
			{
				int start = mediaRules[i].getStart();
				if (start < first)
				{
					first = start;
				}
			}
		}

		// also consider css rule sets, so the namespace goes before whichever comes first
		ICSSRuleSetData[] ruleSets = cssData.getRuleSets();
		if (ruleSets.length > 0)
		{
			for (int i = 0; i < ruleSets.length; i++)
			{
				int start = ruleSets[i].getStart();
				if (start < first)
				{
					first = start;
				}
			}
		}

		if (first != Integer.MAX_VALUE)
		{
			try
			{
				// The new declaration goes at the start of the first rule's line, so it precedes
				// every media rule and rule set.
				int line = document.getLineOfOffset(first);
				IRegion lineInfo = document.getLineInformation(line);
				nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
				nsInsertInfo.offset = lineInfo.getOffset();
				return nsInsertInfo;
			}
			catch (BadLocationException e)
			{
			}
		}

		// if all else fails, prepend before the current replacement offset
		try
		{
			// Last resort: the start of the line the completion is on.
			int line = document.getLineOfOffset(replacementOffset);
			IRegion lineInfo = document.getLineInformation(line);
			nsInsertInfo.leadingWhitespace = getLeadingWhitespace(document, line);
			nsInsertInfo.offset = lineInfo.getOffset();
		}
		catch (BadLocationException e)
		{
			GlobalLog.log(null, e);
		}
		return nsInsertInfo;
	}

	/**
	 * Returns only the leading spaces and tabs of the given line; for "\t  s|Button {" it returns
	 * "\t  ". A bad line number is logged and yields "".
	 */
	protected String getLeadingWhitespace(IDocument document, int line)
	{
		try
		{
			IRegion lineInfo = document.getLineInformation(line);
			String s = document.get(lineInfo.getOffset(), lineInfo.getLength());
			return s.replaceAll("^([ \t]*).*$", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (BadLocationException e)
		{
			GlobalLog.log(null, e);
		}
		return "";
	}

	protected CSSCompletionProposal createProposal(String displayString, int offset, int replaceOffset,
		String iconID, CSSHintType cssType)
	{
		// The display string is also the inserted text. offset - replaceOffset is the length of
		// what has been typed since the replacement start; with replaceOffset 10 and offset 13
		// ("col"), that is 3.
		return new CSSCompletionProposal(offset, displayString, replaceOffset, offset - replaceOffset,
			displayString.length(), FlexImageDatabase.get(iconID), displayString, null, null, cssType);
	}

	/**
	 * The typed prefix is the document text from replacementOffset up to offset; if that range is
	 * outside the document, null is returned instead of a set.
	 */
	protected ProposalSet<IFlexCompletionProposal> filterProposals(IDocument document,
		IFlexCompletionProposal[] proposals, int offset, int replacementOffset, IFlexNameMatcher matcher)
	{
		try
		{
			String alreadyTyped = document.get(replacementOffset, offset - replacementOffset);
			return filterProposals(proposals, matcher, alreadyTyped);
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	protected ProposalSet<IFlexCompletionProposal> filterProposals(IFlexCompletionProposal[] proposals,
		IFlexNameMatcher matcher, String alreadyTyped)
	{
		// The set matches each added proposal against the typed text with the given matcher and
		// orders proposals with CSSCompletionComparator.
		ProposalSet<IFlexCompletionProposal> set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped,
			new CSSCompletionComparator(), matcher);

		if (fState != null)
		{
			// When the state holds an active cycle, that cycle's filter further restricts which
			// proposals the set keeps.
			ProposalCycle cycle = fState.getCycle(new PropertyValidator());
			if (cycle != null)
			{
				set.setProposalFilter(cycle.getFilter());
			}
		}

		for (IFlexCompletionProposal proposal : proposals)
		{
			set.add(proposal);
		}

		return set;
	}

	/**
	 * Wraps each string in a proposal with the same offsets, icon and hint type.
	 */
	protected CSSCompletionProposal[] buildProposals(IDocument document, String[] displayStrings, int offset,
		int replacementOffset, String icon, IFlexNameMatcher matcher, CSSHintType cssType)
	{
		CSSCompletionProposal[] proposals = new CSSCompletionProposal[displayStrings.length];
		for (int i = 0; i < displayStrings.length; i++)
		{
			proposals[i] = createProposal(displayStrings[i], offset, replacementOffset, icon, cssType);
		}
		return proposals;
	}

	// ContentAssist logic for computing proposals.
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// Default values in case no case options below overwrites them. We
		// shouldn't get to the end of this function with these values.
		String[] completions = new String[0];
		// A case below either fills candidates directly or leaves them null and fills completions,
		// which are turned into proposals after the lock is released.
		CSSCompletionProposal[] candidates = null;
		// Defaults to the caret, so nothing already typed is replaced unless a case moves this
		// back to a token start.
		int replaceOffset = offset;
		String iconID = ""; //$NON-NLS-1$
		IFlexNameMatcher matcher = fCSSMatcher;
		ProposalSet<IFlexCompletionProposal> proposalSet = null;
		CSSHintType cssType = null;
		// Set when a case handles a specific context, so code-template proposals are not mixed in.
		boolean disableTemplateHints = false;
		// Set when a property has no enumerated values but is of type Class, so that a
		// ClassReference snippet is offered instead.
		boolean injectClassReference = false;

		// Use the IDocument object to perform the lookup (not the FLash
		// compiler object).
		IDocument document = viewer.getDocument();
		// This is not good, should store the character at a given offset in the
		// proposal state object.
		if (fState != null && fState.isTriggerChar() && fState.isWindowOpen()
			&& !fState.triggerCharMatches(this.getCompletionProposalAutoActivationCharacters()))
		{
			// If the trigger char wasn't an autoactivation character, don't show the window.
			return new ICompletionProposal[0];
		}

		// All reads of the CSS model and the project indices happen under this lock; building,
		// filtering and template work happen after it.
		synchronized (CMFactory.getLockObject())
		{
			ICSSData cssData = null;
			if (document instanceof ICSSDataProvider)
			{
				cssData = ((ICSSDataProvider) document).getCSSData(offset);
			}
			if (cssData == null)
			{
				Assert.isTrue(false, "Unable to get CSSData in CSSCompletionProcessor");
				return new ICompletionProposal[0];
			}
			CSSOffsetInformation offsetInfo = new CSSOffsetInformation(offset, cssData);
			IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument) viewer.getDocument());
			IStyleAttributeIndex styleIndex = null;
			// A missing project or style index ends with no proposals, so the code below can use
			// both without further checks.
			if (project != null)
			{
				styleIndex = (IStyleAttributeIndex) project.getIndex("styleProperties"); //$NON-NLS-1$
			}
			if (styleIndex == null)
			{
				return new ICompletionProposal[0];
			}
			String projectName = project.getSpecification().getProjectName();
			org.eclipse.core.resources.IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(
				projectName);
			// Flex 3 mode turns off at-rule handling, media-query handling and the embedAsCff
			// addition below.
			boolean isFlex3OrFlex3Compatible = StyleSelector.isFlex3orFlex3Compatible(eclipseProject);

			// initial content assist location
			// Based on the location in the document fill out our completion
			// proposals.
			ICSSRuleSetData ruleSet = offsetInfo.getRuleSet();
			ICSSMediaData mediaRule = offsetInfo.getMediaRule();
			boolean disableComponentProposals = false;
			// Stays '\0' when the caret is at offset 0, because getChar(-1) throws.
			char previousChar = '\0';
			try
			{
				previousChar = viewer.getDocument().getChar(offset - 1);
			}
			catch (BadLocationException e)
			{
			}
			if (!isFlex3OrFlex3Compatible && ruleSet == null && mediaRule == null)
			{
				// if we're not inside a rule set, handle AT statements like
				// @media queries, etc.
				// first, look to see if we were at the end of an ATRule
				ICSSToken unknownToken = cssData.findClosestUnknownAtToken(offset);
				if (previousChar == '@' || unknownToken != null)
				{
					// give hinting on ATRules
					replaceOffset = offset - 1;
					if (unknownToken != null)
					{
						replaceOffset = unknownToken.getStart();
					}
					candidates = new CSSCompletionProposal[] { createProposal("@media", offset, replaceOffset, //$NON-NLS-1$
						"C_StyleRule_md.png", CSSHintType.COMPONENT) }; //$NON-NLS-1$
					candidates[0].setIsAutoInserting(false);
					disableTemplateHints = true;
					disableComponentProposals = true;
				}
			}
			// Inside a rule set, the generic component fallback at the end is always disabled; the
			// selector branch further down supplies component names itself.
			if (ruleSet != null)
			{
				disableComponentProposals = true;
				ICSSDeclarationData declaration = offsetInfo.getDeclaration();
				if (declaration != null)
				{
					// if there's a declaration ons the ruleset, we can decide
					// whether we need property values
					ICSSToken closestTok = offsetInfo.getClosestToken();
					if (closestTok == null)
					{
						closestTok = declaration.getNameToken();
					}

					switch (closestTok.getTokenKind())
					{
					// Only the first value token gets value proposals. A caret in a later value
					// leaves completions empty, so no proposals are produced, but templates stay
					// disabled.
					case VALUE:
						// if it's the first value token, we can give ourselves
						// property values
						if (closestTok == declaration.getFirstValueToken())
						{
							// content assist on property value
							replaceOffset = closestTok.getStart();
							completions = getPropertyValues(declaration, styleIndex);
							if (completions.length == 0)
							{
								// With no enumerated values, a property whose style type is Class
								// gets the ClassReference snippet instead.
								injectClassReference = isClassType(declaration, styleIndex);
							}
							iconID = "cssValue"; //$NON-NLS-1$
							cssType = CSSHintType.VALUE;
						}
						disableTemplateHints = true;
						break;
					case NAME:
						// content assist on property name
						candidates = getAllStyleNameProposals(styleIndex, cssData, ruleSet, (IFlexDocument) document,
							offset, closestTok.getStart());
						iconID = "cssProp"; //$NON-NLS-1$
						cssType = CSSHintType.PROPERTY;
						replaceOffset = closestTok.getStart();

						// now if we're on a font-face rule, add the embedAsCff keyword
						if (ruleSet.getSelector().compareTo("@font-face") == 0 && !isFlex3OrFlex3Compatible) //$NON-NLS-1$
						{
							CSSCompletionProposal[] newPros = new CSSCompletionProposal[candidates.length + 1];
							System.arraycopy(candidates, 0, newPros, 0, candidates.length);
							newPros[candidates.length] = createProposal(
								CSSNameConverter.createCSSName("embedAsCff"), offset, replaceOffset, iconID, CSSHintType.PROPERTY); //$NON-NLS-1$
							candidates = newPros;
						}
						disableTemplateHints = true;
						break;
					// After a colon, replaceOffset stays at the caret, so the chosen value is
					// inserted after the colon rather than replacing it.
					case COLON:
						// content assist on property value
						completions = getPropertyValues(declaration, styleIndex);
						if (completions.length == 0)
						{
							injectClassReference = isClassType(declaration, styleIndex);
						}
						iconID = "cssValue"; //$NON-NLS-1$
						cssType = CSSHintType.VALUE;
						disableTemplateHints = true;
						break;
					default:
						break;
					}
				}
				else
				{
					// if there's no declaration, see if even have a ruleset
					// brace
					ICSSToken lbraceToken = ruleSet.getLBraceToken();
					// With the caret after '{' and no declaration, all property names are offered
					// and inserted at the caret.
					if (lbraceToken != null && lbraceToken.getEnd() <= offset)
					{
						if (lbraceToken.getEnd() <= offset)
						{
							// content assist list after the '{' and with no
							// declarations, return
							// a list of all styles
							candidates = getAllStyleNameProposals(styleIndex, cssData, ruleSet, (IFlexDocument) document,
								offset, replaceOffset);
							iconID = "cssProp"; //$NON-NLS-1$
							cssType = CSSHintType.PROPERTY;

							if (ruleSet.getSelector().compareTo("@font-face") == 0 && !isFlex3OrFlex3Compatible) //$NON-NLS-1$
							{
								CSSCompletionProposal[] newPros = new CSSCompletionProposal[candidates.length + 1];
								System.arraycopy(candidates, 0, newPros, 0, candidates.length);
								newPros[candidates.length] = createProposal(
									CSSNameConverter.createCSSName("embedAsCff"), offset, replaceOffset, iconID, CSSHintType.PROPERTY); //$NON-NLS-1$
								candidates = newPros;
							}
						}
					}
					else
					{
						// at this point, we're on a set of style names
						replaceOffset = offsetInfo.getRuleSet().getStart();
						iconID = "C_StyleRule_md.png"; //$NON-NLS-1$
						cssType = CSSHintType.COMPONENT;
						matcher = fCSSComponentMatcher;
						candidates = getComponentNames(cssData, document, offset, replaceOffset);
					}

				}
			}
			else if (!isFlex3OrFlex3Compatible && mediaRule != null)
			{
				ICSSToken closestTok = offsetInfo.getClosestToken();
				if (closestTok != null)
				{
					boolean openRound = false;
					boolean inFeatureValue = false;
					// only colons and media feature values go on to the feature value proposals below
					boolean proposeFeatureValues = false;
					switch (closestTok.getTokenKind())
					{
					// A colon after a feature name leads to feature-value proposals, handled after
					// the switch.
					case COLON:
						proposeFeatureValues = true;
						break;
					case AT_RULE:
						if (closestTok.getText().equals("@media")) //$NON-NLS-1$
						{
							// Media types are offered only after "@media " followed by a space;
							// with the caret directly after "@media", nothing is proposed.
							if (previousChar == ' ')
							{
								candidates = createProposalsForMediaStatement(offset, replaceOffset,
									ICSSCoreConstants.mediaTypes, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
							}
						}
						disableTemplateHints = true;
						disableComponentProposals = true;
						break;
					case OPEN_ROUND_BRACE:
						// Replacement starts just after '(' and the case falls through to
						// MEDIA_FEATURE_NAME, where openRound keeps this offset.
						replaceOffset = closestTok.getEnd();
						openRound = true;
						// here we want to fall into the MEDIA_FEATURE_NAME case if we're
						// at the OPEN_ROUND_BRACE token.
					case MEDIA_FEATURE_NAME:
						// show the media feature names.
						if (!openRound)
						{
							replaceOffset = closestTok.getStart();
						}
						candidates = createProposalsForMediaStatement(offset, replaceOffset,
							ICSSCoreConstants.mediaFeatureNames, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
						disableTemplateHints = true;
						disableComponentProposals = true;
						break;
					case MEDIA_TYPE:
						// Typing a media type (no space before the caret) replaces the partial
						// type from its start.
						if (previousChar != ' ')
						{
							replaceOffset = closestTok.getStart();
							candidates = createProposalsForMediaStatement(offset, replaceOffset,
								ICSSCoreConstants.mediaTypes, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
						}
						disableTemplateHints = true;
						disableComponentProposals = true;
						break;
					case MEDIA_FEATURE_VALUE:
					{
						// if at a media feature value, fast forward to the colon token
						// this ensures the next segment of code will pick up above it.
						CSSOffsetInformation previousInfo = new CSSOffsetInformation(closestTok.getStart(), cssData);
						// Looks at the token just before the value; if it is the colon, the code
						// treats this like the COLON case but keeps the replacement at the value
						// start, so the partial value is replaced.
						ICSSToken previousToken = previousInfo.getClosestToken();
						if (previousToken.getTokenKind() == ICSSToken.CSSTokenKind.COLON)
						{
							replaceOffset = closestTok.getStart();
							closestTok = previousToken;
							inFeatureValue = true;
						}
						proposeFeatureValues = true;
						break;
					}
					// After "and"-style keywords such as not, only or or, followed by a space,
					// media types are offered again.
					case OR:
					case NOT:
					case ONLY:
						if (previousChar == ' ')
						{
							candidates = createProposalsForMediaStatement(offset, replaceOffset,
								ICSSCoreConstants.mediaTypes, "cssProp", CSSHintType.PROPERTY); //$NON-NLS-1$
						}
						disableTemplateHints = true;
						disableComponentProposals = true;
						break;
					default:
						break;
					}
					if (proposeFeatureValues)
					{
						if (!inFeatureValue)
						{
							// Directly after the colon, the value is inserted right after it.
							replaceOffset = closestTok.getEnd();
						}
						CSSOffsetInformation previousInfo = new CSSOffsetInformation(closestTok.getStart(), cssData);
						// The token before the colon must be a feature name; only application-dpi
						// and os-platform have value lists, so other features get no candidates.
						ICSSToken previousToken = previousInfo.getClosestToken();
						if (previousToken.getTokenKind() == ICSSToken.CSSTokenKind.MEDIA_FEATURE_NAME)
						{
							String[] source = null;
							if (previousToken.getText().equals("application-dpi")) //$NON-NLS-1$
							{
								source = ICSSCoreConstants.featuresDpis;
							}
							else if (previousToken.getText().equals("os-platform")) //$NON-NLS-1$
							{
								source = ICSSCoreConstants.featurePlatforms;
							}
							if (source != null)
							{
								candidates = createProposalsForMediaStatement(offset, replaceOffset, source, "cssValue", //$NON-NLS-1$
									CSSHintType.VALUE);
							}
						}
						disableTemplateHints = true;
						disableComponentProposals = true;
					}
				}
			}
			// Reached outside rule sets when no at-rule or media case handled the caret, including
			// media tokens that hit the default branch, and always in Flex 3 mode outside rule
			// sets.
			if (!disableComponentProposals)
			{
				// fallback case
				// component ContentAssist flow
				iconID = "C_StyleRule_md.png"; //$NON-NLS-1$
				cssType = CSSHintType.COMPONENT;
				matcher = fCSSComponentMatcher;
				candidates = getComponentNames(cssData, document, offset, replaceOffset);
			}
		}

		// Generate completion information from our list of strings that are generated above.
		if (candidates == null)
		{
			// The inserted text is ClassReference("") and the cursor position is its length minus
			// 2; 18 - 2 = 16 puts the caret between the two quotes.
			if (completions.length == 0 && injectClassReference)
			{
				String replace = "ClassReference(\"\")"; //$NON-NLS-1$
				CSSCompletionProposal proposal = new CSSCompletionProposal(offset, replace, replaceOffset, offset
					- replaceOffset, replace.length() - 2, FlexImageDatabase.get(iconID),
					"ClassReference", null, null, cssType); //$NON-NLS-1$
				proposal.setIsAutoInserting(false);
				candidates = new CSSCompletionProposal[] { proposal };
			}
			else
			{
				// Also runs with an empty completions array, which gives an empty proposal set
				// rather than null.
				candidates = buildProposals(document, completions, offset, replaceOffset, iconID, matcher, cssType);
			}
		}

		if (candidates != null)
		{
			// Filtering needs replaceOffset to be no greater than offset; otherwise the
			// typed-prefix read fails and proposalSet becomes null.
			proposalSet = filterProposals(document, candidates, offset, replaceOffset, matcher);
		}

		if (!disableTemplateHints)
		{
			CSSCodeTemplateCompletionProcessor templateProcessor = new CSSCodeTemplateCompletionProcessor();
			IFlexCompletionProposal[] templateProposals = templateProcessor.computeCompletionProposals(viewer, offset);

			// Returns the templates alone only if no candidates were built.
			if (candidates == null)
			{
				return templateProposals;
			}

			for (int i = 0; i < templateProposals.length; i++)
			{
				proposalSet.add(templateProposals[i]);
			}
		}
		else if (fState != null)
		{
			// This will prevent this proposal list from being cycled.
			fState.disallowCycling();
		}

		if (proposalSet != null)
		{
			return proposalSet.toArray();
		}
		else
		{
			// Null results only when filtering could not read the typed prefix.
			return null;
		}
	}

	/**
	 * Wraps a fixed keyword list in proposals that all share the same offsets and icon and are
	 * flagged as not auto-inserting.
	 */
	private CSSCompletionProposal[] createProposalsForMediaStatement(int offset, int replaceOffset, String[] source,
		String iconID, CSSHintType hintType)
	{
		int mediaTypeCount = source.length;
		CSSCompletionProposal[] mediaTypeProposals = new CSSCompletionProposal[mediaTypeCount];
		for (int i = 0; i < mediaTypeCount; i++)
		{
			mediaTypeProposals[i] = createProposal(source[i], offset, replaceOffset, iconID, hintType);
			mediaTypeProposals[i].setIsAutoInserting(false);
		}
		return mediaTypeProposals;
	}

	/**
	 * True only if the style's metadata exists and its display type is exactly "Class"; an empty
	 * property name gives false without an index lookup.
	 */
	private boolean isClassType(ICSSDeclarationData declaration, IStyleAttributeIndex styleIndex)
	{
		String propName = declaration.getName();
		if (propName.length() > 0)
		{
			IStyleDefinition styleMetaTag = styleIndex.getStyleMetaTag(propName);
			if (styleMetaTag != null)
			{
				if (styleMetaTag.getTypeAsDisplayString().equals("Class"))
				{
					return true;
				}
			}
		}
		return false;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;
	}

	/**
	 * Returns the CSS editor's "autoChars" preference, with the editor core's "autoChars" appended
	 * when its "customTriggers" flag is set. The same characters are used for the trigger check at
	 * the start of computeCompletionProposals.
	 */
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		String defaultChars = CSSEditorCore.getDefault().getPreferenceStore().getString(
			"autoChars"); //$NON-NLS-1$
		if (EditorCore.getDefault().getPreferenceStore().getBoolean("customTriggers")) //$NON-NLS-1$
		{
			defaultChars += EditorCore.getDefault().getPreferenceStore().getString(
				"autoChars"); //$NON-NLS-1$
		}
		return defaultChars.toCharArray();
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}

	// This method is to prevent requerying the content assist processor based on special trigger
	// characters. Return an empty char array to prevent requerying.
	public char[] getImplicitCompletionProposalRequeryChars()
	{
		return new char[0];
	}

	public FlexProposalState getProposalState()
	{
		return fState;
	}

	public void setProposalState(FlexProposalState state)
	{
		fState = state;
	}

	/**
	 * Unlike getCompletionProposalAutoActivationCharacters, this uses only the CSS preference and
	 * ignores custom triggers.
	 */
	public char[] getDefaultAutoActivationChars()
	{
		String defaultChars = CSSEditorCore.getDefault().getPreferenceStore().getString(
			"autoChars"); //$NON-NLS-1$
		return defaultChars.toCharArray();
	}

	public IProposalCycleProvider getCycleProvider()
	{
		return CSSProposalCycleManager.getManager();
	}

	/**
	 * Makes tag lookups resolve prefixes through the given CSS prefix map, falling back to the
	 * inherited root map when the map is null.
	 */
	private final class CSSNamespaceProvider extends DefaultMXMLProvider
	{
		private PrefixMap fMap;

		public CSSNamespaceProvider(MXMLVersion version, PrefixMap map)
		{
			super(version);
			fMap = map;
		}

		@Override
		public PrefixMap getRootTagNamespaceMap()
		{
			if (fMap != null)
			{
				return fMap;
			}
			return super.getRootTagNamespaceMap();
		}
	}

	private static class NamespaceInsertInfo
	{
		int offset = 0;
		String leadingWhitespace = ""; //$NON-NLS-1$
	}

	private static class CSSCompletionComparator implements Comparator<IFlexCompletionProposal>
	{
		/**
		 * Turns "s|Button" into "Button-s" and "mx|Button" into "Button-mx", so same-named
		 * components from different namespaces sort next to each other, ordered by prefix.
		 */
		protected String getSortableString(CSSCompletionProposal p)
		{
			String displayString = p.getDisplayString();

			// sort namespaced names by their local name, followed by the prefix
			int prefixDelimiter = displayString.indexOf('|');
			if (prefixDelimiter != -1)
			{
				String prefix = displayString.substring(0, prefixDelimiter);
				displayString = displayString.substring(prefixDelimiter + 1);
				return displayString + "-" + prefix;
			}
			return displayString;
		}

		@Override
		public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2)
		{
			// Two CSS proposals compare by their sortable strings. A CSS proposal always sorts
			// before a template. Two templates compare case-insensitively, and equal names give 1.
			// Any other pair compares by display string.
			if (o1 instanceof CSSCompletionProposal && o2 instanceof CSSCompletionProposal)
			{
				return getSortableString((CSSCompletionProposal) o1).compareTo(
					getSortableString((CSSCompletionProposal) o2));
			}
			// At this point the objects are either both CSSCodeTemplateCompletionProposals
			// Or one is CSSCodeTemplateCompletionProposal and the other is CSSCompletionProposal.
			int compareTo = o1.getDisplayString().compareTo(o2.getDisplayString());
			if (o1 instanceof CSSCodeTemplateCompletionProposal && o2 instanceof CSSCodeTemplateCompletionProposal)
			{
				compareTo = o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
				if (compareTo == 0)
				{
					return 1;
				}
			}
			if (o1 instanceof CSSCodeTemplateCompletionProposal && o2 instanceof CSSCompletionProposal)
			{
				return 1;
			}
			else if (o2 instanceof CSSCodeTemplateCompletionProposal && o1 instanceof CSSCompletionProposal)
			{
				return -1;
			}
			return compareTo;
		}
	}

	/**
	 * Accepts every cycle, so filterProposals applies whatever cycle the proposal state currently
	 * holds.
	 */
	public class PropertyValidator implements IProposalCycleValidator
	{
		public boolean isValidCycle(ProposalCycle cycle)
		{
			return true;
		}
	}
}
