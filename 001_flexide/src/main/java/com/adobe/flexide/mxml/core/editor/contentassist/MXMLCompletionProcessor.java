/*
 * Computes content-assist proposals for MXML source documents. computeCompletionProposals reads
 * the character before the cursor and an MXMLOffsetInformation for the offset, then branches to
 * one kind of proposal: state names, type names, event handlers, attribute values, attribute names
 * or tags; code templates may be merged in at the end. Proposals are collected in ProposalSet
 * instances ordered by BasicCompletionSorter or PriorityCompletionSorter and matched through
 * fMatcher, which is rebuilt at the start of every request and must exist before the helper
 * builders run. fState, given by setProposalState, controls cycling and template eligibility, and
 * fVisualizedState is refreshed from the active editor each request and appended as a state
 * suffix. adaptProposalForDisplay is the last step for each proposal, and the superclass cache is
 * cleared after every request.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.common.PrefixedXMLName;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IAppliedVectorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeData;
import com.adobe.flash.compiler.mxml.MXMLTagAttributeValue;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.utils.Version;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ILanguageAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLChildTagResolver;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexide.as.core.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexide.as.core.contentassist.ProposalSet;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.ICyclingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleValidator;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;
import com.adobe.flexide.mxml.core.editor.MXMLCompositeFlexNameMatcher;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateCompletionProcessor;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateCompletionProposal;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateConstants;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintClassification;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * MXML Completion Processor. We will look at the location in the document in
 * order to figure out what kind of completion to return
 * 
 */
public class MXMLCompletionProcessor extends AbstractCachingCompletionProcessor implements
        ICyclingCompletionProcessor
{
    /**
     * The exact raw attribute value that makes computeCompletionProposals hand the request to the
     * ActionScript completion processor. It is compared with equals, so only an opening and
     * closing brace with nothing between them matches; a value such as "{x}" or "{ }" falls
     * through to the attribute's default values.
     */
    private static final String EMPTY_DATABINDING = "{}";

    /**
     * Constructs a new instance.
     */
    public MXMLCompletionProcessor()
    {
        // Nothing is prepared here; the matcher and visualized state are filled in per request,
        // and the proposal state arrives through setProposalState.
        super();
    }
    
    /**
     * This allows us to wrap the two different types of proposal providers
     * so we can perform common functionality in the one method.
     * 
     */
    protected interface IASProposalProvider
    {
        /**
         * Gets the proposals for this provider.
         * @return the array of proposals.
         */
        IDefinition[] getProposals();
        /**
         * If the inserted name should be fully qualified.
         * @return true for fully qualified, false for base name only.
         */
        boolean insertQualifiedName();
    }
    
    /**
     * A provider that implements this extension supplies its own sorter to generateTypeProposals;
     * one that implements only IASProposalProvider gets the string-based comparator from
     * ActionScriptCompletionProcessor. Every anonymous provider built in this class implements
     * only the base interface.
     */
    protected interface IASProposalProvider2 extends IASProposalProvider
    {
        Comparator<IFlexCompletionProposal> getComparator();
    }

    /**
     * This sorter implementation is intended for domain specific hints where we
     * allow templates and markup hints to be included in the same result set.
     */
    private class BasicCompletionSorter implements Comparator<IFlexCompletionProposal>
    {

        /**
         * Orders in four steps: a proposal flagged to appear first that is not a potential match
         * wins outright, and since o1 is tested before o2, two such proposals report o1 first;
         * then potential matches sink below real matches; then camel-case hits rise; only then are
         * display strings compared. Any pair that is not two MXML proposals, such as a template
         * against a tag hint, goes to compareTemplateProposals.
         */
        @Override
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2)
        {
            if (o1 instanceof MXMLCompletionProposal && o2 instanceof MXMLCompletionProposal)
            {
                // Take priority into consideration first
                if (((MXMLCompletionProposal)o1).shouldAppearFirst() && !((MXMLCompletionProposal)o1).isPotentialMatch())
                {
                    return -1;
                }
                else if (((MXMLCompletionProposal)o2).shouldAppearFirst() && !((MXMLCompletionProposal)o2).isPotentialMatch())
                {
                    return 1;
                }

                // potential matches should be on the bottom for properties/states.
                if (((MXMLCompletionProposal)o1).isPotentialMatch() && !((MXMLCompletionProposal)o2).isPotentialMatch())
                {
                    return 1;
                }
                else if (((MXMLCompletionProposal)o2).isPotentialMatch()
                        && !((MXMLCompletionProposal)o1).isPotentialMatch())
                {
                    return -1;
                }
                else if ( ((FlexCompletionProposal)o1).getMatcherId().equals("CamelCaseMatcher") && !((FlexCompletionProposal)o2).getMatcherId().equals("CamelCaseMatcher") ){
                    return -1;
                }
                else if ( !((FlexCompletionProposal)o1).getMatcherId().equals("CamelCaseMatcher") && ((FlexCompletionProposal)o2).getMatcherId().equals("CamelCaseMatcher") ){
                    return 1;
                }
                else
                {
                    // Display strings are compared case-sensitively, so with all else equal "Zoom"
                    // sorts before "alpha", because upper-case letters precede lower-case ones in
                    // String.compareTo.
                    return o1.getDisplayString().compareTo(o2.getDisplayString());
                }
            }
            else
            {
                return compareTemplateProposals(o1, o2);
            }
        }

    }

    /**
     * Sorter for tag proposals built in buildTagProposals, where fFavorProperties is true when a
     * resolver exists and reports isFlexContainer false. Identical qualified names compare equal,
     * then flagged-first proposals lead, camel-case hits lead, language tags are placed against
     * tags sharing their first two characters, potential matches sink, SPECIAL proposals come
     * next, and the remaining classifications are grouped; within a group names compare ignoring
     * case. Some equal comparisons call mergeXMLNSInfo on o1, so sorting can change the proposals
     * themselves.
     */
    private class PriorityCompletionSorter implements Comparator<IFlexCompletionProposal>
    {
        /**
         * Set once from the constructor argument; selects which of the two classification blocks
         * in compare runs.
         */
        private boolean fFavorProperties;

        public PriorityCompletionSorter(boolean favorProperties)
        {
            fFavorProperties = favorProperties;
        }

        public int compare(IFlexCompletionProposal p1, IFlexCompletionProposal p2)
        {
            if (p1 instanceof MXMLCompletionProposal && p2 instanceof MXMLCompletionProposal)
            {
                MXMLCompletionProposal o1 = (MXMLCompletionProposal)p1;
                MXMLCompletionProposal o2 = (MXMLCompletionProposal)p2;
				
                // Two proposals for the same qualified name are equal before any other test, so
                // flags such as shouldAppearFirst never separate them.
                if (o1.getQualifiedName().compareTo(o2.getQualifiedName()) == 0)
                {
                    return 0;
                }
                // Take priority into consideration first
                if (o1.shouldAppearFirst() && !o1.isPotentialMatch())
                {
                    return -1;
                }
                else if (o2.shouldAppearFirst() && !o2.isPotentialMatch())
                {
                    return 1;
                }

                // Computed up front because several later branches return it; sortable strings are
                // compared ignoring case, so "button" and "Button" give 0 here and only the
                // qualified-name tie-break below can separate them.
                int compareTo = o1.getSortableString().compareToIgnoreCase(o2.getSortableString());
                
                if ( o1.getMatcherId().equals("CamelCaseMatcher") && !o2.getMatcherId().equals("CamelCaseMatcher") ) {
                    return -1;
                }
                else if ( !o1.getMatcherId().equals("CamelCaseMatcher") && o2.getMatcherId().equals("CamelCaseMatcher") ) {
                    return 1;
                }
                else if ( compareTo == 0 && o1.getQualifiedName().compareTo(o2.getQualifiedName()) != 0 )
                {
                    // this is for turn flat tags into _tag when they get unmapped.
                    // For example fx:HTTPService appears below this tag - 
                    // mx.rpc.http.HTTPService.
                    compareTo = -1;
                }
                // This is needed as fx:entry will technically appear as
                // flexentry for example, but should appear near the top, not below fx:Entry.
                if ( o1.getClassification() == HintClassification.LANGUAGE_TAG 
                        && o1.getTagName().regionMatches(0,o2.getTagName(),0,2))
                {
                    // Reached when o1 is a language tag whose first two characters equal o2's, for
                    // example two names both starting with fx. Against another language tag the
                    // case-insensitive order decides; against any other classification the
                    // language tag goes first.
                    if ( o2.getClassification() == HintClassification.LANGUAGE_TAG ){
                        if (compareTo == 0)
                        {
                            o1.mergeXMLNSInfo(o2);
                        }
                        return compareTo;
                    } 
                    return -1;
                    
                }
                // fx:Entry by itself, appears as flexentry, should appear above
                // the real flexentry
                else if ( o2.getClassification() == HintClassification.LANGUAGE_TAG && o1.getTagName().regionMatches(0,o2.getTagName(),0,2) &&
                        o2.isPotentialMatch() && o1.isPotentialMatch())
                {
                    // o1 is not a language tag here; when o2 is a language tag sharing o1's first
                    // two characters and both are potential matches, o1 goes after it.
                    return 1;
                }
                else if ( o1.isPotentialMatch() && !o2.isPotentialMatch())
                {
                    // Otherwise any potential match sinks below any real match, whatever the
                    // classifications.
                    return 1;
                }
                else if ( o2.isPotentialMatch() && !o1.isPotentialMatch())
                {
                    return -1;
                }
                // SPECIAL proposals, such as tags whose class derives from an expected type or
                // child tags that are tag information entries, sort ahead of every other
                // classification that reaches this point.
                if ( o1.getClassification() == HintClassification.SPECIAL )
                {
                    if ( o2.getClassification() == HintClassification.SPECIAL )        
                    {
                        if (compareTo == 0)
                        {
                            o1.mergeXMLNSInfo(o2);
                        }
                        return compareTo;
                    } 
                    return -1;
                    
                } else if ( o2.getClassification() == HintClassification.SPECIAL )
                {
                    return 1;
                }
                // In this block a PROPERTY proposal sorts after every other classification, then
                // MAPPED_TAG proposals sort ahead of the remaining ones, then UNMAPPED_TAG ahead
                // of what is left; within one group the case-insensitive comparison decides.
                if ( fFavorProperties )
                {
                    if ( o1.getClassification() == HintClassification.PROPERTY )
                    {
                        if ( o2.getClassification() == HintClassification.PROPERTY )        
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        } 
                        return 1;
                        
                    } else if ( o2.getClassification() == HintClassification.PROPERTY )
                    {
                        return -1;
                                     
                    } 
                    if ( o1.getClassification() == HintClassification.MAPPED_TAG )
                    {
                        if ( o2.getClassification() == HintClassification.MAPPED_TAG )        
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        } 
                        return -1;
                        
                    } else if ( o2.getClassification() == HintClassification.MAPPED_TAG )
                    {
                        return 1;
                                     
                    }
                    if ( o1.getClassification() == HintClassification.UNMAPPED_TAG )
                    {
                        if ( o2.getClassification() == HintClassification.UNMAPPED_TAG )        
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        } 
                        return -1;
                        
                    } else if ( o2.getClassification() == HintClassification.UNMAPPED_TAG )
                    {
                        return 1;
                                     
                    }
                }
                else
                {
                    // Here MAPPED_TAG proposals are ranked first, UNMAPPED_TAG next, and PROPERTY
                    // proposals after every other classification; within one group the
                    // case-insensitive comparison decides.
                    if (o1.getClassification() == HintClassification.MAPPED_TAG)
                    {
                        if (o2.getClassification() == HintClassification.MAPPED_TAG)
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        }
                        return -1;

                    }
                    else if (o2.getClassification() == HintClassification.MAPPED_TAG)
                    {
                        return 1;

                    }
                    if (o1.getClassification() == HintClassification.UNMAPPED_TAG)
                    {
                        if (o2.getClassification() == HintClassification.UNMAPPED_TAG)
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        }
                        else if (!o1.isPotentialMatch())
                        {
                            return -1;
                        }
                        return -1;

                    }
                    else if (o2.getClassification() == HintClassification.UNMAPPED_TAG)
                    {
                        return 1;

                    }
                    if (o1.getClassification() == HintClassification.PROPERTY)
                    {
                        if (o2.getClassification() == HintClassification.PROPERTY)
                        {
                            if (compareTo == 0)
                            {
                                o1.mergeXMLNSInfo(o2);
                            }
                            return compareTo;
                        }
                        return 1;

                    }
                    else if (o2.getClassification() == HintClassification.PROPERTY)
                    {
                        return -1;

                    }
                }

                // Pairs that match none of the groups above, such as two STATE proposals or two
                // LANGUAGE_TAG proposals that do not share their first two characters, fall back
                // to the case-insensitive sortable-string order.
                return compareTo;
            }
            else
            {
                // Templates and any other non-MXML proposals are ranked by
                // compareTemplateProposals.
                return compareTemplateProposals(p1, p2);
            }
        }
    }

    // checkstyle: stop visibility modifier check
    private class TypeInfo
    {
        /**
         * Qualified names of the types a default property or property tag accepts, in the order
         * found; the capacity of 5 is only a sizing hint. getHintClassification tests candidate
         * tags against these names to mark them SPECIAL.
         */
        private ArrayList<String> fList = new ArrayList<String>(5);
        /**
         * Both indexes are null in the empty fallback instances created by buildTagProposals and
         * getTypeInfo; add is only called on the instance getTypeInfo builds with both indexes.
         */
        private IInterfaceNameIndex fIIndex;
        private IClassNameIndex fCIndex;
        /**
         * Set when the property is declared Object or Array, or its Inspectable type is Array;
         * read back through shouldAddDataTypes.
         */
        private boolean fAddCore = false;
        /**
         * Set by getTypeInfo only for properties declared Array without element-type metadata;
         * buildTagProposals then lifts containment checks so any tag can be proposed as an
         * element.
         */
        private boolean fIsArray = false;

        public TypeInfo(IInterfaceNameIndex iIndex, IClassNameIndex cIndex)
        {
            fIIndex = iIndex;
            fCIndex = cIndex;
        }
        public void setAddDataTypes(boolean add)
        {
            fAddCore = add;
        }
        public boolean shouldAddDataTypes()
        {
            return fAddCore;
        }
        public void setIsArrayType(boolean isArrayType)
        {
            fIsArray = isArrayType;
        }

        /**
         * Resolves a class or interface name into qualified names, trying classes first and
         * interfaces only when no class matched. A name without a dot is a short name and may
         * expand to several entries, e.g. "Button" to every indexed class with that short name,
         * duplicates removed; a dotted name must match one qualified name exactly. Null, empty or
         * unresolvable names add nothing.
         */
        public void add(String name)
        {
            if (name == null || name.length() < 1)
            {
                return;
            }
            // Size before the class lookup, compared afterwards to tell whether any class was
            // found.
            int start = fList.size();
            if (name.indexOf('.') == -1)
            {
                IClassDefinition[] shortName = fCIndex.getByShortName(name);
                // The duplicate check covers only the class results of this call, so a name
                // already added by an earlier call can appear again.
                HashSet<String> dupCheck = new HashSet<String>();
                for (int i = 0; i < shortName.length; i++)
                {
                    String qualifiedName = shortName[i].getQualifiedName();
                    if ( !dupCheck.contains(qualifiedName))
                    {
                        fList.add(qualifiedName);
                        dupCheck.add(qualifiedName);
                    }
                }
            }
            else
            {
                IClassDefinition byQualifiedName = fCIndex.getByQualifiedName(name);
                if (byQualifiedName != null)
                {
                    fList.add(byQualifiedName.getQualifiedName());
                }
            }
            // No class matched, so interfaces are tried in the same way; the short-name interface
            // results are added without a duplicate check.
            if (fList.size() == start)
            {
                if (name.indexOf('.') == -1)
                {
                    IInterfaceDefinition[] shortName = fIIndex.getByShortName(name);
                    for (int i = 0; i < shortName.length; i++)
                    {
                        fList.add(shortName[i].getQualifiedName());
                    }
                    return;
                }
                else
                {
                    IInterfaceDefinition byQualifiedName = fIIndex.getByQualifiedName(name);
                    if (byQualifiedName != null)
                    {
                        fList.add(byQualifiedName.getQualifiedName());
                    }
                    return;
                }
            }
        }

        /**
         * Returns a new array on each call; the fallback instances without indexes return an empty
         * one.
         */
        public String[] getQualifiedNames()
        {
            return fList.toArray(new String[0]);
        }

        /**
         * True only for Array properties without element-type metadata, as decided in getTypeInfo.
         */
        public boolean isArrayType()
        {
            return fIsArray;
        }
    }
    // checkstyle: resume visibility modifier check

    private class ReplacementInfo
    {
        /**
         * Document offset where the replaced text begins, already moved past the whitespace the
         * constructor removed.
         */
        public int replacementOffset;
        /**
         * The typed fragment with surrounding whitespace trimmed; this is the text the matcher
         * compares against proposals.
         */
        public String text;

        /**
         * Constructor.
         * 
         * @param offset -
         *            REPLACEMENT offset, not the same as cursor offset
         * @param text -
         *            replacement string
         */
        public ReplacementInfo(int offset, String text)
        {
            this.replacementOffset = offset;
            this.text = text;
            // The full count of trimmed characters, leading and trailing together, is added to the
            // offset; offset 37 with text " sta" becomes offset 38 with text "sta", so the
            // replacement starts at the first typed letter.
            int trimLength = this.text.trim().length();
            if (trimLength < this.text.length())
            {
                this.replacementOffset += (text.length() - trimLength);
            }
            this.text = this.text.trim();
        }
    }

    /**
     * Cycle validator that accepts every cycle; passed when a cycle filter is requested for
     * attribute and template proposal sets.
     */
    private class PropertyValidator implements IProposalCycleValidator
    {

        @Override
        public boolean isValidCycle(ProposalCycle cycle)
        {
            return true;
        }

    }

    /**
     * small class for cycling the same types of proposals through redefined
     * tags.
     * 
     */
    private static class TagDefinitionInfo
    {
        /**
         * Tag name built as an existing document prefix, a colon and the tag's local name.
         */
        public String tagName;
        /**
         * The alternative class definition attached to the proposal created for tagName.
         */
        public IDefinition definition;

        public TagDefinitionInfo(String tagName, IDefinition definition)
        {
            this.tagName = tagName;
            this.definition = definition;
        }
    }

    /**
     * Finds the item under the cursor in a possibly comma-separated attribute value and where its
     * replacement starts. With the value starting at 30 and the cursor at 41 over "stateA, sta",
     * the last comma is at index 6, giving offset 37 and text " sta", trimmed by ReplacementInfo
     * to offset 38 and "sta". Without a comma the whole value up to the cursor is used. Outside an
     * attribute, without attribute data, with the cursor at or before the value start, or on a bad
     * range, the result is an empty fragment at the cursor.
     */
    private ReplacementInfo findAlreadyTypedList(IDocument document, MXMLOffsetInformation info,
            int offset)
    {
        if (info.isInsideAttribute())
        {
            MXMLTagAttributeData data = info.getTagAttributeData();
            if (data == null || data.getValueStart() >= offset)
                return new ReplacementInfo(offset, "");
            try
            {
                // Text runs from the value start to the cursor, so anything after the cursor in
                // the value is ignored.
                String string = document.get(data.getValueStart(), offset - data.getValueStart());
                char[] charArray = string.toCharArray();
                // we've found our position. Now we will parse back from there
                // until we hit the start of the attribute. We use a comma check
                // since it is entirely possible the cursor will be located
                // somewhere inside a list UNLESS inside a binding where we
                // cannot collapse •s.
                for (int i = charArray.length - 1; i >= 0; i--)
                {
                    // Only commas end a list item; spaces and other separators stay inside the
                    // fragment for ReplacementInfo to trim.
                    switch (charArray[i])
                    {
                    case ',':
                        return new ReplacementInfo(i + data.getValueStart() + 1, string
                                .substring(i + 1));
                    }
                }
                // there's no comma, so let's assume this is the entire list and
                // the user hasn't hit a comma yet
                return new ReplacementInfo(data.getValueStart(), string);
            }
            catch (BadLocationException ble)
            {
                ;
            }
        }
        return new ReplacementInfo(offset, "");
    }

    /**
     * Returns true if the incoming string is a compiler property that should be
     * avoided.
     * 
     * @param name
     * @return true if compiler property.
     */
    private boolean isCompilerProperty(String name)
    {
        // Five attribute names are matched exactly and case-sensitively. A dot after one of them
        // yields no state proposals in computeCompletionProposals, and
        // getReplacementStringWithState leaves them without a state suffix.
        if (name.compareTo("includeIn") == 0 || name.compareTo("excludeFrom") == 0
                || name.compareTo("id") == 0 || name.compareTo("frameRate") == 0
                || name.compareTo("states") == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * creates and fills a proposal set with "Type proposals"
     */
    protected ProposalSet<IFlexCompletionProposal> generateTypeProposals(
            final IASProposalProvider provider, final MXMLDocument document,
            MXMLOffsetInformation info, int replacementOffset, int initialOffset)
    {
        // Derives the fragment from the comma-separated attribute value with findAlreadyTypedList
        // and passes that fragment's start on as the replacement offset.
        ReplacementInfo rInfo = findAlreadyTypedList(document, info, initialOffset);

        return generateTypeProposals(provider, document, info, rInfo.replacementOffset,
                initialOffset, rInfo.text);
    }

    /**
     * Builds one ActionScriptCompletionProposal per definition from the provider and matches them
     * against the last dot-separated segment of the typed text. "mx.controls.But" splits into the
     * package "mx.controls", which must equal a definition's package name exactly for it to be
     * kept, and "But", which the matcher uses. A fragment with no dot, or whose only dot is its
     * first character, is matched whole with no package filter.
     */
    protected ProposalSet<IFlexCompletionProposal> generateTypeProposals(
            final IASProposalProvider provider, final MXMLDocument document,
            MXMLOffsetInformation info, int replacementOffset, int initialOffset,
            final String alreadyTyped)
    {
        Comparator<IFlexCompletionProposal> comparator = null;
        if ( provider instanceof IASProposalProvider2  )
        {
            comparator = ((IASProposalProvider2)provider).getComparator();
        }
        else 
        {
            comparator = ActionScriptCompletionProcessor.getStringBasedComparator();
        }
        int lastIndex = alreadyTyped.lastIndexOf('.');
        String firstSegment = null;
        String lastSegment = alreadyTyped;
        if (lastIndex > 0)
        {
            firstSegment = alreadyTyped.substring(0, lastIndex);
            lastSegment = alreadyTyped.substring(lastIndex + 1);
        }
        ProposalSet<IFlexCompletionProposal> retVal = new ProposalSet<IFlexCompletionProposal>(
                lastSegment, comparator, ActionScriptCompletionProcessor.getNameMatcher());
        // Cycling is disallowed on the current state, if any, before the set is filled, as the
        // other single-kind branches of this class also do.
        if (fState != null)
        {
            fState.disallowCycling();
        }
        IDefinition[] defs = provider.getProposals();
        IProject project = null;
        // only one operation on the CodeModel should happen at one time to ensure its integrity
        synchronized (CMFactory.getLockObject()){
            project = CMFactory.getManager().getProjectForDocument(document);
        }
        for (int i = 0; i < defs.length; i++)
        {
            if (firstSegment != null && !defs[i].getPackageName().equals(firstSegment))
            {
                continue;
            }
            // The display string is always the base name and the replacement is the qualified name
            // when the provider asks for it, which every provider in this class does. Icon and
            // ASType depend only on whether the definition is an interface, so everything else,
            // including results of the skin and view queries, is shown as a class.
            ActionScriptCompletionProposal asProp = new ActionScriptCompletionProposal(project,
                    defs[i], defs[i].getBaseName(), provider.insertQualifiedName() ? defs[i]
                            .getQualifiedName() : defs[i].getBaseName(),
                    defs[i] instanceof IInterfaceDefinition ? FlexImageDatabase.get("interface")
                            : FlexImageDatabase.get("class"),
                    defs[i] instanceof IInterfaceDefinition ? ASType.INTERFACE : ASType.CLASS);
            adaptProposalForDisplay(asProp, initialOffset, replacementOffset);
            // The matcher is told to compare the typed segment against both the display string and
            // the replacement string.
            asProp.setMatchType(EnumSet.of(IFlexNameMatcher.MatchType.DISPLAY_STRING,
                    IFlexNameMatcher.MatchType.REPLACEMENT_STRING));
            retVal.add(asProp);
        }
        return retVal;

    }

    /**
     * Every processor instance shares the cycle manager returned by
     * MXMLProposalCycleManager.getManager.
     */
    public IProposalCycleProvider getCycleProvider()
    {
        return MXMLProposalCycleManager.getManager();
    }

    /**
     * Order matters: cached proposals come first, then the close-tag guard, then a new matcher and
     * the visualized state are prepared before the code-model lock is taken for the rest. Inside
     * the lock the state-suffix and dot cases return early, a loop then handles attribute,
     * tag-name, just-typed '<' or bare-word contexts, and templates are merged last. Returns an
     * array, or null when nothing applies or a document position is out of range.
     */
    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
        try
        {
            // The superclass may already hold proposals for this request; a non-empty result is
            // returned unchanged and nothing else is computed.
            ICompletionProposal[] proposals = super.computeCompletionProposals(viewer, offset);
            
            // If we already have temporary proposals, return those
            if (proposals.length > 0)
            {
                return proposals;
            }
            // At offset 0 this read is out of range; the BadLocationException is caught below and
            // the request yields null.
            char curChar = viewer.getDocument().getChar(offset - 1);

            // if inside a close tag indicator, do not propose anything
            if (curChar == '>' || ((curChar == '/' || (fState != null && fState.isTriggerChar() && fState.getTriggerChar() == '/'))
                    && viewer.getDocument().getChar(offset - 2) != '<'))
            {
                return null;
            }
            // Read on each request so a preference change applies at once; it decides whether the
            // matcher keeps potential matches and, through buildProposal, whether plain or
            // validating proposals are created.
            boolean showPotentialMatches = MXMLCorePlugin.getDefault().getPluginPreferences()
                    .getBoolean("mxmlPotentialMatch");
            // A new matcher per request, kept in the field because buildTagProposals and
            // getStateProposals read it; camel-case matching is registered before starts-with
            // matching.
            fMatcher = new MXMLCompositeFlexNameMatcher(showPotentialMatches);
            fMatcher.addMatcher(new MXMLCamelCaseMatcher());
            fMatcher.addMatcher(new StartsWithMatcher());
            
            // The replacement starts at the cursor until a branch moves it back, so alreadyTyped
            // below is an empty string at first.
            int replacementOffset = offset;
            String trailingChars = "";
            int cursorOffset = 0;
            // Refreshes fVisualizedState before any attribute or child-tag proposal is built,
            // since those append it as a state suffix.
            findVisualizedState();
            ProposalSet<IFlexCompletionProposal> set = null;
            // Everything from the project lookup to the final return, including the early returns,
            // runs while holding the shared code-model lock.
            synchronized (CMFactory.getLockObject())
            {
                IProject curProj = CMFactory.getManager().getProjectForDocument(
                        (IFlexDocument)viewer.getDocument());
                // A document that belongs to no project gets no proposals.
                if (curProj == null)
                {
                    return null;
                }
                String alreadyTyped = viewer.getDocument().get(replacementOffset,
                        offset - replacementOffset);
                MXMLDocument document = (MXMLDocument)viewer.getDocument();
                MXMLVersion version = document.getMXMLVersion();
                IMXMLCoreLanguage language = version.getCoreLanguage();
                MXMLOffsetInformation info = new MXMLOffsetInformation(offset, document);
                ITagInformationIndex tagIndex = (ITagInformationIndex)curProj
                        .getIndex("tagInfo");
                // The matcher's prefixes are replaced with every prefix declared in this
                // document's namespace map.
                fMatcher.resetPrefixes();
                String[] allPrefixes = document.getPrefixToXmlNamespaceMap().getAllPrefixes();
                for (int i = 0; i < allPrefixes.length; i++)
                {
                    fMatcher.addPrefix(allPrefixes[i]);
                }
                // A cursor directly after the closing quote of an attribute value gets no
                // proposals; see isCursorAtMXMLAttributeEnd.
                if ( isCursorAtMXMLAttributeEnd(info, document, offset))
                    return null; // No hops, dont show the proposals at the end of quote of valid attribute.
                // true when the cursor ends the state suffix of a tag or attribute name
                boolean isStateAttr = false;
                // Detects a cursor that ends a state suffix on the tag name or on an attribute
                // name, outside any value. A tag that has a state suffix is checked first; only a
                // tag without one has its attribute under the cursor checked. In an
                // MXML4ClassBridge document, alreadyTyped becomes the text between the state start
                // and end and the replacement starts at the state start, so only the suffix is
                // replaced.
                if ( info.isInsideAttributeList() && !info.isInsideAttributeValue() )
                {
                    MXMLTagData tagData = info.getTagData();
                    if ( tagData != null )
                    {
                        int start = -1;
                        int end = -1;
                        if ( tagData.hasState() )
                        {
                            if ( tagData.getStateEnd() == offset )
                            {
                                start = tagData.getStateStart();
                                end = tagData.getStateEnd();
                            }
                        }
                        else
                        {
                            MXMLTagAttributeData tagAttr = tagData.findAttributeContainingOffset(offset);
                            if ( tagAttr != null && tagAttr.hasState() && 
                                    tagAttr.getStateEnd() == offset )
                            {
                                start = tagAttr.getStateStart();
                                end = tagAttr.getStateEnd();
                            }
                        }
                        if ( start != -1 && end != -1 )
                        {
                            MXMLClassBridge classBridge = ((IMXMLDataProvider) document)
                                    .getClassBridge();
                            if (classBridge instanceof MXML4ClassBridge )
                            {
                                alreadyTyped = document.get(start, end - start);
                                isStateAttr = true;
                                replacementOffset = start;
                            }
                        }
                    }
                }
                // State proposals are offered right after a typed dot or in the suffix case above,
                // and only when the class bridge is an MXML4ClassBridge; other documents continue
                // to the general handling.
                if (curChar == '.' || isStateAttr)
                {
                    MXMLClassBridge classBridge = ((IMXMLDataProvider) document)
                            .getClassBridge();
                    if (classBridge instanceof MXML4ClassBridge )
                    {
                        MXMLTagData containingTag = info.getTagData();
                        // Applies only when the cursor is in the containing tag's attribute list
                        // and not inside a value.
                        if ( containingTag != null && containingTag.isOffsetInAttributeList(offset) && !info.isInsideAttributeValue() )
                        {
                            MXMLTagAttributeData data = containingTag.findAttributeContainingOffset(offset);
                            // A dot typed directly after an attribute name, or the suffix case:
                            // states are proposed only when the tag index knows the tag and the
                            // attribute and the attribute is not a compiler property. Every other
                            // outcome returns an empty array, which ends the request with no
                            // proposals of any kind.
                            if ( data != null && (data.getNameEnd() == offset - 1 || isStateAttr))
                            {
                                String tagName = info.getTagName();
                                ITagInformation tagInformation = tagIndex.getTagInformation(tagName, containingTag.getName(), document);
                                if ( tagInformation != null )
                                {
                                    ITagAttribute tagAttribute = tagInformation.getTagAttribute(data.getName(), false, false);
                                    if ( tagAttribute == null )
                                    {
                                        // no multiple states.
                                        return new ICompletionProposal[0];
                                    }
                                    if ( isCompilerProperty(data.getName()) )
                                    {
                                        return new ICompletionProposal[0];
                                    }
                                    if (fState != null)
                                    {
                                        fState.disallowCycling();
                                    }
                                    // isAttr is true, so each state name is followed by the quote
                                    // text from getAutoQuoteInformation.
                                    return getStateProposals(document, (MXML4ClassBridge)classBridge, alreadyTyped, offset, replacementOffset, true);
                                }
                                else
                                {
                                    // no multiple states.
                                    return new ICompletionProposal[0];
                                }
                            }

                            // Reached when the dot or suffix does not follow an attribute name; a
                            // tag the index knows, or a tag named like a compiler property, gets
                            // an empty array.
                            ITagInformation tagInfo = tagIndex.getTagInformation(info.getTagName(), containingTag.getName(), document);
                            if ( tagInfo != null || isCompilerProperty(containingTag.getName()))
                            {
                                return new ICompletionProposal[0];
                            }
                            // make sure we are not an attribute with multiple states.
                            if (containingTag.getNameEnd() == offset - 1 || isStateAttr)
                            {
                                if (fState != null)
                                {
                                    fState.disallowCycling();
                                }
                                // A dot directly after the tag name, or the suffix case, yields
                                // state names without quote text because isAttr is false; a dot
                                // anywhere else falls through to the general handling below.
                                return getStateProposals(document, (MXML4ClassBridge)classBridge, alreadyTyped, offset, replacementOffset, false);
                            }
                        }
                    }
                }
                // contextType becomes the attribute template context only for a cursor in an
                // attribute list but not in a value; disableTemplateHints is set inside values and
                // in tag-name contexts, and the two together decide whether templates are added at
                // the end.
                String contextType = null;
                boolean disableTemplateHints = false;
                if (tagIndex != null)
                {
                    // hintInfoFound records that some context matched; tryPrevious allows one
                    // retry one character back, so the loop below runs at most twice.
                    boolean hintInfoFound = false;
                    boolean tryPrevious = true;
                    // Computed once here; cursorOffset and trailingChars are only used for
                    // attribute-name proposals.
                    Pair<String, Integer> quoteInformation = getAutoQuoteInformation(document, offset);
                    cursorOffset = quoteInformation.getRight();
                    trailingChars = quoteInformation.getLeft();
                    // Each pass handles exactly one context: attribute, open or close tag name, a
                    // just-typed '<' or "</", or a bare word; it then sets info to null or to the
                    // retry position.
                    while (info != null)
                    {
                        if (info.isInsideAttribute() || info.isInsideAttributeList())
                        {
                            hintInfoFound = true;
                            if (!info.isInsideAttributeValue())
                            {
                                contextType = MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE;
                            }
                            else
                            {
                                disableTemplateHints = true;
                            }
                            String attrName = info.getAttributeName();
                            String tagName = info.getTagName();
                            MXMLTagData containingTag = info.getContainingTag();
                            // The containing tag's name, when there is one, is passed as context
                            // for the lookup; in MXML 4 documents an unknown tag may still be a
                            // definition tag found by findDefinitionTagInfo. Without tag
                            // information this attribute context yields no proposals.
                            ITagInformation tagInfo = tagIndex.getTagInformation(tagName,
                                                    containingTag != null ? containingTag.getName()
                                                            : null, document);
                            if (tagInfo == null && document.getCoreMXMLLanguage() instanceof IMXML4Language)
                            {
                                tagInfo = findDefinitionTagInfo(curProj,document,tagName);
                            }
                            if (tagInfo != null)
                            {
                                if (info.isInsideAttributeValue())
                                {
                                    // Inside a value the fragment runs from the value start to the
                                    // cursor, so for a value "ver" with the cursor at its end the
                                    // whole "ver" is replaced.
                                    replacementOffset = info.getTagAttributeData().getValueStart();
                                }
                                alreadyTyped = viewer.getDocument().get(replacementOffset,
                                        offset - replacementOffset);
                                // With nothing typed at an attribute-name position the fragment
                                // comes from the attribute name itself. For an attribute starting
                                // at 40 named horizontalCenter with the cursor at 42, adjust is 2
                                // and the fragment is "ho"; when adjust is not between 1 and the
                                // name length minus one, the whole name is used.
                                if (!info.isInsideAttributeValue() && alreadyTyped.length() == 0)
                                {
                                    // <vh|/> will not result in proposals popping up due
                                    // to the fact vh - horizontalCenter matches but not vh.
                                    // Need to use the attribute data information rather
                                    // than the document only.
                                    // This creates a pop up upon hitting the space bar.
                                    int adjust = 0;
                                    MXMLTagAttributeData attributeData = info
                                            .getTagAttributeData();
                                    if (attributeData != null)
                                    {
                                        adjust = offset - attributeData.getStart();
                                    }
                                    alreadyTyped = attrName;
                                    if (adjust > 0 && adjust < alreadyTyped.length())
                                    {
                                        alreadyTyped = alreadyTyped.substring(0, adjust);
                                    }
                                }
                                alreadyTyped = alreadyTyped.trim();
                                set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped,
                                        new BasicCompletionSorter(), fMatcher);
                                // The current state's cycle, accepted by PropertyValidator, has
                                // its filter installed on the set.
                                if (fState != null)
                                {
                                    ProposalCycle cycle = fState
                                            .getCycle(new PropertyValidator());
                                    if (cycle != null)
                                    {
                                        set.setProposalFilter(cycle.getFilter());
                                    }
                                }
                                if (info.isInsideAttributeValue())
                                {
                                    // State-list attributes: in an MXML4ClassBridge document the
                                    // states are proposed for the comma-separated item under the
                                    // cursor, so in "a, b" only the part after the comma is
                                    // completed; other documents continue to the generic attribute
                                    // handling.
                                    if (attrName.compareTo("includeIn") == 0
                                            || attrName.compareTo("excludeFrom") == 0
                                            || attrName.compareTo("currentState") == 0)
                                    {// states
                                        MXMLClassBridge classBridge = ((IMXMLDataProvider) document)
                                                .getClassBridge();
                                        if (classBridge instanceof MXML4ClassBridge )
                                        {
                                            ReplacementInfo typedList = findAlreadyTypedList(document,
                                                    info, offset);
                                            if (fState != null)
                                            {
                                                fState.disallowCycling();
                                            }
                                            return getStateProposals(document,
                                                    (MXML4ClassBridge)classBridge, typedList.text, offset,
                                                    typedList.replacementOffset, false);
                                        }
                                    }
                                    // interfaces for the implements attribute
                                    else if (attrName.compareTo("implements") == 0
                                            && containingTag == null)
                                    {
                                        // The implements attribute is handled only on the root
                                        // tag, which has no containing tag; every interface
                                        // visible to the file is proposed by qualified name, for
                                        // the item under the cursor in the comma-separated list.
                                        ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(
                                                new IASProposalProvider()
                                                {
                                                    public boolean insertQualifiedName()
                                                    {
                                                        return true;
                                                    }

                                                    public IDefinition[] getProposals()
                                                    {
                                                        IInterfaceNameIndex index = (IInterfaceNameIndex)curProj
                                                                .getIndex("interface");
                                                        return index
                                                                .getAllInterfaces(((IMXMLDataProvider)document)
                                                                        .getIFileNode());
                                                    }
                                                }, document, info, replacementOffset, offset);
                                        return (IFlexCompletionProposal[])typeProposals.toArray();
                                    }
                                    else if (attrName.compareTo("type") == 0
                                            && language instanceof IMXML4Language)
                                    {
                                        // this is a Vector type property. we need to list out the
                                        // possible type properties for this
                                        XMLName name = tagInfo.getName();
                                        // In MXML 4 documents a type attribute on a tag that
                                        // resolves to the Vector language element gets every
                                        // visible class and interface; on any other tag it falls
                                        // through to the generic handling.
                                        if (((IMXML4Language)language).resolveVector().equals(name))
                                        {
                                            // generate a list
                                            ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(
                                                    new IASProposalProvider()
                                                    {
                                                        public boolean insertQualifiedName()
                                                        {
                                                            return true;
                                                        }

                                                        public IDefinition[] getProposals()
                                                        {
                                                            ((IMXMLDataProvider)document)
                                                                    .getClassBridge();
                                                            IClassNameIndex index = (IClassNameIndex)curProj
                                                                    .getIndex("className");
                                                            IClassDefinition[] classes = index
                                                                    .getAllClasses(document
                                                                            .getIFileNode());
                                                            IInterfaceNameIndex iIndex = (IInterfaceNameIndex)curProj
                                                                    .getIndex("interface");
                                                            IInterfaceDefinition[] interfaces = iIndex
                                                                    .getAllInterfaces(document
                                                                            .getIFileNode());
                                                            IDefinition[] retVal = new IDefinition[classes.length
                                                                    + interfaces.length];
                                                            System.arraycopy(classes, 0, retVal, 0,
                                                                    classes.length);
                                                            System.arraycopy(interfaces, 0, retVal,
                                                                    classes.length,
                                                                    interfaces.length);
                                                            return retVal;
                                                        }
                                                    }, document, info, replacementOffset, offset,
                                                    alreadyTyped);
                                            return (IFlexCompletionProposal[])typeProposals
                                                    .toArray();
                                        }
                                    }
                                    else if (attrName.compareTo("skinClass") == 0)
                                    {
                                        // skinClass declared as a style attribute: skin classes
                                        // from MXMLQueries.getSkinClassMatches are proposed when
                                        // the tag's class is a SkinnableComponent, together with
                                        // any extra style proposals. This branch returns even when
                                        // both lists are empty; a skinClass that is not a style
                                        // attribute falls through to the generic handling.
                                        ITagAttribute tagAttribute = tagInfo.getTagAttribute(attrName);
                                        if ( tagAttribute instanceof ITagStyleAttribute )
                                        {
                                            IClassDefinition tag = tagInfo.getClassForTag();
                                            IFlexCompletionProposal styleProposals[] = new IFlexCompletionProposal[0];
                                            if (tag != null
                                                    && tag.isInstanceOf(
                                                            "spark.components.supportClasses.SkinnableComponent",
                                                            curProj.getCompilerProject()))
                                            {
                                                final IClassDefinition tagClass = tag;
                                                ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(
                                                        new IASProposalProvider()
                                                        {
                                                            public boolean insertQualifiedName()
                                                            {
                                                                return true;
                                                            }
                
                                                            public IDefinition[] getProposals()
                                                            {
                                                                List<IClassDefinition> skinClassesEqual = new ArrayList<IClassDefinition>();
                                                                skinClassesEqual = MXMLQueries.getSkinClassMatches(curProj,
                                                                        tagClass);
                                                                return skinClassesEqual.toArray(new IDefinition [0]);
                                                            }
                                                        }, document, info, replacementOffset,
                                                        offset, alreadyTyped);
                                                styleProposals = (IFlexCompletionProposal[])typeProposals
                                                        .toArray();
                                            }
                                            // Extra proposals come from the
                                            // createAdditionalProposalsForStyle hook; when a
                                            // subclass returns some, they are adapted, ordered in
                                            // a fresh set and placed ahead of the skin-class
                                            // proposals in the returned array.
                                            MXMLCompletionProposal[] forStyle = createAdditionalProposalsForStyle((ITagStyleAttribute)tagAttribute, tagInfo,
                                                    document, offset);
                                            if ( forStyle.length > 0 )
                                            {
                                                // need to rebuild the set to preserve the order of the proposals.
                                                set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped,
                                                        new BasicCompletionSorter(), fMatcher);
                                                for ( int k = 0; k < forStyle.length; k++ )
                                                {
                                                    adaptProposalForDisplay(forStyle[k], offset,
                                                            replacementOffset);
                                                    set.add(forStyle[k]);
                                                }                                                
                                                // combine
                                                ArrayList<IFlexCompletionProposal> newProposals = new ArrayList<IFlexCompletionProposal>(Arrays.asList(set.toArray()));
                                                newProposals.addAll(Arrays.asList(styleProposals));
                                                styleProposals = newProposals.toArray(new IFlexCompletionProposal [0]);
                                            }
                                            return styleProposals;
                                        }
                                    }
                                    else if (attrName.compareTo("firstView") == 0)
                                    {
                                        // firstView on a ViewNavigatorApplication tag gets every
                                        // visible component class that is a View, excluding the
                                        // View class itself; on other tags it falls through.
                                        IClassDefinition tag = tagInfo.getClassForTag();
                                        if (tag != null
                                                && tag.isInstanceOf(
                                                        "spark.components.ViewNavigatorApplication",
                                                        curProj.getCompilerProject()))
                                        {
                                            ProposalSet<IFlexCompletionProposal> typeProposals = generateTypeProposals(
                                                    new IASProposalProvider()
                                                    {
                                                        public boolean insertQualifiedName()
                                                        {
                                                            return true;
                                                        }

                                                        public IDefinition[] getProposals()
                                                        {
                                                            List<IClassDefinition> results = new ArrayList<IClassDefinition>();
                                                            IVisibleComponentIndex vcIndex = (IVisibleComponentIndex)curProj
                                                                    .getIndex("visibleComponent");
                                                            if (vcIndex != null)
                                                            {
                                                                IClassDefinition[] allClasses = vcIndex
                                                                        .getComponentClasses();
                                                                for (IClassDefinition aClass : allClasses)
                                                                {
                                                                    if (aClass
                                                                            .isInstanceOf(
                                                                                    "spark.components.View",
                                                                                    curProj
                                                                                            .getCompilerProject())
                                                                            && !aClass
                                                                                    .getQualifiedName()
                                                                                    .equals(
                                                                                            "spark.components.View"))
                                                                    {
                                                                        results.add(aClass);
                                                                    }
                                                                }
                                                            }
                                                            return results.toArray(new IDefinition[0]); 
                                                        }
                                                    }, document, info, replacementOffset, offset,
                                                    alreadyTyped);
                                            return (IFlexCompletionProposal[])typeProposals
                                                    .toArray();
                                        }
                                    }
                                    // Generic value handling for an attribute the tag knows: the
                                    // fragment is again taken from the value start, and a new set
                                    // without a cycle filter replaces the earlier one.
                                    ITagAttribute attr = tagInfo.getTagAttribute(attrName);
                                    if (attr != null)
                                    {
                                        replacementOffset = info.getTagAttributeData().getValueStart();
                                        alreadyTyped = viewer.getDocument().get(replacementOffset,
                                                offset - replacementOffset);
                                        set = new ProposalSet<IFlexCompletionProposal>(
                                                alreadyTyped, new BasicCompletionSorter(), fMatcher);
                                        // attempt to find additional proposals
                                        if (attr instanceof ITagEventAttribute)
                                        {
                                            // Event attributes return the array built by
                                            // createAdditionalProposalsForEvent, in its own order,
                                            // after each proposal's replacement range is adapted;
                                            // the set they are added to is not returned, and no
                                            // templates are added.
                                            MXMLCompletionProposal[] eventProps = createAdditionalProposalsForEvent(
                                                    curProj, info,
                                                    (ITagEventAttribute)attr, tagInfo, document,
                                                    offset);
                                            if (eventProps.length > 0 && fState != null)
                                            {
                                                fState.disallowCycling();
                                            }
                                            for (int index = 0; index < eventProps.length; index++)
                                            {
                                                adaptProposalForDisplay(eventProps[index], offset,
                                                        replacementOffset);
                                                set.add(eventProps[index]);
                                            }
                                            return eventProps;
                                        }
                                        
                                        // A raw value of exactly "{}" hands the whole request to a
                                        // new ActionScript completion processor with the same
                                        // viewer and offset.
                                        if ( info.isInsideAttributeValue() )
                                        {
                                            String attributeValue = info.getRawAttributeValue();
                                            if ( EMPTY_DATABINDING.equals(attributeValue) )
                                            {
                                                // Provide AS based proposals inside the
                                                // attributes
                                                if (fState != null)
                                                {
                                                    fState.disallowCycling();
                                                }
                                                ActionScriptCompletionProcessor proc = new ActionScriptCompletionProcessor();
                                                return proc.computeCompletionProposals(viewer, offset);
                                            }
                                        }
                                        // Default values become SPECIAL PROPERTY_VALUE proposals
                                        // with identical display and replacement strings; cycling
                                        // is disallowed only when at least one value exists.
                                        String[] values = attr.getDefaultValues();
                                        if (values.length > 0 && fState != null)
                                        {
                                            fState.disallowCycling();
                                        }
                                        for (int k = 0; k < values.length; k++)
                                        {
                                            MXMLCompletionProposal prop = buildProposal(
                                                    showPotentialMatches, version, values[k],
                                                    values[k], HintClassification.SPECIAL,
                                                    HintType.PROPERTY_VALUE);
                                            adaptProposalForDisplay(prop, offset, replacementOffset);
                                            set.add(prop);
                                        }
                                    }
                                }
                                else if (info.isInsideAttributeName() || info.isInsideAttributeList())
                                {
                                    // Attribute-name context: the replacement starts at the
                                    // attribute under the cursor, or stays at the cursor when the
                                    // cursor is in the attribute list but on no attribute.
                                    if (info.isInsideAttributeName())
                                    {
                                        replacementOffset = info.getTagAttributeData().getStart();
                                    }
                                    else
                                    {
                                        // need to re-adjust replacement offset
                                        MXMLTagAttributeData attr = info.getTagData() != null ? info
                                                .getTagData().findAttributeContainingOffset(offset) : null;
                                        if (attr != null)
                                        {
                                            replacementOffset = attr.getStart();
                                        }
                                    }
                                    // Close tags get no attribute-name proposals.
                                    if (!info.getTagData().isCloseTag())
                                    {
                                        boolean shouldAdd = true;
                                        // Styles the validator rejects for the document's theme
                                        // are left out, while styles whose theme is unknown are
                                        // accepted.
                                        SDKThemeValidator validator = new SDKThemeValidator(document
                                                .getLocation());
                                        validator.setAcceptUnknownThemeStyles(true);
                                        // The argument is true only for the root tag, which has no
                                        // containing tag.
                                        ITagAttribute[] attrs = tagInfo
                                                .getTagAttributes(containingTag == null);
                                        if (attrs != null && attrs.length > 0)
                                        {
                                            String visualizedState = getVisualizedState();
                                            boolean setVisualizedState = false;
                                            if ((visualizedState != null) && (visualizedState.length() > 0))
                                                setVisualizedState = true;
                                            for (int k = 0; k < attrs.length; k++)
                                            {
                                                shouldAdd = true;
                                                String displayString = attrs[k].getName();
                                                String replacementString = displayString;
                                                // With a visualized state such as "over", the
                                                // attribute label is inserted as label.over while
                                                // its display stays label; compiler properties keep
                                                // no suffix.
                                                if (setVisualizedState)
                                                {
                                                    replacementString = getReplacementStringWithState(
                                                            replacementString, visualizedState);
                                                }
                                                MXMLCompletionProposal prop = buildProposal(
                                                        showPotentialMatches, version, displayString,
                                                        replacementString, HintClassification.PROPERTY,
                                                        HintType.valueOf(attrs[k]));
                                                // Deprecated inspectable attributes are dropped by
                                                // nulling the proposal; each other kind gets its
                                                // definition attached, except language attributes,
                                                // which get the language namespace of the document's
                                                // MXML version.
                                                if (attrs[k] instanceof ITagInspectableAttribute)
                                                {
                                                    IDefinition inspectable = ((ITagInspectableAttribute)attrs[k])
                                                            .getInspectable();
                                                    // This is at this point not particularly useful to
                                                    // display
                                                    // in the UI so just dont add it.
                                                    if (inspectable != null && inspectable.hasMetaTagByName("Deprecated"))
                                                    {
                                                        prop = null;
                                                    }
                                                    else if (inspectable != null)
                                                    {
                                                        prop.setDefinition(document, inspectable);
                                                    }
                                                }
                                                else if (attrs[k] instanceof ITagEffectAttribute)
                                                {
                                                    prop.setDefinition(document,
                                                            ((ITagEffectAttribute)attrs[k]).getEffectTag());
                                                }
                                                else if (attrs[k] instanceof ITagStyleAttribute)
                                                {
                                                    IStyleDefinition styleTag = ((ITagStyleAttribute)attrs[k])
                                                            .getStyleTag();
                                                    if (styleTag != null)
                                                    {
                                                        if (validator.isValidForTheme(styleTag))
                                                        {
                                                            prop.setDefinition(document, styleTag);
                                                        }
                                                        else
                                                        {
                                                            shouldAdd = false;
                                                        }
                                                    }
                                                }
                                                else if (attrs[k] instanceof ITagEventAttribute)
                                                {
                                                    prop.setDefinition(document,
                                                            ((ITagEventAttribute)attrs[k]).getEventTag());
                                                }
                                                else if (attrs[k] instanceof ILanguageAttribute)
                                                {
                                                    if (version != null)
                                                    {
                                                        prop.setNamespace(version.getLanguageNamespace(),
                                                                false);
                                                    }
                                                    else
                                                    {
                                                        prop.setNamespace(document.getMXMLVersion()
                                                                .getLanguageNamespace(), false);
                                                    }
                                                }
                                                if (prop != null && shouldAdd)
                                                {
                                                    // The auto-quote text is appended and the cursor
                                                    // moved by its offset; with auto-quote on, label
                                                    // becomes label="" and the cursor lands after 5 + 2
                                                    // = 7 characters, between the quotes.
                                                    adaptProposalForDisplay(prop, offset, replacementOffset,cursorOffset, "", trailingChars, false);
                                                    set.add(prop);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (info.isInsideOpenTag() || info.isInsideCloseTag())
                        {
                            // Cursor on an open or close tag's name: the fragment runs from the
                            // tag's content start to the cursor, tag proposals are built without a
                            // leading '<', and templates are disabled.
                            hintInfoFound = true;
                            disableTemplateHints = true;
                            if (info.isInsideOpenTag())
                            {
                                replacementOffset = info.getTagData().getContentStart();
                                alreadyTyped = viewer.getDocument().get(replacementOffset,
                                        offset - replacementOffset);
                                alreadyTyped = alreadyTyped.trim();
                                set = buildTagProposals(alreadyTyped, tagIndex, info, document,
                                        "", "", offset, replacementOffset, false);
                            }
                            else
                            {
                                replacementOffset = info.getTagData().getContentStart();
                                alreadyTyped = viewer.getDocument().get(replacementOffset,
                                        offset - replacementOffset);
                                alreadyTyped = alreadyTyped.trim();
                                set = buildTagProposals(alreadyTyped, tagIndex, info, document,
                                        "", "", offset, replacementOffset, false);
                                // A close tag also gets the name of its open tag, flagged to
                                // appear first, but only when that open tag has no matched end tag
                                // or its end is this tag. The ">" trailing text and cursor offset
                                // 1 place the cursor after '>', e.g. 7 + 1 = 8 for s:Group.
                                MXMLTagData openTag = info.getContainingTag();
                                MXMLTagData openTagEnd = openTag != null ? openTag.findMatchingEndTag() : null;
                                // only the open tag this close tag closes or may close
                                if ( openTag != null && (openTagEnd == null || openTagEnd == info.getTagData()) )
                                {
                                    MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, openTag.getName(), openTag.getName(), HintClassification.UNMAPPED_TAG, HintType.TAG);
                                    prop.setShouldAppearFirst(true);
                                    adaptProposalForDisplay(prop, offset, replacementOffset, 1, "", ">", false);
                                    set.add(prop);
                                }
                            }
                        }
                        else if (curChar == '<'
                                || (curChar == '/' && viewer.getDocument().getChar((offset - 2)) == '<'))
                        {
                            // A just-typed '<', or a '/' directly after '<'; templates are
                            // disabled either way.
                            disableTemplateHints = true;
                            alreadyTyped = viewer.getDocument().get(replacementOffset,
                                    offset - replacementOffset);
                            // After "</" the only proposal is the containing tag's name with '>'
                            // appended; without a containing tag the set stays null. hintInfoFound
                            // is not set here, so at the end of the document the loop retries one
                            // character back.
                            if ( curChar == '/' )
                            {
                                MXMLTagData openTag = info.getContainingTag();
                                if ( openTag != null )
                                {
                                    MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version, openTag.getName(), openTag.getName(), HintClassification.UNMAPPED_TAG, HintType.TAG);
                                    prop.setShouldAppearFirst(true);
                                    adaptProposalForDisplay(prop, offset, replacementOffset, 1, "", ">", false);
                                    set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped.trim(),
                                            new BasicCompletionSorter(), fMatcher);
                                    set.add(prop);
                                }
                            }
                            else
                            {
                                // After '<' the fragment is the text between replacementOffset and
                                // the cursor, and tag proposals are built without another '<'.
                                hintInfoFound = true;
                                set = buildTagProposals(alreadyTyped.trim(), tagIndex, info, document,
                                        "", "", offset, replacementOffset, false);
                            }
                        }
                        else
                        {
                            // need to go backwards to see if we are at a good point for
                            // tag proposals.
                            if (fState == null || isStateValid())
                            {
                                // Runs when there is no proposal state or the state's trigger is
                                // neither '>' nor a space. Scans back from the cursor to the
                                // nearest space, tab, line break or '>' and starts the fragment
                                // just after it, so for a line "  Butt" the fragment is "Butt";
                                // proposals then get '<' prepended. If no delimiter precedes the
                                // cursor, pos ends at -1, the document read below throws, and the
                                // request returns null.
                                int pos = offset - 1;
                                while (pos >= 0)
                                {
                                    char c = document.getChar(pos);
                                    if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '>')
                                    {
                                        pos++;
                                        break;
                                    }
                                    pos--;
                                }
                                replacementOffset = pos;
                                alreadyTyped = viewer.getDocument().get(replacementOffset,
                                        offset - replacementOffset);
                                alreadyTyped = alreadyTyped.trim();
                                set = buildTagProposals(alreadyTyped, tagIndex, info, document, "", "",
                                        offset, replacementOffset, true);
                            }
                        }
                        // A retry happens only when this pass matched no context and the cursor is
                        // at the very end of the document; the second pass uses offset minus one
                        // for the context while offset itself is unchanged, and clears tryPrevious
                        // so no third pass occurs.
                        if (!hintInfoFound && tryPrevious)
                        {
                            // if we fail initially, we will see if there's a location immediately
                            // previous to this point to see if something shows up there. This optimizes
                            // for the case where the following would show up (the • is the cursor
                            // location) <mx:Alert •

                            String docText = viewer.getDocument().get();

                            if (offset == docText.length())
                            {
                                info = new MXMLOffsetInformation(offset - 1, document);
                                tryPrevious = false;
                            }
                            else
                            {
                                // once we try it one time there is no need to
                                // continue trying since we won't find anything using this method
                                info = null;
                            }
                        }
                        else
                        {
                            info = null;
                        }
                    }
                }
                // Templates are added when the state allows them and either templates were not
                // disabled or an attribute-name context was found. isStateValidForTemplateHints is
                // true only with a non-null state, so fState is set when its cycle is read below.
                if ( isStateValidForTemplateHints(contextType) && 
                        (!disableTemplateHints || contextType != null))
                {
                    if ( set == null )
                    {
                        set = new ProposalSet<IFlexCompletionProposal>(alreadyTyped,
                                new BasicCompletionSorter(), fMatcher);
                        ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                        if (cycle != null)
                        {
                            set.setProposalFilter(cycle.getFilter());
                        }
                    }                    
                    addTemplateProposals(viewer, offset, set, contextType);
                }
                // null when no branch built a set.
                if (set != null)
                {
                    return set.toArray();
                }
                else
                {
                    return null;
                }
            }
        }
        catch (BadLocationException ble)
        {
            // Any out-of-range document access in the steps above ends the request with null.
            return null;
        }
        finally
        {
            // The superclass cache is cleared after every request, including early returns and the
            // delegated ActionScript case.
            clearCache();
        }
    }

    /**
     * True when the cursor is exactly at the absolute end of the last value of the attribute under
     * it and the character before that end is a single or double quote, as with the cursor right
     * after label="OK". No attribute data, no values or an unreadable position give false.
     */
    private boolean isCursorAtMXMLAttributeEnd(MXMLOffsetInformation info, IDocument document, int offset)
    {
        try
        {
            MXMLTagAttributeData tagAttributeData = info.getTagAttributeData();
            if ( tagAttributeData == null )
                return false;
            MXMLTagAttributeValue[] values = tagAttributeData.getValues();
            if (values.length <= 0)
                return false;
            int valueEnd = values[values.length - 1].getAbsoluteEnd();
            if ( valueEnd > 0 )
            {
                if ( document.getChar(valueEnd - 1) == '"' ||
                        document.getChar(valueEnd - 1) == '\'' )
                {
                    // If the following char is '"' then there is only one value... that's the one we are in.
                    if ( valueEnd == offset )
                        return true;
                }
            }
        }
        catch (BadLocationException e)
        {
            ;
        }
        return false;
    }

    /**
     * Appends a dot and the state to any name that is not a compiler property: "label" with state
     * "over" becomes "label.over", while "id" stays "id".
     */
    private String getReplacementStringWithState(String replacementString, String visualizedState)
    {
        // do not add states for non-attributes like id and include/excludeFrom
        if (!isCompilerProperty(replacementString))
            return (replacementString).concat(new StringBuilder(Character.toString('.')).append(visualizedState)
                    .toString());
        
        return replacementString;
    }
    
    /**
     * Cleared first so a previous request's state never carries over; set only when the active
     * editor is an MXML editor whose text editor is an MXMLCoreEditor, and may still be null or
     * empty from there.
     */
    protected void findVisualizedState()
    {
        fVisualizedState = null;
        IFlexEditor editor = EditorUtility.getActiveEditor();
        if (editor != null && editor instanceof IMXMLEditor)
        {
            IMXMLEditor mxmlEditor = (IMXMLEditor)editor;
            ITextEditor textEditor = mxmlEditor.getTextEditor();
            if (textEditor instanceof MXMLCoreEditor)
            {
                fVisualizedState = ((MXMLCoreEditor)textEditor).getVisualizedState();
            }
        }
    }
    
    /**
     * Callers treat null and the empty string alike as no visualized state.
     */
    protected String getVisualizedState()
    {
        return fVisualizedState;
    }

    /**
     * Visualized state of the active editor, refreshed at the start of each request by
     * findVisualizedState.
     */
    private String fVisualizedState;
    /**
     * Matcher built at the start of each computeCompletionProposals call and shared by every
     * proposal set created during it.
     */
    private MXMLCompositeFlexNameMatcher fMatcher;

    /**
     * Checks whether the current proposal state allows proposals.
     * 
     * @return true if a proposal state exists and its trigger is valid. false
     *         if there is no state or the state is not valid for specific
     *         reasons.
     */
    private boolean isStateValid()
    {
        boolean valid = true;
        if (fState == null)
        {
            valid = false;
        }
        else
        {
            // A '>' trigger char, or a space when the state is a trigger-char state, makes the
            // state invalid; every other state is valid.
            if (fState.getTriggerChar() == '>'
                    || (fState.isTriggerChar() && fState.isTriggerChar() && fState.getTriggerChar() == ' '))
            {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Returns true if the context specifies that we want to supply template
     * proposals. There are exceptions to this.
     * <ol>
     * <li>open//close tag state</li>
     * </ol>
     * 
     * @param contextType
     * @return true if template hints should be supplied.
     */
    private boolean isStateValidForTemplateHints(String contextType)
    {
        // Also admits templates when a space triggered the request in an attribute-name context,
        // which isStateValid rejects; with no state the answer is always false.
        if (isStateValid()
                || (fState != null
                        && fState.getTriggerChar() == ' ' && MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE
                        .equals(contextType)))
        {
            return true;
        }
        return false;
    }

    /**
     * adds template proposals to this set if possible
     * @param viewer
     * @param offset
     * @param set
     * @param contextType
     */
    private void addTemplateProposals(ITextViewer viewer, int offset,
            ProposalSet<IFlexCompletionProposal> set, String contextType)
    {
        if ( set == null )
        {
            return;
        }
        // A new template processor is asked for templates of the given context type, which is null
        // outside attribute names; the templates join the same set, where the sorters rank them
        // through compareTemplateProposals.
        MXMLCodeTemplateCompletionProcessor templateProcessor = new MXMLCodeTemplateCompletionProcessor();
        IFlexCompletionProposal[] templateProposals = templateProcessor.computeCompletionProposals(
                viewer, offset, contextType);
        for (int i = 0; i < templateProposals.length; i++)
        {
            set.add(templateProposals[i]);
        }
    }

    /**
     * This method is provided as an extension point for providing proposals
     * related to event handling.
     * 
     * @param project -
     *            IProject object for constructing definitions
     * @param info -
     *            Offset information about this location in the document
     * @param attr -
     *            the tag attribute information for the tag event
     * @param information -
     *            the information about the actual tag being used in the
     *            document
     * @param provider -
     *            the document provider
     * @param offset -
     *            the offset for this event.
     * @return The array of proposals using mxml semantics for event handling
     */
    protected MXMLCompletionProposal[] createAdditionalProposalsForEvent(IProject project,
            MXMLOffsetInformation info, ITagEventAttribute attr,
            ITagInformation information, IMXMLDataProvider provider, int offset)
    {
        // Builds one proposal that generates a new handler named from the tag's id and the event,
        // followed by existing methods of the enclosing type that accept the event. The provider
        // is cast to MXMLDocument when an id has to be generated and to IASDataProvider for the
        // scope search, so it must be both here.
        List<MXMLCompletionProposal> results = new ArrayList<MXMLCompletionProposal>();
        String handlerName;
        
        IEventDefinition eventAttribute = attr.getEventTag();
        // An event attribute without an event definition yields no proposals.
        if (eventAttribute == null)
        {
            return new MXMLCompletionProposal[0];
        }
        // The event's type, in display form, is both the import the generated handler needs and
        // the type existing handler parameters are tested against.
        String eventType = eventAttribute.getTypeAsDisplayString();
        
        MXMLOffsetInformation offsetInformation = new MXMLOffsetInformation(offset, provider);
        MXMLTagData tagData = offsetInformation.getTagData();
        
        // tagData comes from a fresh offset lookup at the cursor, which lies in this tag's
        // attribute value.
        String id = tagData.getRawAttributeValue("id");
        IClassDefinition iClass = information.getClassForTag();
        // Falls back to the tag's local name when no class is known for the tag.
        String componentName = iClass != null ? iClass.getBaseName() : tagData
                .getPrefixedXMLName().getName();
        // With no id, one is generated and its trailing number increased until the handler name
        // derived from id and event is not yet defined: if getID gives "button3" for class Button
        // and a click handler for button3 exists, button4 is tried next. An id whose remainder
        // after the class-name length is not an integer, or that is shorter than the class name,
        // makes parseInt throw and the id is kept as it is.
        if (id == null || id.length() == 0)
        {
            // create an id. Its a new id that we need to generate.
            id = getID((MXMLDocument)provider, offsetInformation, information);
            // Store the numeric part to be used when incrementing
            String className = componentName.toLowerCase();
            String numStr = id.length() >= className.length() ? id.substring(className.length()) : "";
            int num = -1;
            
            try
            {
            	// if the numeric part exists
            	num = Integer.parseInt(numStr); 
            	
	            while (true)
	            {
	            	// Check id+handler already exists
	            	handlerName = EventHandlerUtility.getHandlerName(id, attr.getName());
	                if (!((MXMLDocument)provider).definitionExists(handlerName, offset)) 
	                {
	                	// Handler does not already exist - exit loop
	                    break;
	                }
	                
	                // Increase numeric part 
	                num++;
	                
	                // Change the whole id
	                id = className + num;
	            }
            } catch (NumberFormatException e) {
            	// No numeric part of id, so no need to increment it
            }
        }
        
        // The closing quote is appended only when the attribute value text, taken with its quotes,
        // does not already end in a double quote; a value of one character or less counts as
        // lacking it.
        boolean quotePresent = false;
        String value = info.getAttributeValueWithQuotes();
        if ( value != null && value.length() > 1 && value.charAt(value.length() - 1) == '"' )
        {
            quotePresent = true;
        }
        // handlerName is assigned here from id, component name and event name, and this is the
        // name stored on the proposal below.
        String replacementString = EventHandlerUtility.getHandlerSignature(
                handlerName = EventHandlerUtility.getHandlerName(id, componentName, attr.getName()))
                + (quotePresent ? "" : Character.valueOf('"'));
                
        
        // Capitalises the event name for display, so click becomes Click before it is formatted
        // into the localized display text.
        String eventName = new StringBuilder(String.valueOf(Character.toUpperCase(attr.getName()
                .charAt(0)))).append(attr.getName().substring(1)).toString();
        String displayString = MessageFormat.format(Messages.getString("MXMLCompletionProcessor.EventDisplayText"), eventName);
        MXMLEventCompletionProposal eventProposal = new MXMLEventCompletionProposal(provider
                .getMXMLVersion(), displayString, replacementString, HintClassification.SPECIAL,
                HintType.EVENT_HANDLER);
        // The generated proposal carries what adding the handler needs: the event type to import,
        // the handler name and the end offset of the event attribute.
        eventProposal.setIsAutoInserting(false);

        eventProposal.setAddEventHandler(true);
        eventProposal.setQualifiedImportName(eventType);
        eventProposal.setEventHandlerName(handlerName);
        eventProposal.setEventAttributeValueEndOffset(offsetInformation.getTagAttributeData().getEnd());
        results.add(eventProposal);

        List<MXMLCompletionProposal> remainingMethods = new ArrayList<MXMLCompletionProposal>();
        // Existing handlers are searched in the scope of the ActionScript type that contains the
        // cursor; with no containing node only the generated proposal is returned.
        ASOffsetInformation asInfo = ((IASDataProvider) provider).getOffsetInformation(offset);
        IASNode node = asInfo.getContainingNode();
        if (node == null)
        {
            return results.toArray(new MXMLCompletionProposal[results.size()]);
        }
        IASScope searchScope = CodeModelSupport.getContainingTypeScope(node);
        if (searchScope != null)
        {
            List<IDefinition> members = new ArrayList<IDefinition>();
            IDefinition context = searchScope.getDefinition();
            ICompilerProject compilerProject = project.getCompilerProject();
            // Collects functions declared directly in that type, with private access allowed.
            ASDefinitionFilter filter = new ASDefinitionFilter(
                    ClassificationValue.FUNCTIONS, SearchScopeValue.IMMEDIATE_MEMBERS,
                    AccessValue.PRIVATE, context);
            ASScopeUtils.findAllDefinitions(searchScope, compilerProject, filter, members);
            List<String> functions = new ArrayList<String>();
            for (IDefinition definition : members)
            {
                // Variables are skipped and every remaining member is treated as a function.
                if (definition instanceof IVariableDefinition)
                {
                    continue;
                }
                IFunctionDefinition function = (IFunctionDefinition)definition;
                IParameterDefinition[] arguments = function.getParameters();
                // A method qualifies when it takes exactly one parameter whose type resolves and
                // is the event type or a subtype, or is the base Event type; it is proposed as its
                // name followed by "(event)".
                if (arguments != null && arguments.length == 1)
                {
                    IParameterDefinition argument = arguments[0];
                    ITypeDefinition type = argument.resolveType(compilerProject);
                    if ( type == null )
                    {
                        continue;
                    }
                    String variableType = type.getQualifiedName();
                    if (type.isInstanceOf(eventType, compilerProject)
                            || variableType.equals("flash.events.Event"))
                    {
                        String replacement = function.getBaseName() + "(event)";
                        functions.add(replacement);
                    }
                }
            }

            // Sorted with the default locale's collator, so the order follows that locale's rules
            // rather than raw character codes; these come after the generated proposal.
            Collections.sort(functions, Collator.getInstance());
            for (String name : functions)
            {
                MXMLCompletionProposal proposal = new MXMLEventCompletionProposal(provider
                        .getMXMLVersion(), name, name, HintClassification.SPECIAL,HintType.EVENT_HANDLER);
                proposal.setIsAutoInserting(false);
                results.add(proposal);
            }
            results.addAll(remainingMethods);
        }

        return results.toArray(new MXMLCompletionProposal[results.size()]);
    }

    /**
     * Creates an ID that is auto numbered based on the information provided.
     * Numbers are incremented if they exist.
     * 
     * @param document -
     *            document used for searching
     * @param info -
     *            information about the cursor
     * @param tagInfo -
     *            information about the current tag
     * @return unused id with number auto incremented as necessary.
     */
    private String getID(MXMLDocument document, MXMLOffsetInformation info, ITagInformation tagInfo)
    {
        String id = "";
        String attrName = info.getAttributeName();
        MXMLTagData tagData = info.getTagData();
        IClassDefinition iClass = tagInfo.getClassForTag();
        // The lower-cased class base name, or tag local name when no class is known, seeds both
        // the id pattern and the auto-numbered fallback.
        String className = iClass != null ? iClass.getBaseName().toLowerCase() : tagData
                .getPrefixedXMLName().getName().toLowerCase();
        String[] attrNames = tagData.getAttributeNames();
        boolean found = false;

        // Matches the class name followed by at least one digit at the start of a handler value:
        // with "button" and a sibling value "button2_clickHandler(event)" the id is "button2", so
        // the new handler reuses that number.
        Pattern idPattern = Pattern.compile("^" + className + "\\d+");

        for (int i = 0; i < attrNames.length; i++)
        {
            ITagAttribute otherAttr = tagInfo.getTagAttribute(attrNames[i]);
            // Only other event attributes of the same tag are searched, skipping the attribute
            // being completed; the first match wins.
            if (otherAttr != null && otherAttr instanceof ITagEventAttribute
                    && !attrNames[i].equals(attrName))
            {
                // Look for the first event handler that contributes to the id
                String handlerName = tagData.getRawAttributeValue(attrNames[i]);
                if (handlerName != null && handlerName.length() > 0)
                {
                    Matcher matcher = idPattern.matcher(handlerName);
                    if (matcher.find())
                    {
                        id = matcher.group();
                        found = true;
                        break;
                    }
                }
            }
        }

        // Without a match the id comes from the model, with a stateful model asked through its
        // base model; any exception is logged and the empty id is returned, which
        // createAdditionalProposalsForEvent then keeps unchanged.
        if (!found)
        {
            try
            {
                IMXMLModel model = document.getStatefulModel();
                if (model instanceof IStatefulMXMLModel)
                {
                    id = ModelUtils.generateAutoNumberedValueForEvents(((IStatefulMXMLModel)model)
                            .getBaseModel(), className);
                }
                else
                {
                    id = ModelUtils.generateAutoNumberedValueForEvents(model, className);
                }
            }
            catch (Exception e)
            {
                MXMLCorePlugin.log("Could not generate ID", e);
            }
        }
        return id;
    }

    /**
     * This method is provided as an extension point for providing proposals
     * related to style hints.
     * 
     * @param attr -
     *            the style attribute
     * @param information -
     *            the tag information for this script
     * @param provider -
     *            the document provider
     * @param offset -
     *            the offset for this style lookup.
     * @return The array of proposals using mxml semantics for style hints
     */
    protected MXMLCompletionProposal[] createAdditionalProposalsForStyle(ITagStyleAttribute attr,
            ITagInformation information, IMXMLDataProvider provider, int offset)
    {
        // Returns no extra proposals; subclasses can override it, and the skinClass handling only
        // rebuilds its set when this returns some.
        return new MXMLCompletionProposal[0];
    }

    /**
     * Builds a proposal based on whether or not we're allowing potential
     * matches.
     * 
     * @param showPotential -
     *            true if potential
     * @param version -
     *            the mxml version for building the XMLName.
     * @param displayString -
     *            the display string to show the user
     * @param replacementString -
     *            the string to insert into the document when the user selects
     *            the item.
     * @param classification -
     *            the classification of this item
     * @param type -
     *            the type of this item
     * @return the default MXMLCompletionProposal. This should ONLY be
     *         overridden to change the default behavior of the auto selector
     *         and NOT to change presentation or insertion behaviors. Use the
     *         add/adapt methods if that is part of the functionality
     *         requirement for completion.
     */
    protected MXMLCompletionProposal buildProposal(boolean showPotential, MXMLVersion version,
            String displayString, String replacementString, HintClassification classification,
            HintType type)
    {
        // The potential-match preference picks the proposal class; both are built from the same
        // arguments.
        MXMLCompletionProposal retVal;
        if (showPotential)
        {
            retVal = new MXMLCompletionProposal(version, displayString, replacementString,
                    classification, type);
        }
        else
        {
            retVal = new ValidatingMXMLCompletionProposal(version, displayString, replacementString,
                    classification, type);
        }
        return retVal;
    }

    /**
     * Find definition tag information for a tag.
     * 
     * @param curProj
     *            IProject from current document
     * @param document
     *            The source document
     * @param tagName
     *            The tag name whose information we are looking for
     * @return ITagInformation for the tag, if it exists
     */
    protected ITagInformation findDefinitionTagInfo(IProject curProj, MXMLDocument document, String tagName)
    {
        // Only an MXML 4 document whose tag name, resolved through the document's prefix map, lies
        // in the core language namespace is looked up, through its MXML4ClassBridge; every other
        // case returns null.
        ITagInformation tagInfo = null;
        if (document.getCoreMXMLLanguage() instanceof IMXML4Language)
        {
            PrefixedXMLName name = new PrefixedXMLName(tagName, document
                    .getPrefixToXmlNamespaceMap());
            if (name.getXMLNamespace().compareTo(
                        document.getCoreMXMLLanguage().getCoreLanguageURI()) == 0)
            {
                MXMLClassBridge classBridge = document.getClassBridge();
                if (classBridge instanceof MXML4ClassBridge)
                {
                    tagInfo = ((MXML4ClassBridge)classBridge).getDefinitionTagInformation(name);
                }
            }
        }

        return tagInfo;
    }

    /**
     * Classifies a tag name for proposals relative to the containing tag.
     * 
     * @param tagName
     * @param qualTypes
     * @param ignoreContainment
     * @param isRoot
     * @param resolver
     * @return the classification, ILLEGAL if the tag should not be proposed.
     */
    private HintClassification getHintClassification(XMLName tagName, String[] qualTypes,
            boolean ignoreContainment, boolean isRoot, IMXMLChildTagResolver resolver)
    {
        // The candidate tag is resolved first; if it derives from any of the expected type names
        // gathered in TypeInfo it is SPECIAL, whatever containment says.
        IMXMLDataProvider dataProvider = resolver.getIMXMLDataProvider();
        IMXMLCoreLanguage language = dataProvider.getCoreMXMLLanguage();
        IMXMLChildTagResolver tagToCheck = language.getResolver(dataProvider, tagName, resolver
                .getIProject());
        if (tagToCheck.isDerivedFrom(qualTypes))
        {
            return HintClassification.SPECIAL;
        }
        else
        {
            // With containment enforced, only tags the resolver accepts as children are proposed,
            // as LANGUAGE_TAG or MAPPED_TAG; everything else is ILLEGAL.
            if (!ignoreContainment)
            {
                if (resolver.isValidChildTag(tagName, isRoot))
                {
                    return language.isLanguageTag(tagName) ? HintClassification.LANGUAGE_TAG
                            : HintClassification.MAPPED_TAG;
                }
            }
            else
            {
                // With containment ignored, language tags are illegal below the root, the
                // definition language element is illegal at the root, and tags resolving to
                // applications are illegal everywhere.
                if (!isRoot && dataProvider.getCoreMXMLLanguage().isLanguageTag(tagName))
                {
                    return HintClassification.ILLEGAL;
                }
                if (isRoot
                        && dataProvider.getCoreMXMLLanguage() instanceof IMXML4Language
                        && ((IMXML4Language)dataProvider.getCoreMXMLLanguage()).resolveDefinition()
                                .equals(tagName))
                {
                    return HintClassification.ILLEGAL;
                }
                // if the parent is not an application, we need to make sure
                // the tag does not show up as the main element. However if the
                // parent is an app, it may have proposals below it.
                IMXMLChildTagResolver checkForApp = dataProvider.getCoreMXMLLanguage().getResolver(
                        dataProvider, tagName, resolver.getIProject());
                if (!checkForApp.isApplication())
                {
                    return language.isLanguageTag(tagName) ? HintClassification.LANGUAGE_TAG
                            : HintClassification.MAPPED_TAG;
                }
            }
        }
        return HintClassification.ILLEGAL;
    }

    /**
     * Builds a set of tag proposals.
     * 
     * @param typed
     * @param tagIndex -
     *            will always be non-null
     * @param info -
     *            will always be non-null
     * @param document -
     *            will always be non-null
     * @param leading -
     *            the text to place in the display string in front of the actual
     *            tag name.
     * @param trailing -
     *            the text to place in the replacement string following the
     *            contents of the tagName
     * @param offset
     * @param replaceOffset
     * @param addLessThan -
     *            true to add opening tag <'s
     * @return the set of proposals
     */
    private ProposalSet<IFlexCompletionProposal> buildTagProposals(String typed,
            ITagInformationIndex tagIndex, MXMLOffsetInformation info, MXMLDocument document,
            String leading, String trailing, int offset, int replaceOffset, boolean addLessThan)
    {
        // Collects child-tag proposals of the tag under the cursor, then language elements at the
        // root, mapped tags with their alternatives, library definition tags and unmapped tags.
        // ignoreContainment lifts the resolver's child checks; it is set for array or vector tags,
        // for tags whose default property is an untyped array, and for property tags of the
        // containing tag.
        boolean ignoreContainment = false;
        // find the tag name and type
        MXMLTagData parent = null;
        // The tag under the cursor, kept apart because containingTag may be replaced below by the
        // surrounding tag or the document root.
        MXMLTagData tagData = info.getContainingTag();
        MXMLTagData containingTag = tagData;
        MXMLOffsetInformation containing = null;
        XMLName containingTagName = null;
        boolean showPotentialMatches = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("mxmlPotentialMatch");
        if (containingTag == null)
        {
            // Outside any tag the surrounding tag is used, and failing that the root tag.
            containingTag = document.getMXMLData().findTagOrSurroundingTagContainingOffset(offset);
            if (containingTag == null)
            {
                containingTag = document.getMXMLData().getRootTag();
            }
        }
        if (containingTag != null)
        {
            // Offset information at the containing tag's start yields that tag's own parent.
            containing = new MXMLOffsetInformation(containingTag.getStart(), document);
        }
        // build the proposals

        IMXMLChildTagResolver resolver = null;
        IProject projectForDocument = CMFactory.getManager().getProjectForDocument(document);
        if (containing != null && containingTag != null)
        {
            parent = containing.getContainingTag();
            containingTagName = new PrefixedXMLName(containingTag.getName(), document.getMXMLData());
            XMLName parentTagName = null;
            if (parent != null)
            {
                parentTagName = new PrefixedXMLName(parent.getName(), document.getMXMLData());
            }
            // The resolver judges which children the containing tag accepts given its parent; it
            // stays null when no containing tag was found.
            resolver = document.getCoreMXMLLanguage().getResolver(document, containingTagName,
                    parentTagName, projectForDocument);
        }
        MXMLVersion version = document.getMXMLVersion();

        // Favouring properties is requested only when a resolver exists and reports
        // isFlexContainer false.
        ProposalSet<IFlexCompletionProposal> set = new ProposalSet<IFlexCompletionProposal>(typed,
                new PriorityCompletionSorter(resolver != null ? !resolver.isFlexContainer() : false), fMatcher);
        if (fState != null)
        {
            // The cycle is requested without a validator here, unlike the attribute paths.
            ProposalCycle cycle = fState.getCycle(null);
            if (cycle != null)
            {
                set.setProposalFilter(cycle.getFilter());
            }
        }

        // Empty type info without indexes, replaced below when a default property or property type
        // is found.
        TypeInfo typeInfo = new TypeInfo(null, null);
        if (tagData != null)
        {
            // Tag information uses the parent as context when there is one, with MXML 4 definition
            // tags as fallback.
            ITagInformation tagInfo = null;
            if (parent != null)
            {
                tagInfo = tagIndex.getTagInformation(tagData.getName(), parent.getName(), document);
            }
            else
            {
                tagInfo = tagIndex.getTagInformation(tagData.getName(), document);
            }
            if (tagInfo == null && document.getCoreMXMLLanguage() instanceof IMXML4Language)
            {
                tagInfo = findDefinitionTagInfo(projectForDocument,document,tagData.getName());
            }
            if (tagInfo != null)
            {
                // we will return proposals for this tag provided it isn't an
                // instance of array
                // For the tag map prefix
                String prefix = "";
                // The tag's prefix including its colon, e.g. "s:" for "s:Group", or empty for an
                // unprefixed tag; child tag names are formed with it.
                int colonIndex = tagData.getName().indexOf(":");
                if (colonIndex != -1)
                {
                    prefix = tagData.getName().substring(0, colonIndex + 1);
                }
                IClassDefinition tagClass = tagInfo.getClassForTag();
                ITagAdapter[] tagAdapters = tagInfo.getChildTags();

                boolean shouldAdd = true;
                SDKThemeValidator validator = new SDKThemeValidator(document.getLocation());
                validator.setAcceptUnknownThemeStyles(true);
                String visualizedState = getVisualizedState();
                boolean setVisualizedState = false;
                if ((visualizedState != null) && (visualizedState.length() > 0))
                    setVisualizedState = true;
                // Each child tag adapter becomes one proposal: adapters that are tag information
                // are SPECIAL, the rest PROPERTY, and the visualized state suffix is applied as
                // for attributes. The proposal is adapted before its definition is attached, and
                // styles rejected by the theme validator are dropped.
                for (int i = 0; i < tagAdapters.length; i++)
                {
                    shouldAdd = true;
                    HintClassification classification = null;
                    if (tagAdapters[i] instanceof ITagInformation)
                    {
                        classification = HintClassification.SPECIAL;
                    }
                    else
                    {
                        classification = HintClassification.PROPERTY;
                    }
                    String tagName = tagAdapters[i].getTagName(prefix);
                    String replacementString = tagName;
                    if (setVisualizedState)
                    {
                        replacementString = getReplacementStringWithState(
                                replacementString, visualizedState);
                    }
                    MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                            tagName, replacementString, classification, HintType
                                    .valueOf(tagAdapters[i]));
                    adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing,addLessThan);
                    if (tagClass != null)
                    {
                        if (classification == HintClassification.PROPERTY)
                        {
                            ITagAttribute attribute = null;
                            if (tagAdapters[i] instanceof ITagAttribute)
                            {
                                attribute = (ITagAttribute)tagAdapters[i];
                            }
                            else
                            {
                                // Adapters that are not attributes are looked up as attributes by
                                // their unprefixed name.
                                attribute = tagInfo.getTagAttribute(tagAdapters[i].getTagName(""));
                            }
                            if (attribute != null)
                            {
                                if (attribute instanceof ITagEventAttribute)
                                {
                                    IEventDefinition eventTag = ((ITagEventAttribute)attribute)
                                            .getEventTag();
                                    if (eventTag != null)
                                    {
                                        prop.setDefinition(document, eventTag);
                                    }
                                } else if (attribute instanceof ITagStyleAttribute)
                                {
                                    IStyleDefinition styleTag = ((ITagStyleAttribute)attribute)
                                            .getStyleTag();
                                    if (styleTag != null )
                                    {
                                        if ( validator.isValidForTheme(styleTag) )
                                        {
                                            prop.setDefinition(document,styleTag);
                                        } else {
                                            shouldAdd = false;
                                        }
                                    }
                                } else if (attribute instanceof ITagEffectAttribute)
                                {
                                    IEffectDefinition effectTag = ((ITagEffectAttribute)attribute)
                                            .getEffectTag();
                                    if (effectTag != null)
                                    {
                                        prop.setDefinition(document, effectTag);
                                    }

                                } else if (attribute instanceof ITagInspectableAttribute)
                                {
                                    IDefinition variable = ((ITagInspectableAttribute)attribute)
                                            .getInspectable();
                                    if (variable != null)
                                    {
                                        prop.setDefinition(document, variable);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Non-property child tags get the tag's own class as their definition.
                            prop.setDefinition(document, tagClass);
                        }
                    }
                    if ( shouldAdd )
                    {
                        set.add(prop);
                    }
                }
                // When the tag's class has a default property, the types it accepts drive SPECIAL
                // classification, and an untyped array default property also lifts containment
                // checks so any tag may be proposed as an element.
                if (tagClass != null)
                {
                    String propName = tagClass.getDefaultPropertyName(projectForDocument
                            .getCompilerProject());
                    if (propName != null)
                    {
                        typeInfo = getTypeInfo(document, tagClass, propName);
                        if (typeInfo.isArrayType())
                        {
                            // we are inside a tag that has a default property.
                            // Even though the array container may not be
                            // available further in the proposal system, the
                            // contained items should be
                            ignoreContainment = true;
                        }
                    }
                }

                // Inside an Array or Vector tag any tag may be proposed.
                if (isArrayType(tagData.getName(), document))
                {
                    ignoreContainment = true;
                }
            }
            else if (isArrayType(tagData.getName(), document))
            {
                ignoreContainment = true;
            }
            else
            {

                // A tag the index does not know and that is not an array is treated as a property
                // tag of its containing tag: its local name, e.g. dataProvider from
                // mx:dataProvider, selects the property whose types become the expected types, and
                // containment checks are lifted.
                containingTag = tagData.getContainingTag(tagData.getStart());
                if (containingTag != null)
                {
                    tagInfo = tagIndex.getTagInformation(containingTag.getName(), document);
                    if (tagInfo != null)
                    {
                        IClassDefinition currentClass = tagInfo.getClassForTag();
                        String name = tagData.getName();
                        int index = name.indexOf(':');
                        if (index != -1)
                        {
                            name = name.substring(index + 1);
                        }
                        typeInfo = getTypeInfo(document, currentClass, name);
                        ignoreContainment = true;
                        XMLName containingTagName2 = new PrefixedXMLName(containingTag.getName(),
                                document.getMXMLData());
                        IMXMLChildTagResolver resolver2 = document.getCoreMXMLLanguage().getResolver(
                                document, containingTagName2, projectForDocument);
                        // For a property that accepts a factory, the Component language tag is
                        // offered once per prefix bound to its namespace, as SPECIAL, and
                        // containment checks are restored so ordinary child tags are judged
                        // normally.
                        if (resolver2.attributeIsIFactory(name))
                        {
                            // We special case this since it will otherwise show
                            // up at the top. We dont want that, it gets in the
                            // way of the user trying to add tags as children of
                            // this attribute
                            XMLName component = document.getCoreMXMLLanguage().resolveComponent();
                            PrefixMap prefixToXmlNamespaceMap = document
                                    .getPrefixToXmlNamespaceMap();
                            String[] prefixesForNamespace = prefixToXmlNamespaceMap
                                    .getPrefixesForNamespace(component.getXMLNamespace());
                            for (int i = 0; i < prefixesForNamespace.length; i++)
                            {
                                MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                                        component.getName(), component.getName(),
                                        HintClassification.SPECIAL, HintType.PROPERTY);
                                String string = prefixesForNamespace[i];
                                if (string.length() > 0)
                                {
                                    string = new StringBuilder(String.valueOf(string)).append(":").toString();
                                }

                                adaptProposalForDisplay(prop, offset, replaceOffset, 0, 
                                        new StringBuilder(String.valueOf(leading)).append(string).toString(), trailing,addLessThan);
                                prop.setNamespace(component.getXMLNamespace(), false);
                                set.add(prop);
                            }
                            ignoreContainment = false;
                        }
                    }
                }
            }
        }
        boolean isRoot = false;
        // Without a resolver only the plain tag names from the index are offered, all as
        // MAPPED_TAG, and nothing else is added.
        if (resolver == null)
        {
            String[] basicTagNames = tagIndex.getTagNames(document, false);
            for (int i = 0; i < basicTagNames.length; i++)
            {
                MXMLCompletionProposal prop = buildProposal(
                        showPotentialMatches, version, basicTagNames[i], basicTagNames[i],
                        HintClassification.MAPPED_TAG, HintType.TAG);
                adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing,addLessThan);
                set.add(prop);
            }
            return set;
        }
        else
        {
            if (containingTag == null)
            {
                containingTag = tagData;
            }
            // The containing tag, or the tag under the cursor when there is none, decides whether
            // the proposals are for the root.
            isRoot = containingTag != null ? containingTag.isDocumentRoot() : false;
            // In MXML 2009 documents a tag directly inside the definition language element also
            // counts as root, and the resolver's parent is set to that element.
            if (!isRoot
                    && document.getMXMLVersion().isEquivalent(MXMLVersion.MXML_2009)
                    && containingTag != null)
            {
                // check prev level, this may be the top level and it isn't
                // giving us the information we need.
                MXMLTagData maybeLib = containingTag.getContainingTag(containingTag.getStart());
                if (maybeLib != null)
                {
                    XMLName nameToCheck = new PrefixedXMLName(maybeLib.getName(), document
                            .getPrefixToXmlNamespaceMap());
                    if (((IMXML4Language)document.getCoreMXMLLanguage()).resolveDefinition().equals(
                            nameToCheck))
                    {
                        isRoot = true;
                        resolver.setParent(nameToCheck);
                    }
                }
            }

            if (isRoot)
            {

                // At the root every language element the resolver accepts is offered once for each
                // prefix bound to its namespace, as LANGUAGE_TAG.
                XMLName[] elements = document.getCoreMXMLLanguage().getAllLanguageElements();
                for (int i = 0; i < elements.length; i++)
                {
                    if (!resolver.isValidChildTag(elements[i], true))
                    {

                        continue;
                    }
                    PrefixMap prefixToXmlNamespaceMap = document.getPrefixToXmlNamespaceMap();
                    String[] prefixesForNamespace = prefixToXmlNamespaceMap
                            .getPrefixesForNamespace(elements[i].getXMLNamespace());
                    for (int t = 0; t < prefixesForNamespace.length; t++)
                    {
                        MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                                elements[i].getName(), elements[i].getName(),
                                HintClassification.LANGUAGE_TAG, HintType.TAG);
                        prop.setNamespace(elements[i].getXMLNamespace(), true);
                        String string = prefixesForNamespace[t];
                        if (string.length() > 0)
                        {
                            string = new StringBuilder(String.valueOf(string)).append(":").toString();
                        }
                        adaptProposalForDisplay(prop, offset, replaceOffset, 0, new StringBuilder(String.valueOf(leading)).append(string).toString(), trailing,addLessThan);
                        set.add(prop);
                    }
                }

            }
        }
        // Mapped tag names from the index, asked with the negation of isRoot; "*" and "void" are
        // skipped below.
        String[] basicTagNames = tagIndex.getTagNames(document, !isRoot);
        String[] qualifiedNames = typeInfo.getQualifiedNames();
        for (int i = 0; i < basicTagNames.length; i++)
        {
            XMLName tagName = new PrefixedXMLName(basicTagNames[i], document.getMXMLData());
            if ("*".equals(tagName.getName()) || "void".equals(tagName.getName()))
            {
                continue;
            }
            HintClassification classification = getHintClassification(tagName, qualifiedNames,
                    ignoreContainment, isRoot, resolver);
            
            List<TagDefinitionInfo> tagsForAlternativeProposals = null;
            
            if (classification != HintClassification.ILLEGAL)
            {
                MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                        basicTagNames[i], basicTagNames[i], classification, HintType.TAG);
                // Tags without a class, or whose tag information reports an ActionScript or Flex
                // builtin, carry only a namespace; other tags get their class as definition and
                // may bring alternative proposals.
                ITagInformation information = tagIndex.getTagInformation(tagName, document);
                if (information == null || information.getClassForTag() == null
                        || information.isActionScriptBuiltin() || information.isFlexBuiltin())
                {
                    if (information != null)
                    {
                        prop.setNamespace(tagName.getXMLNamespace(), information
                                .isActionScriptBuiltin()
                                || information.isFlexBuiltin());
                    }
                }
                else
                {
                    IClassDefinition classForTag = information.getClassForTag();
                    if ( classForTag != null )
                    {
                        prop.setDefinition(document, classForTag);
                        tagsForAlternativeProposals = getTagsForAlternativeProposals(classForTag,projectForDocument,version,prop.isRecommended(),document);
                    }
                }
                adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing,addLessThan);
                set.add(prop);
                // Each alternative tag that classifies as legal is offered too, recording through
                // setReplacedTag which mapped tag it stands in for.
                if ( tagsForAlternativeProposals != null )
                {
                    // adds proposals for these tags
                    for(TagDefinitionInfo  tagDefinitionInfo : tagsForAlternativeProposals)
                    {
                        PrefixedXMLName prefixedXMLName = new PrefixedXMLName(tagDefinitionInfo.tagName, document.getMXMLData());
                        classification = getHintClassification(prefixedXMLName, qualifiedNames, ignoreContainment, isRoot, resolver);
                        if ( classification != HintClassification.ILLEGAL ){
                            MXMLCompletionProposal proposal = buildProposal(showPotentialMatches, version, tagDefinitionInfo.tagName, tagDefinitionInfo.tagName, classification, HintType.TAG);
                            proposal.setDefinition(document,tagDefinitionInfo.definition);
                            proposal.setReplacedTag(basicTagNames[i]);
                            adaptProposalForDisplay(proposal, offset, replaceOffset, 0, leading, trailing,addLessThan);
                            set.add(proposal);
                        }
                    }
                }
            }
        }

        // Offer the fx library definition tags as unmapped tags.
        if (document.getCoreMXMLLanguage() instanceof IMXML4Language)
        {
            // Library definition tags are proposed under each prefix bound to the language
            // namespace named here, as UNMAPPED_TAG, when containment is ignored or the containing
            // tag accepts them; the class bridge of an MXML 4 document is cast to
            // MXML4ClassBridge.
            String[] namespaces = document.getPrefixToXmlNamespaceMap().getPrefixesForNamespace(
                    "http://ns.adobe.com/mxml/2009");
            IMXMLChildTagResolver tagResolver = document.getCoreMXMLLanguage().getResolver(document, containingTagName, projectForDocument);
            ITagInformation[] libraryDefinitionsTagInformation = ((MXML4ClassBridge)document
                    .getClassBridge()).getLibraryDefinitionsTagInformation();
            for (ITagInformation tagInfo : libraryDefinitionsTagInformation)
            {
                String tagName = tagInfo.getName().getName();
                if ( ignoreContainment || 
                        tagResolver.isValidChildTag(new XMLName(
                        document.getCoreMXMLLanguage().getCoreLanguageURI(), tagName),
                        isRoot) )
                {
                    for (int n = 0; n < namespaces.length; n++)
                    {
                        MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                                tagName, tagName, HintClassification.UNMAPPED_TAG, HintType.TAG);
                        prop.setDefinition(document, tagInfo.getClassForTag());
                        String ns = namespaces[n];
                        if (ns.length() > 0)
                        {
                            ns = new StringBuilder(String.valueOf(ns)).append(":").toString();
                        }
                        adaptProposalForDisplay(prop, offset, replaceOffset, 0, new StringBuilder(
                                String.valueOf(leading)).append(ns).toString(), trailing,addLessThan);
                        set.add(prop);
                    }
                }
            }
        }

        // Each unmapped tag gets a prefix not yet used for its namespace and is displayed and
        // inserted as prefix, colon and name, or just the name when the prefix is empty;
        // setShouldAddXMLNS records the prefix and namespace. The classification only excludes
        // ILLEGAL tags, and legal ones are always UNMAPPED_TAG.
        PrefixManager prefixManager = new PrefixManager(document);
        XMLName[] unmappedTagNames = tagIndex.getUnmappedTagNames(document);
        for (int i = 0; i < unmappedTagNames.length; i++)
        {
            String xmlNamespace = unmappedTagNames[i].getXMLNamespace();
            String tagName = unmappedTagNames[i].getName();
            if ("*".equals(tagName) || "void".equals(tagName))
            {
                continue;
            }
            // A prefix is created for every tag in the loop, using the project of the document's
            // file.
            String prefix = prefixManager.createUnusedPrefix(xmlNamespace, ActionScriptCore
                    .getProject(document.getIFile()).getProject());
            String uiPrefix = new StringBuilder(String.valueOf(prefix)).append((prefix.length() > 0 ? ":" : "")).toString();
            HintClassification classification = getHintClassification(unmappedTagNames[i],
                    typeInfo.getQualifiedNames(), ignoreContainment, isRoot, resolver);
            if (classification != HintClassification.ILLEGAL)
            {
                MXMLCompletionProposal prop = buildProposal(showPotentialMatches, version,
                        new StringBuilder(String.valueOf(uiPrefix)).append(tagName).toString(), new StringBuilder(String.valueOf(uiPrefix)).append(tagName).toString(),
                        HintClassification.UNMAPPED_TAG, HintType.TAG);
                ITagInformation information = tagIndex.getTagInformation(unmappedTagNames[i],
                        document);
                if (information == null || information.getClassForTag() == null)
                {
                    prop.setNamespace(unmappedTagNames[i].getXMLNamespace(), false);
                }
                else
                {
                    prop.setDefinition(document, information.getClassForTag());
                }
                prop.setShouldAddXMLNS(prefix, new String[] { xmlNamespace });
                adaptProposalForDisplay(prop, offset, replaceOffset, 0, leading, trailing,addLessThan);
                set.add(prop);
            }
        }

        return set;
    }

    /**
     * For each alternative class of the given class under the document's MXML version, every tag
     * mapped to that class is returned as prefix, colon and name together with that class, but
     * only when the tag's namespace already has a prefix in the document; the list is empty when
     * none qualify.
     */
    private List<TagDefinitionInfo> getTagsForAlternativeProposals(IClassDefinition definition, IProject project, MXMLVersion mxmlVersion, boolean isRecommended, MXMLDocument document)
    {
        List<TagDefinitionInfo> tags = new ArrayList<TagDefinitionInfo>();
        ICompilerProject compilerProject = project.getCompilerProject();
        Version version = new Version(mxmlVersion.getVersion());
        IClassDefinition [] replacedClasses = definition.getAlternativeClasses(compilerProject, version);
        if ( replacedClasses.length > 0 )
        {
            PrefixManager manager = new PrefixManager(document);
            for(int c = 0; c < replacedClasses.length; c++)
            {
                XMLName [] tagsForClass = ((ITagInformationIndex)project.getIndex("tagInfo")).getTagsForClass(replacedClasses[c]);
                for(int t = 0; t < tagsForClass.length; t++)
                {
                    String existingPrefix = manager.getExistingPrefix(tagsForClass[t].getXMLNamespace());
                    if ( existingPrefix != null ) // only add if can create a prefix for the mapping.
                    {
                        tags.add(new TagDefinitionInfo(new StringBuilder(String.valueOf(existingPrefix)).append(":").append(tagsForClass[t].getName()).toString(), replacedClasses[c]));
                    }
                }
            }
            return tags;
        }
        return tags;
    }

    
    /**
     * This method will give you the auto-completion string base on the character following the offset in the document and the state of auto-complete
     * @param document
     * @param offset
     * @return pair with string -> character filled in an empty set, cursor offset -> offset at which the cursor should be placed.
     */
    private Pair<String, Integer> getAutoQuoteInformation(IDocument document, int offset)
    {
        // Trailing text after an attribute name is =\"\" with auto-quote on and =\" with it off;
        // both put the cursor 2 characters in, right after the opening quote.
        String trailingChars = "";
        int cursorOffset = 0;
        if( MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean("caAutoQuote") )
        {
            trailingChars = "=\"\"";
            cursorOffset = 2;
        } else {
            trailingChars = "=\"";
            cursorOffset = 2;
        }
        try
        {
            // When the next character can start an identifier a space is appended, so the inserted
            // attribute does not run into the next one. At the end of the document getChar throws
            // and the default pair is returned.
            char followingChar = document.getChar(offset);
            if ( CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(followingChar) )
            {
                trailingChars = new StringBuilder(String.valueOf(trailingChars)).append(' ').toString();
            }
            // An existing '=', single quote or double quote after the cursor yields no trailing
            // text and no cursor offset.
            switch ( followingChar)
            {
                case '=' : 
                case '\'': 
                case '"':
                    return new Pair<String, Integer>("",0); // we dont want to disturb an already existing quote or '='
                default:
                    break;
            }
        }
        catch (BadLocationException ble) {;}
        return new Pair<String, Integer>(trailingChars,cursorOffset);
    }
    
    /**
     * Every state of the class bridge becomes a validating STATE proposal whatever the
     * potential-match preference; quote text is applied only when isAttr is true, and the provider
     * is cast to IDocument to read the next character.
     */
    private ICompletionProposal[] getStateProposals(IMXMLDataProvider provider, MXML4ClassBridge bridge, 
            String alreadyTyped, int offset, int replacementOffset, boolean isAttr){
        ProposalSet<IFlexCompletionProposal> set = new ProposalSet<IFlexCompletionProposal>(
                alreadyTyped, new BasicCompletionSorter(), fMatcher);
        IStateDefinitionBase[] states = bridge.getStates();
        
        Pair<String, Integer> information = getAutoQuoteInformation((IDocument)provider, offset);
        if ( !isAttr )
            information = new Pair<String, Integer>("", 0);
            
        for(int i = 0; i < states.length; i++)
        {
            ValidatingMXMLCompletionProposal prop = new ValidatingMXMLCompletionProposal(provider.getMXMLVersion(), states[i].getBaseName(), states[i].getBaseName(), HintClassification.STATE, HintType.STATE);
            adaptProposalForDisplay(prop, offset, replacementOffset, information.getRight(), "", information.getLeft(), false);
            set.add(prop);
            
        }
        return set.toArray();
    }
    
    /**
     * Returns true if this is a fx:Array, fx:Vector or mx:Array array definition
     * 
     * @param tagName
     * @param provider
     * @return true if this is a fx:Array, fx:Vector or mx:Array array definition
     */
    private boolean isArrayType(String tagName, IMXMLDataProvider provider)
    {
        // True for the core language's Array tag and, in MXML 4, also for its Vector tag, with the
        // name resolved through the document's prefix data.
        XMLName arrayName = provider.getCoreMXMLLanguage().resolveArray();
        XMLName ourTag = new PrefixedXMLName(tagName, provider.getMXMLData());
        if (ourTag.equals(arrayName))
        {
            return true;
        }
        else if (provider.getCoreMXMLLanguage() instanceof IMXML4Language)
        {
            return ((IMXML4Language)provider.getCoreMXMLLanguage()).resolveVector()
                    .equals(ourTag);
        }
        return false;
    }

    /**
     * Returns a type information instance from the info provided. The
     * IClassNameIndex and IInterfaceDefinition index are only provided for
     * convenience for looking up the type info.
     * 
     * @param provider
     * @param clazz
     * @param name
     * @return the type info.
     */
    private TypeInfo getTypeInfo(MXMLDocument provider, IClassDefinition clazz, String name)
    {
        // Empty type info without indexes when no class, file or project is available.
        if (clazz == null)
        {
            return new TypeInfo(null, null);
        }
        // Looks for a public, non-static variable of that name in every scope of the class.
        ASDefinitionFilter filter = new ASDefinitionFilter(
                ClassificationValue.VARIABLES, SearchScopeValue.ALL_SCOPES, AccessValue.PUBLIC, clazz);
        filter.setExcludedModifier(ASModifier.STATIC);
        IFile iFile = provider.getIFile();
        if (iFile == null)
        {
            return new TypeInfo(null, null);
        }
        IProject project = CMFactory.getManager().getProjectForFile(iFile.getLocation());
        if (project == null)
        {
            return new TypeInfo(null, null);
        }
        IDefinition type = MemberedDefinitionUtils.getMemberByName(clazz, project
                .getCompilerProject(), name, filter);
        IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
        IInterfaceNameIndex interfaceNameIndex = (IInterfaceNameIndex)project
                .getIndex("interface");
        TypeInfo retVal = new TypeInfo(interfaceNameIndex, classNameIndex);
        boolean isTypedProperty = false;

        // No such variable: for each tag mapped to the class, a style attribute of that name adds
        // its type, and the result is returned without further checks.
        if ( !(type instanceof IVariableDefinition) )
        {
            // Try retrieving a style value
            ITagInformationIndex tagInformationIndex = (ITagInformationIndex)project.getIndex("tagInfo");
            XMLName[] forClass = tagInformationIndex.getTagsForClass(clazz);
            for(int i = 0; i < forClass.length; i++)
            {
                ITagInformation tagInformation = tagInformationIndex.getTagInformation(forClass[i], provider);
                if ( tagInformation != null )
                {
                    ITagAttribute attribute = tagInformation.getTagAttribute(name);
                    if ( attribute != null && attribute instanceof ITagStyleAttribute )
                    {
                        IStyleDefinition metaAttribute = ((ITagStyleAttribute)attribute).getStyleTag();
                        String value = metaAttribute != null ? metaAttribute.getTypeAsDisplayString() : null;
                        if ( value != null )
                        {
                            retVal.add(value);
                        }
                    }
                }
            }
            return retVal;
        }
        
        
        ITypeDefinition definition = ((IVariableDefinition)type)
                .resolveType(project.getCompilerProject());
        boolean isArrayObjectType = false;

        // Inspectable metadata: a type of Array turns on data types and any other type is added;
        // either way the declared type is not added later. Its arrayType value is added too, and a
        // missing value adds nothing.
        IMetaTag metaTag = type.getMetaTagByName("Inspectable");
        if (metaTag != null)
        {
            // add the type
            String singleValue = metaTag.getAttributeValue("type");
            if (singleValue != null && singleValue.length() > 0)
            {
                isArrayObjectType = true;
                if (singleValue.equals("Array"))
                {
                    retVal.setAddDataTypes(true);
                }
                else
                retVal.add(singleValue);
            }
            // add the array types
            retVal.add(metaTag.getAttributeValue("arrayType"));
        }
        metaTag = type.getMetaTagByName("ArrayElementType");
        if (metaTag != null)
        {

            // The first attribute value of ArrayElementType, and below of InstanceType, is taken
            // as a type name; the metadata is expected to carry at least one attribute, and either
            // marks the property as typed.
            String singleValue = metaTag.getAllAttributes()[0].getValue();

            if (singleValue != null)
            {
                retVal.add(singleValue);
                isTypedProperty = true;
            }
        }
        metaTag = type.getMetaTagByName("InstanceType");
        if (metaTag != null)
        {
            String value = metaTag.getAllAttributes()[0].getValue();
            if (value != null)
            {
                retVal.add(value);
                isTypedProperty = true;
            }
        }
        metaTag = type.getMetaTagByName("RichTextContent");
        if ( metaTag != null)
        {
            // RichTextContent properties accept FlowElement instances.
            retVal.add("flashx.textLayout.elements.FlowElement");
            isTypedProperty = true;
        }
        // Declared type Object turns on data types; Array does too and marks an array only without
        // element-type metadata; other types are added unless Inspectable named one, a Vector
        // reduced to its element type first. An Array property with ArrayElementType naming
        // UIComponent adds that class and is not an array type.
        if (definition != null)
        {
            if (definition.getQualifiedName().equals("Object"))
            {
                retVal.setAddDataTypes(true);
            }
            else if (definition.getQualifiedName().equals("Array"))
            {
                retVal.setAddDataTypes(true);
                if (!isTypedProperty)
                {
                    retVal.setIsArrayType(true);
                }
            }
            else if ( !isArrayObjectType )
            {
                // this is to handle Vector
                if (definition instanceof IAppliedVectorDefinition)
                {
                    definition = ((IAppliedVectorDefinition)definition)
                            .resolveElementType(project.getCompilerProject());
                }

                if (definition != null)
                {
                    retVal.add(definition.getQualifiedName());
                }
            }
        }
        return retVal;
    }

    /**
     * No context information is offered; the other context-information methods below likewise
     * return null.
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
    {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // The plugin's autoChars string; when the editor-core customTriggers preference is on, the
        // editor-core autoChars string is appended, so a character may appear twice.
        String defaultChars = MXMLCorePlugin.getDefault().getPreferenceStore().getString(
                "autoChars");
        if (EditorCore.getDefault().getPreferenceStore().getBoolean(
                "customTriggers"))
        {
            defaultChars = new StringBuilder(String.valueOf(defaultChars)).append(EditorCore.getDefault().getPreferenceStore().getString(
					"autoChars")).toString();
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

    /**
     * Shorthand with no cursor adjustment, no leading or trailing text and no '<'.
     */
    protected void adaptProposalForDisplay(FlexCompletionProposal proposal, int offset,
            int replacementOffset)
    {
        adaptProposalForDisplay(proposal, offset, replacementOffset, 0, "", "", false);
    }

    /**
     * This adapts a proposal for display to the user. Override this method if
     * you'd like to change behavior for proposals.
     * 
     * @param proposal -
     *            the proposal. Non-null
     * @param offset -
     *            the cursor location
     * @param replacementOffset -
     *            the location in the document of the start of the replaced text
     */
    protected void adaptProposalForDisplay(FlexCompletionProposal proposal, int offset,
            int replacementOffset, int cursorOffset, String leading, String trailing, boolean addLessThan)
    {
        // Reads the proposal's current strings and prefixes them, so it must run once per
        // proposal. With replacement "Button", leading "s:", no trailing text and addLessThan
        // true, the insertion is "<s:Button", the display "s:Button", the replaced range runs from
        // replacementOffset to the cursor, and the cursor goes to 6 + 2 + 0 + 1 = 9. Trailing text
        // is not counted, so cursorOffset decides how far into it the cursor goes.
        String replaceString = proposal.getReplacementString();
        proposal.setIntialOffset(offset);
        // basically, leave all the semantics as they are, just append anything
        // that is given to you
        String replacementString = new StringBuilder(String.valueOf(leading)).append(replaceString).append(trailing).toString();
        if ( addLessThan )
        {
            replacementString = new StringBuilder(String.valueOf('<')).append(replacementString).toString();
        }
        proposal.setReplacementString(replacementString);
        proposal.setDisplayString(new StringBuilder(String.valueOf(leading)).append(proposal.getDisplayString()).toString());
        proposal.setReplacementOffset(replacementOffset);
        proposal.setReplacementLength(offset - replacementOffset);
        proposal.setCursorOffset(replaceString.length() + leading.length() + cursorOffset + (addLessThan ? 1 : 0));
    }

    /**
     * null means no state, which isStateValid treats as invalid.
     */
    public FlexProposalState getProposalState()
    {
        return fState;
    }

    public void setProposalState(FlexProposalState state)
    {
        fState = state;
    }

    /**
     * Proposal state given by the caller through setProposalState; it decides cycling, template
     * eligibility and whether the bare-word tag path runs, and may be null.
     */
    private FlexProposalState fState;

    public char[] getImplicitCompletionProposalRequeryChars()
    {
        // Only '/', which computeCompletionProposals also treats specially when it is the trigger
        // char.
        return new char[] { '/' };
    }
    
    public char[] getDefaultAutoActivationChars()
    {
		// Only the plugin's autoChars string, without the custom trigger characters.
		String defaultChars = MXMLCorePlugin.getDefault().getPreferenceStore().getString(
		"autoChars");
		return defaultChars.toCharArray();
    }

	/**
     * compares template proposals with MXML proposals.
     * 
     * @param proposal1
     * @param proposal2
     * @return
     */
    private int compareTemplateProposals(IFlexCompletionProposal proposal1, IFlexCompletionProposal proposal2)
    {
    	// Two templates compare case-insensitively and never report equal, returning 1 on a tie; a
    	// template sorts after an MXML proposal and an MXML proposal before a template; any other
    	// pair compares display strings case-sensitively.
    	int compareTo = proposal1.getDisplayString().compareTo(proposal2.getDisplayString());
    	if ( proposal1 instanceof MXMLCodeTemplateCompletionProposal && proposal2 instanceof MXMLCodeTemplateCompletionProposal )
    	{
    		compareTo = proposal1.getDisplayString().compareToIgnoreCase(proposal2.getDisplayString());
    		if ( compareTo == 0 )
    		{
    			return 1;
    		}
    	}
        if ( proposal1 instanceof MXMLCodeTemplateCompletionProposal && proposal2 instanceof MXMLCompletionProposal )
        {
            return 1;
        }
        if ( proposal2 instanceof MXMLCodeTemplateCompletionProposal && proposal1 instanceof MXMLCompletionProposal )
        {
            return -1;
        }
        return compareTo;
    }
}
