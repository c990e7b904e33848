/*
 * Represents one content-assist entry in an MXML editor. It carries display and replacement text,
 * a classification and a hint type, and takes its icon from that hint type. setDefinition derives
 * further presentation data from a compiler definition: a sort key, a container label, type text
 * and a recommended/discouraged state. Sorting uses getSortableString, rendering uses
 * getStyledDisplayString, and filtering goes through matches and validate, either of which can
 * turn the entry into a potential match that sorts late and carries a marker. Applying the entry
 * runs inside a document rewrite session and may also insert an xmlns declaration, shifting the
 * stored offsets by the inserted length.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flash.compiler.common.MutablePrefixMap;
import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IMetadataDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IFlexIDEProjectSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.asdoc.ASDocCommentBuilder;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.as.core.contentassist.RecommendedTagProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistDelegate;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.PrefixCompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ObjectLabelProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.MXMLCompositeFlexNameMatcher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * An {@link ICompletionProposal} for MXML.
 * 
 */
@SuppressWarnings("restriction")
public class MXMLCompletionProposal extends FlexCompletionProposal 
	implements ICompletionProposalExtension5, ICompletionProposalExtension6
{
	/**
	 * Of these values, only STATE is acted on in this class: the constructor gives it the
	 * container label "State".
	 */
	public enum HintClassification
	{
		MAPPED_TAG,
		LANGUAGE_TAG,
		UNMAPPED_TAG,
		PROPERTY,
		SPECIAL,
		ILLEGAL,
		STATE,
		TEMPLATES,
	}
	
	/**
	 * Each constant pairs a name with an icon that is looked up once, when the enum is
	 * initialised; the constructor copies that icon into fImage.
	 */
	public enum HintType 
	{
		TAG("tag", FlexImageDatabase.get("mxmlTag")),
		EVENT("event", FlexImageDatabase.get("event")),
		STYLE("style", FlexImageDatabase.get("cssProp")),
		EFFECT("effect", FlexImageDatabase.get("effect")),
		STATE("state", FlexImageDatabase.get("state")),
		PROPERTY("otherAttribute", FlexImageDatabase.get("fieldPublic")),
		PROPERTY_VALUE("attributeValue", FlexImageDatabase.get("value")),
		EVENT_HANDLER("eventHandler", FlexImageDatabase.get("event")),
		TEMPLATES("templates", FlexImageDatabase.get("template"));

		public static HintType valueOf(ITagAdapter tagAttribute)
		{
			// The checks run in the order event, style, effect, tag information, so the first
			// interface that matches wins; anything else, including null, falls through to
			// PROPERTY.
			if (tagAttribute instanceof ITagEventAttribute)
				return EVENT;
			else if (tagAttribute instanceof ITagStyleAttribute)
				return STYLE;
			else if (tagAttribute instanceof ITagEffectAttribute)
				return EFFECT;
			else if (tagAttribute instanceof ITagInformation)
				return TAG;

			return PROPERTY;
		}

		private String fName;
		private Image fIcon;

		HintType(String name, Image icon)
		{
			fName = name;
			fIcon = icon;
        }

		public String getName()
		{
			return fName;
		}

		public Image getIcon()
		{
			return fIcon;
		}
	}

	/**
	 * Set only by setShouldAddXMLNS and narrowed by mergeXMLNSInfo; when true, apply inserts a
	 * namespace declaration after the replacement.
	 */
	protected boolean fAddXMLNS = false;

	/**
	 * Prefix written into the xmlns declaration; the hover lookup also binds it to each candidate
	 * namespace.
	 */
	private String fPrefix = null;

	private HintClassification fClassification;

	private HintType fType;

	/**
	 * Text appended right after the display string, such as a variable's type signature or " : "
	 * plus a style's display type.
	 */
	private String fTypeInfo = null;

	/**
	 * Starts true and is cleared only by setDefinition, for class definitions that the
	 * recommended-tag check rejects; it is set back to true when no alternative tag can be named.
	 */
	private boolean fRecommended = true;

	/**
	 * When null, getQualifiedName falls back to the display string.
	 */
	private String fQualifiedName;

	/**
	 * Optional sort key that overrides the display string; setDefinition builds it as
	 * "<alternative>a<display>".
	 */
	private String fSortString;

	/**
	 * Candidate namespace URIs for the declaration: one is used directly, and several make the
	 * user choose.
	 */
	private String[] fXMLNamespaces = null;

	/**
	 * Shown after " - " in the label: a package, the "State" label, an enclosing type, or a
	 * use-instead or not-optimized note.
	 */
	private String fContainer;

	private MXMLVersion fMXMLVersion;

	private boolean fFirst = false;

	/**
	 * Set by validate, matches or internalMatches and never reset in this class; once true, the
	 * entry sorts late and renders with the potential-match marker.
	 */
	private boolean fPotentialMatch = false;

	private List<String> fOtherMatches = null;

	private boolean fDiscouraged = false;

	/**
	 * Alternative tag name that matches also tests when the normal match fails.
	 */
	private String fReplacedTag = null;

	public MXMLCompletionProposal(
		MXMLVersion version,
		String displayString,
		String replacementString,
		HintClassification classification,
		HintType type)
	{
		super();
		
		fDisplayString = displayString;
		fReplacementString = replacementString;
		fClassification = classification;
		fType = type;
		// The image comes from the hint type so that setDefinition can later swap it for the
		// deprecated variant.
		fImage = type.fIcon;
		// Proposals from this class never insert themselves automatically when they are the only
		// match.
		fIsAutoInsertable = false;
		fMXMLVersion = version;

		// setDefinition or setNamespace may later overwrite this label.
		if (classification == HintClassification.STATE)
			fContainer = "State";
	}

	public boolean isPotentialMatch()
	{
		return fPotentialMatch;
	}

	public void setShouldAppearFirst(boolean first)
	{
		fFirst = first;
	}
	
	public boolean shouldAppearFirst()
	{
		return fFirst;
	}

	public String getName()
	{
		return fReplacementString;
	}
	
	public HintClassification getClassification()
	{
		return fClassification;
	}
	
	public HintType getHintType()
	{
		return fType;
	}
	
	public String getSortableString()
	{
		// Worked example: a sort string of "s:Buttonamx:Button" splits at the first colon into
		// "Buttonamx:Button-s", which sorts right after "Button-s" because '-' precedes 'a', so a
		// discouraged tag lands just below its recommended replacement.
		String tempString = fSortString == null ? fDisplayString : fSortString;		
		
		StringBuilder sortString = new StringBuilder();

		// this handles the case where we have something like
		// <mx:ButtonBar id:ButtonBar />
		// by sorting ButtonBar - mx
		// so it will appear just under 
		// <mx:Button id:Button />
		// instead of at the top of the list
         
		int i = tempString.indexOf(':');
		if (i != -1)
		{
			String prefix = tempString.substring(0, i);
			sortString.append(tempString.substring(i+1));
			sortString.append("-");
			sortString.append(prefix);
		}
		else
		{
			sortString.append(tempString);
		}
				
		if (fPotentialMatch)
		{
			// The "zzzzz" prefix pushes potential matches below ordinary entries when keys are
			// compared as plain strings.
			sortString.insert(0, "zzzzz");
		}

		return sortString.toString();
	}

	public String getTagName()
	{
		// Strips everything up to the first colon, so "mx:Button" becomes "Button" and an
		// unprefixed name is returned as is.
		int index = fDisplayString.indexOf(':');
		if (index != -1)
		{
			return fDisplayString.substring(index+1);
		}
		
		return fDisplayString;
	}

	public String getQualifiedName()
	{
		if (fQualifiedName == null)
			return fDisplayString;
		
		return fQualifiedName;
	}
	
	public void setDefinition(IMXMLDataProvider provider, IDefinition definition)
	{
		// The stored definition is what populateComment and the base class can later use for hover
		// documentation.
		fDefinition = definition;
		
		// The deprecated overlay is applied only when an icon exists.
		if (isDeprecated(definition) && fImage != null)
			fImage = ASDefinitionLabelProvider.getDeprecatedImage(fImage);

		// The project resolved from the provider's path supplies both the recommendation check and
		// the "tagInfo" index used below.
		IProject project = CMFactory.getManager().getProjectForFile(provider.getIPath());
		if (definition instanceof IClassDefinition) 
		{
			fQualifiedName = definition.getQualifiedName();

			String useInstead = null;
			RecommendedTagProcessor proc = new RecommendedTagProcessor((IClassDefinition) definition, 
																	   project,
																	   provider.getMXMLVersion());
			fRecommended = proc.isRecommended();
			fDiscouraged = proc.isDiscouraged();
			// The replacement-tag search runs only for classes that are not recommended and that
			// the processor says have an alternative.
			if (!fRecommended && proc.hasAlternative())
			{
				IClassDefinition qualifiedName = proc.getRecommendedClass();
				if (qualifiedName != null)
				{
					// The first choice is the tag the index maps to the recommended class for this
					// document, written with the first root-tag prefix bound to its namespace, or
					// bare when no prefix is bound.
					XMLName tagForClass = ((ITagInformationIndex)project.getIndex("tagInfo"))
							.getTagForClass(qualifiedName, provider);
					if (tagForClass != null)
					{
						String[] prefixesForNamespace = provider.getRootTagNamespaceMap().getPrefixesForNamespace(
								tagForClass.getXMLNamespace());
						if (prefixesForNamespace.length > 0)
						{
							useInstead = prefixesForNamespace[0] + ":" + tagForClass.getName();
							fSortString = useInstead + "a" + fDisplayString;
						}
						else
						{
							useInstead = tagForClass.getName();
							fSortString = useInstead + "a" + fDisplayString;
						}
					}
					else
					{
						// Otherwise the first known tag for the class is used, with a prefix
						// already present for its namespace, or a newly created unused one when
						// the class bridge gives an IDE project specification.
						PrefixManager manager = new PrefixManager(provider);
						XMLName[] tagsForClass = ((ITagInformationIndex)(project
								.getIndex("tagInfo"))).getTagsForClass(qualifiedName);

						if (tagsForClass.length > 0)
						{
							String existingPrefix = manager.getExistingPrefix(tagsForClass[0].getXMLNamespace());
							if (existingPrefix == null)
							{
								MXMLClassBridge classBridge = provider.getClassBridge();
								if (classBridge != null)
								{
									IProjectSpecification projectSpecification = classBridge.getIProjectSpecification();
									if (projectSpecification instanceof IFlexIDEProjectSpecification)
									{
										existingPrefix = 
											manager.createUnusedPrefix(tagsForClass[0].getXMLNamespace(),
					                        ((IFlexIDEProjectSpecification)projectSpecification).getEclipseProject());
									}
								}
							}

							if (existingPrefix != null)
							{
								useInstead = existingPrefix + ":" + qualifiedName.getBaseName();
								fSortString = useInstead + "a" + fDisplayString;
							}
							else
							{
								// With no usable prefix there is no alternative to name, so the
								// entry is treated as recommended rather than shown greyed without
								// a hint.
								fRecommended = true;
							}
						}
						else
						{
							fRecommended = true;
						}
					}						
				}
			}

			
			String packageName = definition.getPackageName();
			// The label is chosen in this order: a use-instead note, then a not-optimized note for
			// discouraged classes, then the package name or a default label when the package is
			// empty or null.
			if (!isRecommended() && useInstead != null)
			{
				fContainer = Messages.format("MXMLCompletionProcessor.useInstead", new Object[] { useInstead });
			}
			else if (isRecommended() && isDiscouraged())
			{
				fContainer = Messages.format("MXMLCompletionProcessor.notOptimized", new Object[] { proc.getDiscouragedProfile() });
			}		
			else
			{
				fContainer = (packageName == null || packageName.length() == 0) 
						? Messages.getString("MXMLCompletionProposal.defaultPackage")
						: packageName;
			}		
		}
		else if (definition instanceof IFunctionDefinition ||
		         definition instanceof IVariableDefinition || 
		         definition instanceof IMetadataDefinition)
		{
			// For metadata, the container is the decorated type's base name; for functions and
			// variables, it is the nearest enclosing type, if one exists.
			if (definition instanceof IMetadataDefinition)
			{
				IDefinition decoratedDefinition = ((IMetadataDefinition)definition).getDecoratedDefinition();
				if (decoratedDefinition instanceof ITypeDefinition)
				{
					fContainer = ((ITypeDefinition) decoratedDefinition).getBaseName();
				}
			}
			else
			{
				IDefinition type = definition.getAncestorOfType(ITypeDefinition.class);
				if (type != null)
				{
					fContainer = ((ITypeDefinition) type).getBaseName();
				}
			}
			
			// The variable branch is tested first; a style definition reaches the second branch
			// only otherwise, and it gets type text only when its display type is non-empty.
			if (definition instanceof IVariableDefinition)
			{
				fTypeInfo = ASDefinitionLabelProvider.getTypeSignature((IVariableDefinition) definition, true, true);
			}
			else if (definition instanceof IStyleDefinition)
			{
				String format = ((IStyleDefinition) definition).getTypeAsDisplayString();
				if (format != null && format.length() > 0)
					fTypeInfo = " : " + format;
			}
		}
	}

	public void setComment(IDefinitionComment comment)
	{
		fComment = comment;
	}

	public boolean isRecommended()
	{
		return fRecommended;
	}	
	
	public boolean isDiscouraged()
	{
		return fDiscouraged;
	}
	
	public void setNamespace(String packageName, boolean isLanguageTag)
	{
		// Replaces any container label set earlier.
		fContainer = packageName;
		if (isLanguageTag)
		{
			// For language tags, the qualified name is the part after the first colon when that
			// colon is not the first character, so "fx:Script" gives "Script" and a name without a
			// colon is kept whole.
			int colon = fDisplayString.indexOf(':');
			if (colon > 0)
			{
				fQualifiedName = fDisplayString.substring(colon + 1);
			}
			else
			{
				fQualifiedName = fDisplayString;
			}			
		}
	}

	@Override
	public boolean validate(IDocument document, int offset, DocumentEvent event)
	{
		// The base validation decides first; this method can only turn a pass into a fail or a
		// potential match.
		boolean validate = super.validate(document, offset, event);

		if (validate && getMatcher() instanceof PrefixCompositeFlexNameMatcher)
		{
			PrefixCompositeFlexNameMatcher matcher = (PrefixCompositeFlexNameMatcher) getMatcher();
			// Under the no-prefix matcher, only TAG proposals survive, and they are marked as
			// potential matches.
			if (matcher.getId() == "NoPrefixMatch")
			{
				if (fType != HintType.TAG)
					return false;
				fPotentialMatch = true;
			}
		}

		return validate;
	}
	
	@Override
	public StyledString getStyledDisplayString()
	{
		StyledString string = new StyledString();
		
		if (!fPotentialMatch)
		{
			// A null styler leaves the text plain; entries that are not recommended, or are
			// discouraged, are greyed with the qualifier style.
			StyledString.Styler displayStyler = isRecommended() && !isDiscouraged()
					? null
					: StyledString.QUALIFIER_STYLER;
	
			string.append(fDisplayString, displayStyler);
			
			if (fTypeInfo != null)
			{
				string.append(fTypeInfo, displayStyler);
			}
			if (fContainer != null)
			{
				string.append(" - "); //$NON-NLS-1$
				string.append(new StyledString(fContainer, StyledString.QUALIFIER_STYLER));
			}
		}
		else if (fPotentialMatch)
		{
			// Potential matches grey only the prefix, so "mx:Button" shows "mx:" greyed and
			// "Button" plain, followed by the marker in counter style.
			int index = fDisplayString.indexOf(':');
			if (index != -1)
			{
				string.append(fDisplayString.substring(0, index+1), StyledString.QUALIFIER_STYLER);
				string.append(fDisplayString.substring(index+1));				
			}
			else
			{
				string.append(fDisplayString, StyledString.QUALIFIER_STYLER);
			}
			
			string.append(" - ");
			string.append(new StyledString(Messages.getString("MXMLCompletionProcessor.potentialMatch"), 
							StyledString.COUNTER_STYLER));
		}
		
		return string;
	}

	@Override
	public boolean matches(IFlexNameMatcher matcher)
	{
		// A normal match still has to pass internalMatches, which may reject it or mark it as a
		// potential match.
		boolean matches = super.matches(matcher);
		if (matches)
		{
			return internalMatches(matcher);
		}
		
		// When the normal name fails, the replaced tag is tried; success there always counts as a
		// potential match, and if internalMatches rejects it the method returns false.
		if (fReplacedTag != null)
		{
			matches = matcher.matches(fReplacedTag);
			if (matches)
			{
				if (internalMatches(matcher))
				{
					fPotentialMatch = true;
				}
				else
				{
					return false;
				}
			}
		}
		
		return matches;
	}
	
	private boolean internalMatches(IFlexNameMatcher matcher)
	{
		// For the no-prefix matcher, the filter must contain a colon that is not its last
		// character: "s:But" passes and marks a potential match, while "But" and "s:" fail.
		if (matcher instanceof PrefixCompositeFlexNameMatcher)
		{
			PrefixCompositeFlexNameMatcher compositeMatcher = (PrefixCompositeFlexNameMatcher) matcher;
			if (compositeMatcher.getId() == "NoPrefixMatch")
			{
				String filterString = matcher.getFilterString();
				int lastIndexOf = filterString.lastIndexOf(':');
				if (lastIndexOf == -1 || lastIndexOf == filterString.length()-1)
				{
					return false;
				}
				
				fPotentialMatch = true;
			}
		}
		
		// Any other matcher is accepted without change.
		return true;
	}

	public void setShouldAddXMLNS(String prefix, String[] xmlNamespaces)
	{
		fAddXMLNS = true;
		fPrefix = prefix;
		fXMLNamespaces = xmlNamespaces;
	}
	
	public void mergeXMLNSInfo(MXMLCompletionProposal other)
	{
		// Insertion stays on only if both proposals want it; the prefix of this proposal is kept.
		fAddXMLNS = fAddXMLNS && other.fAddXMLNS;

		// The namespace lists are united through a HashSet, so duplicates drop out and the
		// original order is not kept; if both lists are null, fXMLNamespaces stays null.
		if (fXMLNamespaces != null || other.fXMLNamespaces != null)
		{
			HashSet<String> namespaces = new HashSet<String>();

			if (fXMLNamespaces != null)
				namespaces.addAll(Arrays.asList(fXMLNamespaces));
			if (other.fXMLNamespaces != null)
				namespaces.addAll(Arrays.asList(other.fXMLNamespaces));

			if (!namespaces.isEmpty())
			{
				fXMLNamespaces = namespaces.toArray(new String[0]);
			}
			else
			{
				fXMLNamespaces = null;
			}
		}
	}
	
	private String buildXMLNS(String prefix, String xmlNamespace)
	{
		// For example, prefix "ns" and namespace "a.b.*" give xmlns:ns="a.b.*"; a null namespace
		// returns null, and addXMLNS then inserts nothing.
		if (xmlNamespace != null)
			return "xmlns:" + prefix + "=\"" + xmlNamespace + "\"";
		
		return null;
	}
	
	@Override
	public void apply(IDocument document)
	{
		// Only documents implementing IDocumentExtension4 are edited; a session is started only if
		// none is active, and only one started here is stopped, in the finally block, even when
		// apply throws.
		if (document instanceof IDocumentExtension4)
		{
			DocumentRewriteSession session = ((IDocumentExtension4) document).getActiveRewriteSession();
			boolean sessionAlreadyStarted = true;
			if (session == null)
			{
				session = ((IDocumentExtension4) document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				sessionAlreadyStarted = false;
			}
			
			try
			{
				super.apply(document);
				
				// The declaration is added after the base replacement, and addXMLNS moves the
				// stored offsets by the inserted length.
				if (fAddXMLNS)
					addXMLNS(document);
			}
			finally
			{
				if (!sessionAlreadyStarted)
					((IDocumentExtension4) document).stopRewriteSession(session);
			}
		}
	}	
	
	private String getXMLNS()
	{
		String xmlNamespace = null;
		// A null or empty list leaves xmlNamespace null, so no declaration is built.
		if (fXMLNamespaces != null && fXMLNamespaces.length != 0)
		{
			if (fXMLNamespaces.length == 1)
			{
				xmlNamespace = fXMLNamespaces[0];
			}
			else
			{
				// ambiguous xmlns, we provide users with a list of xmlnses to pick from.
				final ListDialog dialog = new ListDialog(MXMLCorePlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
				dialog.setAddCancelButton(true);
				dialog.setTitle(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogTitle")); //$NON-NLS-1$
				dialog.setMessage(Messages.getString("MXMLCompletionProposal.MapXMLNamespaceDialogText")); //$NON-NLS-1$
				dialog.setBlockOnOpen(true);
				dialog.setInput(""); //$NON-NLS-1$
				dialog.setInitialSelections(new String[] { fXMLNamespaces[0] });
				dialog.setLabelProvider(new ObjectLabelProvider());
				dialog.setContentProvider(new ArrayContentProvider());
				dialog.setInput(fXMLNamespaces);

				if (dialog.open() == Window.OK)
				{
					Object[] result = dialog.getResult();
					// Only the first selected element is used.
					xmlNamespace = (String)result[0];
				}
			}
		}
		
		return buildXMLNS(fPrefix, xmlNamespace);
	}	
	
	/**
	 * Adds the appropriate XMLNS to the prefix for MXML documents.
	 * @param document the document to edit.
	 */
	protected int addXMLNS(IDocument document)
	{
		String xmlns = getXMLNS();
		int adjust = 0;
				
		// Insertion needs an MXMLDocument, which decides where the declaration goes and the exact
		// text to insert; a null result from it means nothing is inserted.
		if (xmlns != null && document instanceof MXMLDocument)
		{
			MXMLDocument mxmlDocument = (MXMLDocument) document;
			Pair<Integer, String> insertInfo = mxmlDocument.buildNamespaceInsert(xmlns);
			if (insertInfo != null)
			{
				try
				{
					int offset = insertInfo.getLeft();
					String toInsert = insertInfo.getRight();
					document.replace(offset, 0, toInsert);
					// The returned value is the inserted length, or 0 when nothing was inserted or
					// the replace failed.
					adjust = toInsert.length();
					addToInitialOffset(adjust);
					// Both the initial offset and the replacement offset grow by that length, so
					// they still refer to the text that was inserted before the shift.
					fReplacementOffset += adjust;
				}
				catch (BadLocationException e)
				{
				}
			}
		}
		
		return adjust;
	}
	
	public IInformationControlCreator getInformationControlCreator()
	{
		// Supplies the ASDoc hover control used to show the object that
		// getAdditionalProposalInfo(IProgressMonitor) returns.
		return ASDocControlCreator.createAssistControl(false);
	}

	public Object getAdditionalProposalInfo(IProgressMonitor monitor)
	{
		// Hover documentation is turned off entirely when the "asdocInHints" preference is false.
		if (!ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHints"))
			return null;
		
		populateComment();
		
	  	// hack for tags. 
	  	if (fComment == null)
	  	{
	  		FlexContentAssistDelegate delegate = fDelegate;
            
            // For tag proposals with no comment yet, the display string is resolved through the
            // project's tag index to the tag's class, and that class's ASDoc comment is stored for
            // later calls.
            if (fType == HintType.TAG && delegate != null)
            {
            	// Code-model lookups here run while holding the shared CMFactory lock.
            	synchronized (CMFactory.getLockObject())
            	{
            	    IProject project = CMFactory.getManager().getProjectForDocument((IFlexDocument) delegate.getDocument());
            	    if (project != null)
            	    {
            	    	IMXMLDataProvider mxmlDataProvider = (IMXMLDataProvider) delegate.getDocument();

            			MutablePrefixMap map = mxmlDataProvider.getRootTagNamespaceMap().toMutable();
            			// The prefix is bound to each candidate namespace in a mutable copy of the
            			// root-tag map.
            			if (fPrefix != null)
            			{
							for (int i = 0; i < fXMLNamespaces.length; i++)
							{
								map.add(fPrefix, fXMLNamespaces[i]);
							}
            			}

            			PrefixedXMLName name = new PrefixedXMLName(fDisplayString, mxmlDataProvider.getMXMLData());

            			ITagInformationIndex tIndex = (ITagInformationIndex) project.getIndex("tagInfo");
            			ITagInformation tagInformation = tIndex.getTagInformation(name, mxmlDataProvider);
            			if (tagInformation != null)
            			{
            				IClassDefinition classForTag = tagInformation.getClassForTag();
            				if (classForTag != null)
            				{
            					fComment = ASDocUtils.getCommentForDefinition(project.getCompilerProject(), classForTag);
            				}  
            			}
            	    }
				}
            }
	  	}
			
		synchronized (CMFactory.getLockObject())
		{
			ASDocInput asDocInput = new ASDocInput(fComment);
			// The result is null when the comment yields no displayable content, so no hover
			// appears.
			return asDocInput.hasContent() ? asDocInput : null;
		}
	}

	@Override
	public String getAdditionalProposalInfo()
	{
		if (!ASCorePlugin.getDefault().getPreferenceStore().getBoolean("asdocInHints"))
			return null;
		
		populateComment();
		// With a comment, this returns ASDoc text built under the lock; otherwise it falls back to
		// the base class.
		if (fComment != null)
		{
			synchronized (CMFactory.getLockObject())
			{
				ASDocCommentBuilder builder = new ASDocCommentBuilder(false);
				return builder.getASDocText(fComment);
			}
		}
		return super.getAdditionalProposalInfo();
	}

	@Override
	protected IFlexNameMatcher createDefaultMatcher()
	{
		// Filtering combines a camel-case matcher with a starts-with matcher inside the MXML
		// composite.
		MXMLCompositeFlexNameMatcher matcher = new MXMLCompositeFlexNameMatcher();
		matcher.addMatcher(new MXMLCamelCaseMatcher());
		matcher.addMatcher(new StartsWithMatcher());
		return matcher;
	}

	public void setReplacedTag(String tag)
	{
		// Gives matches a second name to try; a hit on it marks the entry as a potential match.
		fReplacedTag = tag;
	}

}
