/*
 * Computes content-assist proposals and parameter hints for an ActionScript editor built on the
 * JFace text framework. computeCompletionProposals first tries the superclass cache. It then
 * stores the viewer, the caret offset and a node offset in instance fields that the helpers read.
 * The node offset is the caret pulled back over trailing whitespace or blank lines. The method
 * asks the document's IASDataProvider for offset and completion information and passes the
 * completion category to buildActionScriptProposals. That method sends each category to a builder
 * that turns definitions into ActionScriptCompletionProposal objects, collected in a ProposalSet
 * ordered by one of the nested comparators and filtered by the shared name matcher and any
 * proposal cycle; the fields are cleared in finally blocks, so the helpers only work during one of
 * the two compute calls.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IAccessorDefinition;
import com.adobe.flash.compiler.definitions.IAppliedVectorDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IConstantDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IParameterDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flash.compiler.tree.as.IBlockNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IDynamicAccessNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IOperatorNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.ContextInformation;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateCompletionProcessor;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.as.core.contentassist.metadata.MetadataCompletionProcessor;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.filters.DuplicateFunctionFilter;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.contentassist.AbstractCachingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.FlexProposalState;
import com.adobe.flexide.editorcore.contentassist.ICyclingCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleValidator;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Per-request state (viewer, caret offset, node offset) lives in fields that the compute methods
 * set and clear, while the project stays after a request. The proposal state set through
 * setProposalState persists across requests and decides whether automatic or triggered requests
 * are answered at all.
 */
public class ActionScriptCompletionProcessor extends AbstractCachingCompletionProcessor implements ICyclingCompletionProcessor
{
    /**
     * Orders proposals by kind: arguments, locals, static variables, member variables, member and
     * overridden functions, static functions, package variables, package functions, classes and
     * interfaces, packages, namespaces, then local namespaces. Within one kind the proposal's own
     * compareTo decides. In member access mode the static variables and functions move to just
     * after packages. A pair that is not two ActionScriptCompletionProposal objects, or that
     * matches none of the kinds, falls back to display-string order with code templates last.
     */
    private static class ProposalSorter implements Comparator<IFlexCompletionProposal> 
    {
        /**
         * True when completion follows a member access; it only changes where static variables and
         * static functions are ranked.
         */
        private boolean fMemberAccessMode; 
        /**
         * Qualified names imported at the caret; read only by sortMatchingTLDefinitions to break
         * ties between top-level definitions with the same short name.
         */
        private HashSet<String> fImports;
        public ProposalSorter(List<String> imports, boolean memberAccessMode) {
            fMemberAccessMode = memberAccessMode; 
            fImports = new HashSet<String>(imports);
        }  

        /**
         * Variant without member access mode, used for the folder proposal and as the base of
         * TypeAwareProposalSorter.
         */
        public ProposalSorter(List<String> imports) {
            fMemberAccessMode = false; 
            fImports = new HashSet<String>(imports);
        } 

        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {

            // Each kind block below returns as soon as either proposal has that kind, so a kind
            // checked earlier always sorts ahead of a later one; a block is only reached when
            // neither proposal had any earlier kind.
            if(o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                ActionScriptCompletionProposal prop1 = (ActionScriptCompletionProposal)o1;
                ActionScriptCompletionProposal prop2 = (ActionScriptCompletionProposal)o2;

                // A proposal whose matcher id is CamelCaseMatcher sorts ahead of any other
                // proposal, whatever its kind; when both or neither came from that matcher, the
                // comparison goes on to the kind checks.
                if("CamelCaseMatcher".equals(prop1.getMatcherId()) && !"CamelCaseMatcher".equals(prop2.getMatcherId())) return -1;
                if(!"CamelCaseMatcher".equals(prop1.getMatcherId()) && "CamelCaseMatcher".equals(prop2.getMatcherId())) return 1;

                // A void proposal sorts before a class or interface whose name starts with V or v,
                // and after every other proposal; the else branch is the mirror case. Example:
                // void comes before Vector but after a local variable named value.
                if(prop1.isType(ASType.VOID)) {
                    if(prop2.isType(ASType.CLASS) || prop2.isType(ASType.INTERFACE)) {
                        // preference of V to other letters
                        switch(prop2.getName().charAt(0)) {
                        case 'V': case 'v':
                            return -1;
                        }
                    }
                    // non-classes always sort below void
                    return 1;
                } else if(prop2.isType(ASType.VOID)) {
                    if(prop1.isType(ASType.CLASS) || prop1.isType(ASType.INTERFACE)) {
                        // preference of V to other letters
                        switch(prop1.getName().charAt(0)) {
                        case 'V': case 'v':
                            return 1;
                        }
                    }
                    // non-classes always sort above void
                    return -1;
                }

                // 0 - Function Arguments
                if(prop1.isType(ASType.ARGUMENT)) {
                    if(prop2.isType(ASType.ARGUMENT)) {
                        // Same kind on both sides: the proposals' own compareTo decides.
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.ARGUMENT)) {
                        return 1;
                    }
                }
                // 1 - Function Local Variables
                if(prop1.isType(ASType.LOCAL_VARIABLE)) {
                    if(prop2.isType(ASType.LOCAL_VARIABLE)) {
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.LOCAL_VARIABLE)) {
                        return 1;
                    }
                }

                // 2 - Class Static Variables
                if(!fMemberAccessMode) {
                    // Outside member access mode, static variables rank right after locals; in
                    // member access mode this block is skipped and the same test runs again after
                    // packages.
                    if(prop1.isType(ASType.STATIC_VARIABLE)) {
                        if(prop2.isType(ASType.STATIC_VARIABLE)) {
                            int compare = prop1.compareTo(prop2); 
                            // When two statics compare equal, for example same-named constants of
                            // different classes, the tie goes to qualified name and imports.
                            if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                            return compare;
                        } else {
                            return -1;
                        }
                    } else {
                        if(prop2.isType(ASType.STATIC_VARIABLE)) {
                            return 1;
                        }
                    }
                }

                // 3 - Class Member Variables
                if(prop1.isType(ASType.MEMBER_VARIABLE)) {
                    // Member variables rank after statics in normal mode, and directly after
                    // locals in member access mode.
                    if(prop2.isType(ASType.MEMBER_VARIABLE)) {
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.MEMBER_VARIABLE)) {
                        return 1;
                    }
                }

                // 4 - Class Member Functions
                if(prop1.isType(ASType.MEMBER_FUNCTION) || prop1.isType(ASType.OVERRIDDEN_FUNCTION)) {
                    // Overridden functions share one rank with member functions, so override
                    // prototypes sort among ordinary members.
                    if(prop2.isType(ASType.MEMBER_FUNCTION) || prop2.isType(ASType.OVERRIDDEN_FUNCTION)) {
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.MEMBER_FUNCTION) || prop2.isType(ASType.OVERRIDDEN_FUNCTION)) {
                        return 1;
                    }
                }

                // 5 - Class Static Functions
                if(!fMemberAccessMode) {
                    // Static functions get the same treatment as static variables: early in normal
                    // mode, and moved after packages in member access mode.
                    if(prop1.isType(ASType.STATIC_FUNCTION)) {
                        if(prop2.isType(ASType.STATIC_FUNCTION)) {
                            int compare = prop1.compareTo(prop2); 
                            if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                            return compare;
                        } else {
                            return -1;
                        }
                    } else {
                        if(prop2.isType(ASType.STATIC_FUNCTION)) {
                            return 1;
                        }
                    }
                }

                // 6 - Package Level Variable
                if(prop1.isType(ASType.PACKAGE_VARIABLE)) {
                    // Package-level variables and functions both break name ties through
                    // sortMatchingTLDefinitions, since two packages can declare the same short
                    // name.
                    if(prop2.isType(ASType.PACKAGE_VARIABLE)) {
                        int compare = prop1.compareTo(prop2); 
                        if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                        return compare;
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.PACKAGE_VARIABLE)) {
                        return 1;
                    }
                }		
                // 7 - Package Level Functions
                if(prop1.isType(ASType.PACKAGE_FUNCTION)) {
                    if(prop2.isType(ASType.PACKAGE_FUNCTION)) {
                        int compare = prop1.compareTo(prop2); 
                        if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                        return compare;
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.PACKAGE_FUNCTION)) {
                        return 1;
                    }
                }

                // 8 - Classes/Interfaces
                if(prop1.isType(ASType.CLASS) || prop1.isType(ASType.INTERFACE)) {
                    // Two classes named Event in different packages compare equal by short name
                    // here; sortMatchingTLDefinitions then picks by qualified name and imports.
                    if(prop2.isType(ASType.CLASS) || prop2.isType(ASType.INTERFACE)) {
                        int compare = prop1.compareTo(prop2); 
                        if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                        return compare;
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.CLASS) || prop2.isType(ASType.INTERFACE)) {
                        return 1;
                    }
                }

                // 9 - Packages
                if(prop1.isType(ASType.PACKAGE)) {
                    // Packages compare by their own ordering only, with no import tie-break.
                    if(prop2.isType(ASType.PACKAGE)) {
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.PACKAGE)) {
                        return 1;
                    }
                }

                // in member access mode, statics sort after packages
                if(fMemberAccessMode) {
                    // 10 - Class Static Variables
                    if(prop1.isType(ASType.STATIC_VARIABLE)) {
                        // Reached only in member access mode, where statics sort after packages.
                        if(prop2.isType(ASType.STATIC_VARIABLE)) {
                            int compare = prop1.compareTo(prop2); 
                            if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                            return compare;
                        } else {
                            return -1;
                        }
                    } else {
                        if(prop2.isType(ASType.STATIC_VARIABLE)) {
                            return 1;
                        }
                    }

                    // 11 - Class Static Functions
                    if(prop1.isType(ASType.STATIC_FUNCTION)) {
                        // Same rule for static functions in member access mode.
                        if(prop2.isType(ASType.STATIC_FUNCTION)) {
                            int compare = prop1.compareTo(prop2); 
                            if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                            return compare;
                        } else {
                            return -1;
                        }
                    } else {
                        if(prop2.isType(ASType.STATIC_FUNCTION)) {
                            return 1;
                        }
                    }

                }

                // 12 - Namespace
                if(prop1.isType(ASType.NAMESPACE)) {
                    // Namespaces rank after every other definition kind and use the import
                    // tie-break.
                    if(prop2.isType(ASType.NAMESPACE)) {
                        int compare = prop1.compareTo(prop2); 
                        if (compare == 0) return sortMatchingTLDefinitions(prop1, prop2);
                        return compare;
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.NAMESPACE)) {
                        return 1;
                    }
                }

                // 13 - Local Namespaces
                if(prop1.isType(ASType.LOCAL_NAMESPACE)) {
                    // Local namespaces are the last kind; anything left, such as OTHER or EVENT
                    // hints, falls through to display-string order.
                    if(prop2.isType(ASType.LOCAL_NAMESPACE)) {
                        return prop1.compareTo(prop2);
                    } else {
                        return -1;
                    }
                } else {
                    if(prop2.isType(ASType.LOCAL_NAMESPACE)) {
                        return 1;
                    }
                }
            }

            // 14 - other as determined by strings
            int alphaSort = o1.getDisplayString().compareTo(o2.getDisplayString());

            // code templates sort after everything else
            if(o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCodeTemplateCompletionProposal) {
                // in the case of code templates we ignore case
                alphaSort = o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
                // equal names never compare as equal
                if(alphaSort == 0)  alphaSort = 1;
            }
            // A code template against a regular proposal always sorts after it, and the mirror
            // case below sorts the regular one first; two templates keep the case-insensitive
            // order computed above.
            if(o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCompletionProposal)
                return 1;

            if(o2 instanceof ActionScriptCodeTemplateCompletionProposal && o1 instanceof ActionScriptCompletionProposal)
                return -1;

            // Case-sensitive display-string order, so for example "Zeta" sorts before "alpha".
            return alphaSort;
        }

        /**
         * Breaks ties between same-named top-level definitions. One without a qualified name sorts
         * after one with a name. When the two names differ and exactly one is imported, the
         * imported one comes first; otherwise plain qualified-name order holds. Example: with
         * "z.Event" imported, "a.Event" against "z.Event" returns 1, so z.Event comes first
         * although "a" sorts before "z".
         */
        private int sortMatchingTLDefinitions(ActionScriptCompletionProposal prop1, ActionScriptCompletionProposal prop2) {
            String qualifiedName1 = prop1.getQualifiedName();
            String qualifiedName2 = prop2.getQualifiedName();

            if(qualifiedName1 == null && qualifiedName2 != null) return 1;
            if(qualifiedName2 == null && qualifiedName1 != null) return -1;

            int compare = 0;
            if(qualifiedName1 != null && qualifiedName2 != null) {
                compare = qualifiedName1.compareTo(qualifiedName2);
                // Identical qualified names are equal, so the import lookup is skipped.
                if(compare == 0) return 0;

                boolean containsImport1 = fImports.contains(qualifiedName2);
                boolean containsImport2 = fImports.contains(qualifiedName1);

                if(containsImport1 && !containsImport2) return 1;
                if(containsImport2 && !containsImport1) return -1;
            }

            return compare;
        } 
    }

    /**
     * Orders proposals without kind ranks: two ActionScriptCompletionProposal objects use
     * strictCompareTo, and other pairs follow display strings with code templates after regular
     * proposals. It orders the override, style, namespace and code-template-only lists.
     */
    private static class StringBasedProposalSorter implements Comparator<IFlexCompletionProposal> 
    {
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {

            if(o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                ActionScriptCompletionProposal prop1 = (ActionScriptCompletionProposal)o1;
                ActionScriptCompletionProposal prop2 = (ActionScriptCompletionProposal)o2;
                
                // Returns before the template handling, so the template rules below only see pairs
                // where at least one side is not an ActionScriptCompletionProposal.
                return prop1.strictCompareTo(prop2);
            }

            int alphaSort = o1.getDisplayString().compareTo(o2.getDisplayString());

            // code templates sort after everything else
            if(o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCodeTemplateCompletionProposal) {
                // in the case of code templates we ignore case
                alphaSort = o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
                // equal names never compare as equal
                if(alphaSort == 0)  alphaSort = 1;
            }

            if(o1 instanceof ActionScriptCodeTemplateCompletionProposal && o2 instanceof ActionScriptCompletionProposal)
                return 1;

            if(o2 instanceof ActionScriptCodeTemplateCompletionProposal && o1 instanceof ActionScriptCompletionProposal)
                return -1;
            
            return alphaSort;
        }
    } 
    /**
     * Lifts proposals that fit an expected type above the normal ProposalSorter ranks. With fTypes
     * false the test is matchesQualifiedName, used for constructor names; with fTypes true it is
     * matchesType, used for return values and call arguments. It is an inner class but uses no
     * outer state.
     */
    private class TypeAwareProposalSorter extends ProposalSorter {
        /**
         * Qualified name of the expected type, for example flash.events.Event, or "*" for an
         * untyped parameter.
         */
        private String fQualifiedName;
        /**
         * Selects matchesType rather than matchesQualifiedName as the fit test.
         */
        private boolean fTypes;
        public TypeAwareProposalSorter(List<String> imports, String qualifiedName) {
            super(imports);
            fQualifiedName = qualifiedName;
            fTypes = false;
        }

        public TypeAwareProposalSorter(List<String> imports, String qualifiedName, boolean typeBased) {
            this(imports, qualifiedName);
            fTypes = typeBased;
        }

        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            if(o1 instanceof ActionScriptCompletionProposal && o2 instanceof ActionScriptCompletionProposal) {
                ActionScriptCompletionProposal prop1 = (ActionScriptCompletionProposal)o1;
                ActionScriptCompletionProposal prop2 = (ActionScriptCompletionProposal)o2;
                
                // The fit test is applied to both proposals before any ranking, so a fitting local
                // variable and a fitting class both sort before a non-fitting argument.
                boolean prop1Match = fTypes ? prop1.matchesType(fQualifiedName) : prop1.matchesQualifiedName(fQualifiedName);
                boolean prop2Match = fTypes ? prop2.matchesType(fQualifiedName) : prop2.matchesQualifiedName(fQualifiedName);

                // When both fit, name mode treats them as equal and type mode falls back to the
                // kind order. When only one fits, it goes first.
                if(prop1Match && prop2Match) 
                {
                    if(fTypes) return super.compare(prop1, prop2);
                    return 0;
                } else if(prop1Match) return -1;
                else if(prop2Match) return 1;
            }

            // Neither fitting, or a pair that is not two ActionScriptCompletionProposal objects,
            // uses the ProposalSorter ranks, which were built without member access mode.
            return super.compare(o1, o2);
        }
    }

    /**
     * Puts display strings that contain a dot, such as the Type.CONSTANT form from
     * buildEventProposal, before bare event names, then falls back to the string-based order.
     */
    private static class EventNameProposalSorter extends StringBasedProposalSorter 
    {
        public int compare(IFlexCompletionProposal o1, IFlexCompletionProposal o2) {
            if(o1.getDisplayString().indexOf('.') == -1 && o2.getDisplayString().indexOf('.') != -1) return 1;
            if(o2.getDisplayString().indexOf('.') == -1 && o1.getDisplayString().indexOf('.') != -1) return -1;

            return super.compare(o1, o2);
        }
    } 

    /**
     * Exposes the string-based order to other classes; each call returns a new comparator.
     */
    public static Comparator<IFlexCompletionProposal> getStringBasedComparator()
    {
        return new StringBasedProposalSorter();
    }

    /**
     * Used only by createLocalProposals. It removes constructors and the implicit definitions that
     * are not contingent from the scope definitions.
     */
    private class ImplicitOrConstructorFilter implements IDefinitionFilter
    {
        @Override
        public boolean accept(IDefinition definition)
        {
            // constructors are not proposed for content assist
            if(definition instanceof IFunctionDefinition && ((IFunctionDefinition)definition).isConstructor()) return false;

        	// implicit definitions are skipped unless they are contingent
        	if (definition.isImplicit() && !definition.isContingent())
        		return false;
        	
            // Every other definition passes, including implicit ones that are contingent.
            return true;
        }
        
    }
    
    /**
     * Removes the namespaces named private, public, protected and internal, so only declared
     * namespaces are proposed; definitions that are not namespaces always pass. Used by local
     * proposals and the NAMESPACES category.
     */
    private class NamespaceFilter implements IDefinitionFilter
    {
        @Override
        public boolean accept(IDefinition definition)
        {
            if(definition instanceof INamespaceDefinition) {
                String ns = definition.getBaseName();
                // compareTo equal to 0 is an exact, case-sensitive match, so a namespace named
                // "Public" is kept.
                if(ns.compareTo("private") == 0 ||
                   ns.compareTo("public") == 0 ||
                   ns.compareTo("protected") == 0 ||
                   ns.compareTo("internal") == 0) return false;
            }
            return true;
        }
    }
    //--------------------------------------------------------------------------   
    //
    //  Static Variables
    //
    //--------------------------------------------------------------------------
	
    private static final Pattern spacePrefixPattern = Pattern.compile("(new|implements|extends|namespace|import|package|as|is|,|:|function|get|set|with|addEventListener\\s*[(]|removeEventListener\\s*[(])\\s++$");
    /**
     * Matches the whitespace run at the end of a string; m.start() is where it begins, for example
     * 7 for "x = new ". The possessive quantifier gives up at inner whitespace runs, so find lands
     * on the trailing run only.
     */
    private static final Pattern spaceEOLPattern = Pattern.compile("\\s++$");
    /**
     * Matches a line that is empty or holds only whitespace.
     */
    private static final Pattern emptyLinePattern = Pattern.compile("^\\s*$");
    
    /**
     * Matcher that accepts every name and ignores the filter string; the folder proposal uses it
     * so the package name is offered whatever has been typed.
     */
    private static class DummyMatcher extends AbstractFlexNameMatcher
    {
        public static final String ID = "DummyMatcher";  //$NON-NLS-1$
        
        @Override
        public String getId()
        {
            return ID;
        }

        @Override
        protected void initFilterString(String filter)
        {
        }

        @Override
        public boolean matches(String name)
        {
            return true;
        }
    }

    /**
     * Composite of CamelCaseMatcher and StartsWithMatcher. The constructor casts the result to
     * CompositeFlexNameMatcher, so the concrete type returned here must stay composite.
     */
    public static IFlexNameMatcher getNameMatcher()
    {
        CompositeFlexNameMatcher matcher = new CompositeFlexNameMatcher();
        matcher.addMatcher(new CamelCaseMatcher());
        matcher.addMatcher(new StartsWithMatcher());
        return matcher;
    }

    //--------------------------------------------------------------------------
    //
    //  Instance Variables
    //
    //--------------------------------------------------------------------------

    private FlexProposalState fState = FlexProposalState.UNKNOWN_STATE;
    /**
     * Caret offset of the current request; it is 0 between requests, because both compute methods
     * reset it in finally.
     */
    private int fOffset = 0; 
    /**
     * Offset used to find the AST node: the caret, or the start of trailing whitespace, or the end
     * of the nearest earlier non-blank line.
     */
    private int fNodeOffset = 0;
    /**
     * Viewer of the current request, null between requests; getTextViewer returns it to the
     * proposal builders.
     */
    private ITextViewer fViewer = null;
    /**
     * Shared matcher handed to every ProposalSet; a non-empty filter string makes
     * createProposalsFromDefinitions test definitions by name.
     */
    private CompositeFlexNameMatcher fMatcher;
    /**
     * Type display names for which an override prototype adds no import. They are compared with
     * the display strings of parameter and return types.
     */
    private static final Set<String> BUILTINS = ImmutableSet.of("Array","Boolean","Class","Date","flash.events.Event", "Function", "int", "Number", "Object", "QName", "String", "uint", "XML", "XMLList", "RegExp", "Vector");
    /**
     * Handles metadata names and attributes; it receives the viewer and offset on each request
     * that reaches analysis.
     */
    private MetadataCompletionProcessor fMetaDataProcessor = new MetadataCompletionProcessor();
    /**
     * Appended to the auto-activation characters. A '[' trigger that is not analysed as a metadata
     * position gets no proposals.
     */
    private String fMetadataTriggerChars = "[";
    
    /**
     * Project of the document being completed. It is looked up at the start of each compute call
     * and stays set afterwards.
     */
    protected IProject fProject;

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public ActionScriptCompletionProcessor() {
        super();
        // The cast holds because getNameMatcher builds a CompositeFlexNameMatcher.
        fMatcher = (CompositeFlexNameMatcher) getNameMatcher();
    }

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    protected ActionScriptCompletionProposal getFunctionProposal(IFunctionDefinition functionNode, boolean insertPrototype, boolean insertNameOnly) 
    {
        // Builds a function proposal in one of three forms. The default inserts a call, "name(" or
        // "name()". insertPrototype inserts the full signature with its return type, for
        // overrides. insertNameOnly inserts the bare name, for Function-typed values. It reads
        // fProject, and for functions without parameters it also reads the current viewer and
        // fOffset.
        String displayString = functionNode.getBaseName();
        String replacementString = displayString;
        IParameterDefinition[] parameters = functionNode.getParameters();
        ASType type = ASDefinitionLabelProvider.getType(functionNode);

        ICompilerProject compilerProject = fProject.getCompilerProject();
        // Only the display string gets the argument signature here; the replacement is still the
        // bare name.
        displayString += ASDefinitionLabelProvider.getArgumentSignature(compilerProject, functionNode);

        // With parameters only the opening parenthesis is inserted, leaving the caret where the
        // first argument goes.
        if(parameters != null && parameters.length > 0) {
            replacementString += "(";
        } else {
            // Guess how many parens we need to finish off the function
            try {
                // Counts parentheses on the caret's whole trimmed line. A net depth of -1 means a
                // ")" later on the line already closes this call, so only "(" is added; otherwise
                // "()" is added. Example: the line "getValue)" gives -1, so accepting writes
                // "getValue(" in front of the existing ")". On a bad offset the name stays without
                // parentheses.
                IDocument document = getTextViewer().getDocument();
                IRegion region = document.getLineInformationOfOffset(fOffset);
                String string = document.get(region.getOffset(), region.getLength()).trim();
                int nestingLevel = 0;
                for(int i=0; i < string.length(); i++) {
                    char current = string.charAt(i);
                    switch(current) {
                    case '(':
                        nestingLevel++;
                        break;
                    case ')':
                        nestingLevel--;
                        break;
                    }
                }

                if(nestingLevel == -1) replacementString +="(";
                else replacementString += ("()");
            } catch (BadLocationException e) {
            }
        }

        // The return-type signature is appended to every display string; the prototype replacement
        // takes its own signature from the five-argument call below.
        String returnValue = ASDefinitionLabelProvider.getReturnTypeSignature(compilerProject, functionNode, true, true);
        // For a prototype the replacement becomes the displayed signature plus return type, so
        // accepting writes the whole declaration. For name-only, display and replacement both
        // collapse to the base name.
        if(insertPrototype) {
            replacementString = displayString;
            replacementString += ASDefinitionLabelProvider.getReturnTypeSignature(compilerProject, functionNode, true, true, false); 
            displayString += returnValue;
        } else if (insertNameOnly) {
            displayString += returnValue;
            replacementString = displayString = functionNode.getBaseName();
        } else {
            displayString += returnValue;
        }

        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
            fProject,
            functionNode,
            displayString,
            replacementString,
            ASDefinitionLabelProvider.getImageForFunction(fProject, (IFunctionDefinition)functionNode, false), // no visibility overlay
            type );

        // For an override, each parameter type and the return type that is not in BUILTINS and not
        // void is resolved and queued as an import, so the prototype brings its types with it;
        // unresolved types are skipped. The hint becomes OVERRIDDEN_FUNCTION, which the sorter
        // ranks with member functions.
        if(insertPrototype) {
            // The cache serves here only as the route to the compiler project used for type
            // resolution.
            ASDefinitionCache cache = new ASDefinitionCache(fProject.getCompilerProject());
            if(parameters != null) {
                for(int i=0; i<parameters.length; i++) {
                    // Parameters are read through IVariableDefinition for their declared type
                    // display string and resolved type.
                    if(!BUILTINS.contains(((IVariableDefinition)parameters[i]).getTypeAsDisplayString())) {
                        ITypeDefinition def = ((IVariableDefinition)parameters[i]).resolveType(cache.getProject());
                        if(def != null) {
                            proposal.addQualifiedImportName(def.getQualifiedName());
                            proposal.setAddImport(true);
                        }
                    }
                }		
            }
            if(!BUILTINS.contains(functionNode.getReturnTypeAsDisplayString())
                   && !functionNode.getReturnTypeAsDisplayString().equals("void")) {
                ITypeDefinition returnDef = functionNode.resolveReturnType(cache.getProject());
                if(returnDef != null) {
                    proposal.addQualifiedImportName(returnDef.getQualifiedName());
                    proposal.setAddImport(true);
                }
            }
            proposal.setHintType(ASType.OVERRIDDEN_FUNCTION);
        } else {
            // A non-override proposal never keeps an OVERRIDDEN_FUNCTION hint from the label
            // provider; it is ranked as a plain member function.
            if(proposal.getHintType() == ASType.OVERRIDDEN_FUNCTION) proposal.setHintType(ASType.MEMBER_FUNCTION);
        }

        // functions outside of a type need an import
        if(functionNode.getAncestorOfType(ITypeDefinition.class) == null) {
            proposal.addQualifiedImportName(ASDefinitionLabelProvider.getQualifiedName(functionNode));
            proposal.setAddImport(true);
        }

        return proposal;
    }

    protected ActionScriptCompletionProposal getVariableProposal(IVariableDefinition varObj) 
    {
        // Variables always record their qualified name as an import candidate; whether the import
        // is inserted is left to the caller's setAddImport.
        ASType type = ASDefinitionLabelProvider.getType(varObj);
        String displayString = varObj.getBaseName();

        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
            fProject,
            varObj,
            displayString,
            varObj.getBaseName(),
            ASDefinitionLabelProvider.getImageForDefinition(fProject, varObj), // no visibility overlay
            type);
        String name = ASDefinitionLabelProvider.getQualifiedName(varObj); 
        proposal.addQualifiedImportName(name);

        return proposal;
    }

    protected ActionScriptCompletionProposal getAccessorProposal(IAccessorDefinition accessorObj) 
    {
        // Same shape as getVariableProposal; here the image lookup does not take the project.
        ASType type = ASDefinitionLabelProvider.getType(accessorObj);
        String displayString = accessorObj.getBaseName();
        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
            fProject,
            accessorObj,
            displayString,
            accessorObj.getBaseName(),
            ASDefinitionLabelProvider.getImageForDefinition(accessorObj), 
            type);
        String name = ASDefinitionLabelProvider.getQualifiedName(accessorObj); 
        proposal.addQualifiedImportName(name);

        return proposal;
    }

    protected ActionScriptCompletionProposal getTypeProposal(IProject project, IDefinition type) 
    {
        // Uses the project argument rather than fProject and records no import;
        // createProposalsFromDefinitions adds the qualified name itself.
        String displayString = type.getBaseName();
        String replacementString = type.getBaseName();
        ASType hType = ASDefinitionLabelProvider.getType(type);

        ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
            project,
            type,
            displayString,
            replacementString,
            ASDefinitionLabelProvider.getImageForDefinition(type), 
            hType);

        return proposal;
    }

    protected String getTypedString(int replacementOffset) 
    {
        // Returns the text from the replacement offset to the caret, trimmed. Example: replacement
        // offset 2 and caret 4 over "x.fo" give "fo". An invalid range, such as an offset after
        // the caret, gives "". It needs the viewer of a running request.
        try {
            String alreadyTyped = getTextViewer().getDocument().get(replacementOffset, fOffset - replacementOffset);
            return alreadyTyped.trim();
        } catch (BadLocationException e) {
        }
        return "";
    }

    protected String getShortName(String name)
    {
        // "a.b.SomeEvent" gives "SomeEvent"; a name without a dot comes back unchanged.
        int lastDot = name.lastIndexOf(".");
        if(lastDot != -1)
            return name.substring(lastDot + 1);

        return name;
    }

    protected void adaptProposalForDisplay(ICompletionProposal proposal, int replacementOffset)
    {
        // Shorthand with no cursor shift and no text around the replacement.
        adaptProposalForDisplay(proposal, replacementOffset, 0, "", "");
    }
    
    /**
     * Sets the proposal to replace the span from replacementOffset to the caret with leading +
     * replacement + trailing. The cursor offset is the original replacement's length plus
     * cursorOffset, not counting the leading text. Example: "foo(" at offset 10 with the caret at
     * 12 replaces 2 characters and gets cursor offset 4. Each proposal passed in must be an
     * ActionScriptCompletionProposal, or the casts fail.
     */
    protected void adaptProposalForDisplay(ICompletionProposal proposal, int replacementOffset, int cursorOffset, String leading, String trailing)
    {
        // The length used for the cursor comes from this value, read before the leading and
        // trailing text are added.
        String replaceString = ((FlexCompletionProposal)proposal).getReplacementString();
        ((ActionScriptCompletionProposal)proposal).setIntialOffset(fOffset);
        ((ActionScriptCompletionProposal)proposal).setReplacementString(leading + replaceString + trailing);
        ((ActionScriptCompletionProposal)proposal).setReplacementOffset(replacementOffset);
        ((ActionScriptCompletionProposal)proposal).setReplacementLength(fOffset - replacementOffset);

        ((ActionScriptCompletionProposal)proposal).setCursorOffset(replaceString.length() + cursorOffset);
    }

    protected ProposalSet<IFlexCompletionProposal> createLocalProposals(IProject project, int replacementOffset, IScopedNode blockNode, CompletionInformation information)
    {
        // Collects the definitions visible from the given scope, then removes constructors,
        // implicit definitions that are not contingent, duplicate functions and the access
        // namespaces. The rest become proposals with imports enabled and functions in call form.
        ProposalSet<IFlexCompletionProposal> proposals = null;

        ASDefinitionFilter filter = new ASDefinitionFilter(
            ASDefinitionFilter.ClassificationValue.ALL, 
            ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, 
            ASDefinitionFilter.AccessValue.PRIVATE,
            blockNode
            );

        // In a static context only definitions carrying the static modifier are collected.
        if(information.isStaticContext()) filter.setRequiredModifier(ASModifier.STATIC);

        // local proposals do not require imports
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
		
        // When the completion info carries a namespace, access follows that namespace and only
        // members and types are listed; otherwise project-level access is public.
        INamespaceDefinition ns = information.getNamespace();
        if(ns != null) {
            filter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule(ns));
            filter.setClassification(ASDefinitionFilter.ClassificationValue.MEMBERS_AND_TYPES);
        } else {
            filter.setProjectAccessRule(ASDefinitionFilter.AccessValue.PUBLIC);
        }

		LinkedList<IDefinition> memberList = new LinkedList<IDefinition>();
        
        // The search starts from the scope of the given block node and fills memberList.
        CodeModelSupport.findAllDefinitions(
        		project.getCompilerProject(),
        		blockNode.getScope(), 
        		filter, 
        		memberList);
        
        IDefinition[] members = memberList.toArray(new IDefinition[memberList.size()]);

        // The filters run in array order over the collected definitions.
        CompoundDefinitionFilter visitor = 
            new CompoundDefinitionFilter(
                members,
                new IDefinitionFilter[] { new ImplicitOrConstructorFilter(), new DuplicateFunctionFilter(project.getCompilerProject()), new NamespaceFilter()}
                );
        
        proposals = createProposalsFromDefinitions(project, visitor.filter(), replacementOffset, information, true, false);

        return proposals;
    }

    protected ProposalSet<IFlexCompletionProposal> createProposalsFromDefinitions(IProject project, IDefinition[] members, int replacementOffset, 
                                                                                            CompletionInformation completionInfo, boolean doAddImport, boolean showNameOnly) 
    {
        // Chooses a sorter from the category. A type-aware sorter is used when an expected type
        // can be found: constructor name, return value, call argument or event handler. Otherwise
        // the plain ProposalSorter is used. One proposal is then made per definition. The method
        // returns null only when a constructor-name position has no containing node.
        ProposalSet<IFlexCompletionProposal> map = null;
        CompletionInformation.CompletionCategory completionCategory = completionInfo.getCategory();
        // Offset information is looked up again at the caret; when it is null the expected-type
        // branches are skipped.
        ASOffsetInformation offsetInfo = ((IASDataProvider) getTextViewer().getDocument()).getOffsetInformation(fOffset);
        String typedString = getTypedString(replacementOffset);
        String functionReturnType = null;
        String functionShortName = null; //use this name to compare with return types when suggesting variables
        // Set when the declared type of the variable being initialised is written fully qualified;
        // the Vector proposal then inserts its qualified name.
        boolean insertFQN = false;

        if(offsetInfo != null && completionCategory == CompletionInformation.CompletionCategory.CONSTRUCTOR_NAME) {
            IASNode containingNode = offsetInfo.getContainingNode();
            ITypeDefinition typeDefinition = null;

            // When the caret sits in a block, the node is looked up again one character before
            // fNodeOffset, and its ancestors are walked to a variable declaration whose type is
            // the expected type.
            if (containingNode instanceof IBlockNode) {
            	offsetInfo = ((IASDataProvider) getTextViewer().getDocument()).getOffsetInformation(fNodeOffset - 1);
            	containingNode = offsetInfo.getContainingNode();
            
            	// Go back up the entire hierarchy until we find a variable statement, if we don't there's not much possibility that we can get a type
            	while(!(containingNode instanceof IVariableNode)) {
            		containingNode = containingNode.getParent();
            		// We hit a new block node which means there's other code involved
            		if (containingNode instanceof IScopedNode || containingNode == null) {
            			containingNode = null;
            			break;
            		}
            	}
            	
            	// A declaration found supplies the resolved type and the qualified-name flag.
            	// Otherwise the lookup one before fNodeOffset is repeated, so the walk below
            	// starts from the original node.
            	if (containingNode instanceof IVariableNode) 
            	{
            		insertFQN = isFQNUsed(((IVariableNode)containingNode).getVariableTypeNode());
            		IDefinition definition = ((IVariableNode)containingNode).getDefinition();
            		if(definition != null)
            		{
            			typeDefinition = definition.resolveType(project.getCompilerProject());
            		}
            	}
            	else
            	{
            		offsetInfo = ((IASDataProvider) getTextViewer().getDocument()).getOffsetInformation(fNodeOffset - 1);
            		containingNode = offsetInfo.getContainingNode();
            	}
            }
            
            assert (containingNode != null) : "Containing node shouldn't be null here";
            // Without a node no expected type can be found and no set is built; the caller gets
            // null.
            if(containingNode == null) return null;
            
        	if(typeDefinition == null)
        	{
				// Go back up the hierarchy until we hit an operator node or a variable statement
				while(!(containingNode instanceof IOperatorNode)) {
					containingNode = containingNode.getParent();
					// A variable declaration on the way up supplies the type, as in "var e:Event =
					// new". A scope boundary or the tree root ends the search with no node.
					if (containingNode instanceof IVariableNode) 
					{
						insertFQN = isFQNUsed(((IVariableNode)containingNode).getVariableTypeNode());
						IDefinition definition = ((IVariableNode)containingNode).getDefinition();
						if(definition != null)
						{
							typeDefinition = definition.resolveType(project.getCompilerProject());
						}
						break;
					}
					if (containingNode instanceof IScopedNode || containingNode == null) {
						containingNode = null;
						break;
					}
				}
				
				// Stopped at an operator node: an assignment whose left side is a call node and
				// whose parent is a variable declaration takes the declaration's type.
				if(containingNode != null && typeDefinition == null)
				{
					if(containingNode instanceof IBinaryOperatorNode && ((IBinaryOperatorNode)containingNode).getOperator() == IOperatorNode.OperatorType.ASSIGNMENT)
					{
						IExpressionNode leftNode = ((IBinaryOperatorNode)containingNode).getLeftOperandNode();
						if(leftNode instanceof IFunctionCallNode && containingNode.getParent() instanceof IVariableNode)
						{
							// for example, var foo:MyClass = new
							IDefinition definition = ((IVariableNode)containingNode.getParent()).getDefinition();
							if(definition != null)
							{
								typeDefinition = definition.resolveType(project.getCompilerProject());
							}
						}
					}
					
					if(typeDefinition == null)
					{
						// Walks up through assignments such as "a.b = new" or "x[i] = new" and
						// takes the type from the left side: a variable's resolved type, or the
						// type itself. Nodes that are not assignments move up one parent. last
						// holds the previous node, so the loop ends when a step would revisit it.
						// A scope or the root ends it with no type.
						IASNode last = null;
						while(last != containingNode)
						{
							if(containingNode instanceof IBinaryOperatorNode && ((IBinaryOperatorNode)containingNode).getOperator() == IOperatorNode.OperatorType.ASSIGNMENT)
							{
								IExpressionNode leftNode = ((IBinaryOperatorNode)containingNode).getLeftOperandNode();
								if(leftNode == null) break;
								if(leftNode instanceof IIdentifierNode || (leftNode instanceof IOperatorNode && ((IOperatorNode)leftNode).getOperator() == IOperatorNode.OperatorType.MEMBER_ACCESS)
										|| leftNode instanceof IDynamicAccessNode) 
								{
									// use the type of whatever the left side of the assignment resolves to
									ASDefinitionCache cache = new ASDefinitionCache(project.getCompilerProject());
									IDefinition def = ExpressionNodeUtils.getDefinition(leftNode, cache);
									if(def instanceof IVariableDefinition)
									{
										typeDefinition = ((IVariableDefinition)def).resolveType(project.getCompilerProject());
									}
									else if(def instanceof ITypeDefinition)
									{
										typeDefinition = (ITypeDefinition)def;
									}
									break;
								}
								
								// When the left operand is the current node, the walk moves to its
								// parent, and a second visit stops on the last check.
								if(leftNode == containingNode)
								{
									if(last == leftNode) break;
									last = containingNode;
									containingNode = leftNode.getParent();
								}
								else
								{
									if(last == leftNode) break;
									last = containingNode;
									containingNode = containingNode.getParent();
								}
							}
							else
							{
								IASNode temp = containingNode.getParent();
								last = containingNode;
								containingNode = temp;
							}
							// We hit a new block node which means there's other code involved
							if (containingNode instanceof IScopedNode || containingNode == null) {
								containingNode = null;
								break;
							}
						}
					}
				}
        	}

            // An expected type makes proposals matching its qualified name sort first. A Vector
            // type also gets a direct proposal for itself, named with its qualified or base name
            // according to how the declaration wrote it.
            if(typeDefinition != null) {
                map = new ProposalSet<IFlexCompletionProposal>(
                	typedString,
                    new TypeAwareProposalSorter(
                        ((IASModel)fViewer.getDocument()).getAllImports(fOffset),typeDefinition.getQualifiedName()
                    ), fMatcher);
                // If the proposal state has an active cycle, its filter narrows this set; every
                // set in this class repeats this step.
                if(fState != null) {
                    ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                    if(cycle != null) map.setProposalFilter(cycle.getFilter());
                }
                if(typeDefinition instanceof IAppliedVectorDefinition) {
                	String name = null;
                	if (insertFQN) 
                	{
                		name = typeDefinition.getQualifiedName();
                	}
                	else
                	{
                		name = typeDefinition.getBaseName();
                	}
                    ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(
                        fProject, typeDefinition, name, name, ASDefinitionLabelProvider.getImageForClass((IClassDefinition)typeDefinition), 
                        ASDefinitionLabelProvider.getType(typeDefinition));
                    // Positioned like every other proposal, from replacementOffset to the caret.
                    adaptProposalForDisplay(proposal, replacementOffset);
                    map.add(proposal);
                }
            }
        } else if(completionCategory == CompletionInformation.CompletionCategory.RETURN_VALUE) {
            // For a return statement the enclosing function's resolved return type is the expected
            // type, compared by type. functionShortName keeps its base name for the per-definition
            // checks below.
            if(offsetInfo != null) {
                IASNode containingNode = offsetInfo.getContainingNodeOfType(IFunctionNode.class);

                if(containingNode instanceof IFunctionNode) {
                    IFunctionDefinition def = (IFunctionDefinition)((IDefinitionNode)containingNode).getDefinition();
                    ITypeDefinition returnType = def.resolveReturnType(project.getCompilerProject());
                        
                    if(returnType != null) {
                        functionShortName = returnType.getBaseName();
                        map = new ProposalSet<IFlexCompletionProposal>(
                	    typedString,
                            new TypeAwareProposalSorter(
                                ((IASModel)fViewer.getDocument()).getAllImports(fOffset),returnType.getQualifiedName(), true
                            ), fMatcher);
                        if(fState != null) {
                            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                            if(cycle != null) map.setProposalFilter(cycle.getFilter());
                        }
                    }
                }
            }
        } else if((completionCategory == CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT || completionCategory == CompletionInformation.CompletionCategory.EVENT_HANDLER) && offsetInfo != null) {
            // For a call argument or event handler, the called function is resolved and the
            // argument position under the caret is found. It is the argument that contains the
            // replacement offset, or else the one after the last argument ending before it.
            // Example: an argument ending at 3 and a replacement offset of 6 give index 1, so the
            // second parameter's type is expected.
            IASNode containingNode = completionInfo.getContextNode();

            if(containingNode instanceof IFunctionCallNode) {
                IDefinition arg = ((IFunctionCallNode)containingNode).resolveCalledExpression(project.getCompilerProject());
                IFunctionDefinition def = CodeModelSupport.toFunctionDefinition(arg);

                if(def instanceof IFunctionDefinition) {
                    IParameterDefinition[] params = ((IFunctionDefinition)def).getParameters();
                    IExpressionNode[] argNodes = ((IFunctionCallNode)containingNode).getArgumentNodes();
                    int argIndex = 0;
                    arg = null;
                    for(int i=0; i<argNodes.length; i++) {
                        if(argNodes[i].contains(replacementOffset)) {
                            argIndex = i; break;
                        } else if(argNodes[i].getEnd() < replacementOffset) {
                            argIndex = i+1;
                        }
                    }

                    // An index past the last parameter leaves no expected type. A Function
                    // parameter switches functions to bare-name proposals, so the handler is
                    // passed rather than called. An untyped "*" parameter sets the expected name
                    // to "*".
                    if(argIndex < params.length) {
                        arg = ((IVariableDefinition)params[argIndex]).resolveType(project.getCompilerProject());
                        if(arg != null) {
                            functionReturnType = arg.getQualifiedName();
                            functionShortName = arg.getBaseName();
                            if(functionReturnType.equals("Function")) showNameOnly = true;
                        } else if("*".compareTo(((IVariableDefinition)params[argIndex]).getTypeAsDisplayString()) == 0) {
                            functionReturnType = functionShortName = "*";
                        }
                    }
                }

                // for function arguments, we want to filter on whole words, 
                // so we must backup to the beginning of the type name instead of starting at the offset
                int offset = fOffset;
                IASIdentifierAnalyzer identifierAnalyzer = CMFactory.getASIdentifierAnalyzer();
                try {
                    while(identifierAnalyzer.isValidIdentifierPart(fViewer.getDocument().getChar(offset-1))) offset--;
                    // Example: the caret at 20 after "myVar" starting at 15 gives the typed string
                    // "myVar" and replacement offset 15, overriding what the caller passed.
                    typedString = fViewer.getDocument().get(offset, fOffset - offset);
                    replacementOffset = offset;
                } catch (BadLocationException e) {
                }

                // Only a resolved type or "*" gets the type-aware sorter; other cases fall through
                // to the default set below.
                if(functionReturnType != null) {
                    map = new ProposalSet<IFlexCompletionProposal>(
                    	typedString,
                        new TypeAwareProposalSorter(
                            ((IASModel)fViewer.getDocument()).getAllImports(fOffset),functionReturnType, true
                        ), fMatcher);
                    if(fState != null) {
                        ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                        if(cycle != null) map.setProposalFilter(cycle.getFilter());
                    }
                }
            }
        }

        // Default set: a bare "::", or ".<" in a typed-collection position, counts as nothing
        // typed, so the set is not narrowed by those symbols.
        if(map == null) {
        	if((typedString != null && typedString.compareTo("::") == 0) || (typedString != null && completionCategory == CompletionInformation.CompletionCategory.TYPED_COLLECTION_TYPE && typedString.compareTo(".<") == 0)) typedString = "";

        	// For base-class and interface names with no containing node, imports are read at the
        	// pulled-back node offset rather than at the caret.
        	int importsOffset = fOffset;
        	if(offsetInfo != null && offsetInfo.getContainingNode() == null && (completionCategory == CompletionInformation.CompletionCategory.BASE_CLASS_NAME ||
        			completionCategory == CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME)) {
        		importsOffset = fNodeOffset;
        	}
            // Member access mode moves statics after packages in this sorter.
            map = new ProposalSet<IFlexCompletionProposal>(
            	typedString,
                new ProposalSorter(
                    ((IASModel)fViewer.getDocument()).getAllImports(importsOffset), completionCategory != null && (completionCategory == CompletionInformation.CompletionCategory.MEMBER_ACCESS) 
                ), fMatcher);

            if(fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if(cycle != null) map.setProposalFilter(cycle.getFilter());
            }
        }

        // Name filtering applies only once the shared matcher has a non-empty filter string;
        // before that every definition is kept.
        boolean useFilter = fMatcher != null && fMatcher.getFilterString() != null && fMatcher.getFilterString().length() > 0; 
        
        for(int i=0; i<members.length; i++) {
            if(!useFilter || verifyMatch(members[i])) {
                ActionScriptCompletionProposal proposal = null;
                // Variables, accessors and functions are checked in return-value and call-argument
                // positions. When their declared or return type display name equals the expected
                // short name, they record the resolved qualified type for TypeAwareProposalSorter.
                // Event handler positions skip this step.
                if(members[i] instanceof IVariableDefinition) {
                    proposal = getVariableProposal((IVariableDefinition)members[i]);
                    if ((completionCategory == CompletionInformation.CompletionCategory.RETURN_VALUE ||
                         completionCategory == CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT) && functionShortName != null 
                    		&& ((IVariableDefinition)members[i]).getTypeAsDisplayString().compareTo(functionShortName) == 0) {
                    	ITypeDefinition definition = ((IVariableDefinition)members[i]).resolveType(fProject.getCompilerProject());
                    	if(definition != null)
                    		proposal.setDefinitionType(definition.getQualifiedName());
                    }
                    proposal.setAddImport(doAddImport);
                } else if(members[i] instanceof IAccessorDefinition) {
                    proposal = getAccessorProposal((IAccessorDefinition)members[i]);
                    if ((completionCategory == CompletionInformation.CompletionCategory.RETURN_VALUE ||
                    		completionCategory == CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT) && functionShortName != null 
                    		&& members[i].getTypeAsDisplayString().compareTo(functionShortName) == 0) {
                    	ITypeDefinition definition = members[i].resolveType(fProject.getCompilerProject());
                    	if(definition != null)
                    		proposal.setDefinitionType(definition.getQualifiedName());
                    }
                    proposal.setAddImport(doAddImport);
                } else if(members[i] instanceof IFunctionDefinition) {
                    // showNameOnly is true for Function-typed parameters and for imported-package
                    // completions.
                    proposal = getFunctionProposal((IFunctionDefinition)members[i], false, showNameOnly);
                    if ((completionCategory == CompletionInformation.CompletionCategory.RETURN_VALUE ||
                    		completionCategory == CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT) && functionShortName != null 
                    		&& ((IFunctionDefinition)members[i]).getReturnTypeAsDisplayString().compareTo(functionShortName) == 0) {
                    	ITypeDefinition definition = ((IFunctionDefinition)members[i]).resolveReturnType(fProject.getCompilerProject());
                    	if(definition != null)
                    		proposal.setDefinitionType(definition.getQualifiedName());
                    }
                    proposal.setAddImport(doAddImport);
                } else if(members[i] instanceof IClassDefinition || members[i] instanceof IInterfaceDefinition) {
                    // Classes and interfaces record their own qualified name as the import to add.
                    proposal = getTypeProposal(project, members[i]);
                    proposal.setAddImport(doAddImport);
                    proposal.addQualifiedImportName(members[i].getQualifiedName());
                } else if(members[i] instanceof IPackageDefinition) { 
                    // Packages get no import.
                    proposal = new ActionScriptCompletionProposal(
                        fProject, 
                        members[i],
                        members[i].getBaseName(), 
                        members[i].getBaseName(), 
                        FlexImageDatabase.get("package"),
                        ASType.PACKAGE);
                } else if(members[i] instanceof INamespaceDefinition) { 
                    // Namespaces import their qualified name like types do.
                    proposal = new ActionScriptCompletionProposal(
                        fProject, 
                        members[i],
                        members[i].getBaseName(), 
                        members[i].getBaseName(), 
                        FlexImageDatabase.get("namespace"),
                        ASType.NAMESPACE);
                    proposal.setAddImport(doAddImport);
                    proposal.addQualifiedImportName(members[i].getQualifiedName());
                } else {
                    // Any other definition is shown by base name with the generic image, and its
                    // kind comes from ASType.getASType.
                    proposal = new ActionScriptCompletionProposal(
                        fProject,
                        members[i],
                        members[i].getBaseName(),
                        members[i].getBaseName(),
                        FlexImageDatabase.get("other"),
                        ASType.getASType(members[i]));
                }

                // For call arguments the replacement starts at the identifier start found above,
                // so the whole word is replaced.
                adaptProposalForDisplay(proposal, replacementOffset);	
                map.add(proposal);
            }
        }

        return map;
    }

    private boolean verifyMatch(IDefinition definition)
    {        
        // Functions that are not also variables always pass; every other definition must match the
        // typed filter by base name.
        if(!(definition instanceof IVariableDefinition) && definition instanceof IFunctionDefinition) {
            return true; // functions are not filtered by the matcher
        }
        return fMatcher.matches(definition.getBaseName());
    }

    private boolean isFQNUsed(IExpressionNode node) 
    {
    	// Follows nested typed expressions, such as a Vector of Vectors, down their type nodes. It
    	// returns true when one is written as a fully qualified identifier; any other node gives
    	// false.
    	if(node instanceof ITypedExpressionNode)
    	{
    		IExpressionNode nodeType = ((ITypedExpressionNode)node).getTypeNode();
    		if(nodeType instanceof IIdentifierNode
    				&& ((IIdentifierNode)nodeType).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME)
    		{
    			return true;
    		}
    		if(nodeType instanceof ITypedExpressionNode)
    		{
    			return isFQNUsed(nodeType);
    		}
    	}
    	return false;
    }

    protected ProposalSet<IFlexCompletionProposal> createProposalsForOverride(IDefinition[] members, int replacementOffset) 
    {
        // filter duplicate functions
        CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(members);
        visitor.addFilter(new DuplicateFunctionFilter(fProject.getCompilerProject()));
        members = visitor.filter();

        // Returns null when nothing is left after duplicate removal. Otherwise each function
        // becomes a prototype proposal in strict string order, and definitions that are not
        // functions are skipped.
        ProposalSet<IFlexCompletionProposal> map = null;
        if(members.length > 0) {
            map = new ProposalSet<IFlexCompletionProposal>(getTypedString(replacementOffset), new StringBasedProposalSorter(), fMatcher);
            if(fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if(cycle != null) map.setProposalFilter(cycle.getFilter());
            }


            for(int i=0; i<members.length; i++) {
                if(members[i] instanceof IFunctionDefinition) {
                    ActionScriptCompletionProposal proposal = getFunctionProposal((IFunctionDefinition)members[i], true, false);
                    adaptProposalForDisplay(proposal, replacementOffset);	
                    map.add(proposal);
                }
            }
        }

        return map;
    }

    protected ProposalSet<IFlexCompletionProposal> createProposalsForFolder(IProject project, IFileNode fileNode, int replacementOffset)
    {
        ProposalSet<IFlexCompletionProposal> proposals = null;
        // The package name comes from the project for the file's source path.
        String pkgName = project.getPackageNameForFileName(fileNode.getSourcePath());

        // "*" or an empty name gives no proposal and a null result.
        if(pkgName.compareTo("*") != 0 && pkgName.length() > 0) {
            proposals = 
                new ProposalSet<IFlexCompletionProposal>(
                    getTypedString(replacementOffset), 
                    new ProposalSorter(
                        ((IASModel)fViewer.getDocument()).getAllImports(fOffset)
                    ), new DummyMatcher());

            if(fState != null) {
                ProposalCycle cycle = fState.getCycle(new PropertyValidator());
                if(cycle != null) proposals.setProposalFilter(cycle.getFilter());
            }

            // The proposal carries no definition, and DummyMatcher lets it show whatever has been
            // typed.
            ActionScriptCompletionProposal proposal = new ActionScriptCompletionProposal(project, null, pkgName, pkgName, FlexImageDatabase.get("package"), ASType.OTHER);
            adaptProposalForDisplay(proposal, replacementOffset);
            proposals.add(proposal);
        }

        return proposals;
    }

    //--------------------------------------------------------------------------
    //
    //  Nested Classes
    //
    //--------------------------------------------------------------------------

    public class PropertyValidator implements IProposalCycleValidator
    {
        //--------------------------------------------------------------------------
        //
        //  Methods
        //
        //--------------------------------------------------------------------------

        public boolean isValidCycle(ProposalCycle cycle)
        {
            // Accepts every cycle, so the cycle found depends only on the proposal state.
            return true;
        }
    }

    //--------------------------------------------------------------------------
    //
    //  Overridden Methods
    //
    //--------------------------------------------------------------------------

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) 
    {
    	// The finally block clears the cache and the per-request fields on every exit, including
    	// the early returns inside.
    	try
    	{
	        // Cached proposals from the superclass short-cut the whole analysis.
	        ICompletionProposal[] ret = super.computeCompletionProposals(viewer, offset);
	        if(ret.length > 0) return ret;
	
	        int nodeOffset;
	        int startingNodeOffset;
	        // The project lookup runs under the code-model lock.
	        synchronized(CMFactory.getLockObject()) {
	            fProject = CMFactory.getManager().getProjectForDocument((IDocumentSpecification)viewer.getDocument());
	            nodeOffset = offset;
	            startingNodeOffset = -1;
	        }

	        String codeLine;
	        char prevChar;
	        char prevPrevChar;
	        try {
	            IRegion region = viewer.getDocument().getLineInformationOfOffset(offset);
	            codeLine = viewer.getDocument().get(region.getOffset(), offset - region.getOffset());
	            // Reading one and two characters back throws at offsets 0 and 1. The catch below
	            // then sets an empty line and NUL characters and leaves the node offset at the
	            // caret.
	            prevChar = viewer.getDocument().getChar(offset-1);
	            prevPrevChar = viewer.getDocument().getChar(offset-2);
	            
	            // After a space, automatic completion goes on only when the text before the caret
	            // ends with a keyword or symbol from spacePrefixPattern; otherwise only an
	            // explicit request continues. Example: "x = new " goes on, while "var x = " stops,
	            // since "=" is not in the pattern.
	            if (codeLine.length() > 0 && prevChar == ' ') {
	            	Matcher m = spacePrefixPattern.matcher(codeLine);
	            	if(!m.find() && !fState.isExplicit()) return null;
	            }
	
	            try {
	            	// Walks back over blank lines before the caret so the tree is queried where
	            	// code ends. At the document start the loop stops with searching still true,
	            	// and the trailing-space adjustment is skipped.
	            	boolean searching = true;
	            	while(nodeOffset > 0 && searching)
	            	{
	            		Matcher m = emptyLinePattern.matcher(codeLine);
	                	if(m.find())	// the rest of the line is whitespace (empty)
	                	{
	                		nodeOffset = region.getOffset();
	                		if(nodeOffset > 0) 
	                		{
	                			// One before the line start lands on the previous line, and
	                			// nodeOffset becomes the end of its text, without the delimiter.
	                			--nodeOffset;
	                			region = viewer.getDocument().getLineInformationOfOffset(nodeOffset);
	                			codeLine = viewer.getDocument().get(region.getOffset(), region.getLength());
	                			nodeOffset = region.getOffset() + region.getLength();
	                		}
	                	}
	                	else
	                	{
	                		searching = false;
	                	}
	            	}
	            	if (!searching)
	            	{
	                	// When the found line ends in whitespace, nodeOffset moves to where the
	                	// whitespace starts, and startingNodeOffset keeps the earlier value for a
	                	// possible second analysis. Example: a line at 100 with text "x = new "
	                	// gives index 7 and nodeOffset 107.
	                	Matcher m = spaceEOLPattern.matcher(codeLine);
	                	boolean spaces = m.find();
	                	if (spaces)
	                	{
	                		int index = m.start();
	                		startingNodeOffset  = nodeOffset;
	                		nodeOffset = region.getOffset() + index;
	                	}
	            	}
	            } catch(BadLocationException e) {
	            }
	        } catch (BadLocationException e) {
	            // Fallback values when the line or nearby characters cannot be read.
	            prevChar = '\0';
	            prevPrevChar = '\0';
	            codeLine = "";
	        }

	        synchronized(CMFactory.getLockObject()) {
	            // Documents that are not IASDataProviders get no proposals; they fall through to
	            // disallowCycling and a null result.
	            if(viewer.getDocument() instanceof IASDataProvider) {
	                fViewer = viewer;
	                fOffset = offset;
	                fNodeOffset = nodeOffset;
	                // Analysis uses both offsets: the caret for the replacement and the node
	                // offset for locating the tree node.
	                ASOffsetInformation offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(fOffset, fNodeOffset);
	                if(offsetInfo == null)
	                {
	                    return null;
	                }
	
	                fMetaDataProcessor.setViewerOffset(fViewer,offset);
	                CompletionInformation assistInfo = offsetInfo.getCompletionInfo((IDocumentSpecification) viewer.getDocument());
	                // The analysis may differ when it was built from content of a previous line
				    if (startingNodeOffset != -1 && assistInfo != null)
				    {
				    	try
				    	{
					    	// member access only makes sense directly after a '.', otherwise analyze again from the original offset
				    		if(assistInfo.getCategory() == CompletionInformation.CompletionCategory.MEMBER_ACCESS && viewer.getDocument().getChar(nodeOffset-1) != '.') {
				    			// Restores the node offset from before the whitespace adjustment
				    			// and analyses again; a null result ends the request.
				    			fNodeOffset = startingNodeOffset;
				    			offsetInfo = ((IASDataProvider) viewer.getDocument()).getOffsetInformation(fOffset, fNodeOffset);
				    			if(offsetInfo == null) return null;
				    			assistInfo = offsetInfo.getCompletionInfo((IDocumentSpecification) viewer.getDocument());
				    		}
				    	}
				    	catch(BadLocationException e)
				    	{
				    	}
				    }

				    ProposalSet<IFlexCompletionProposal> generatedProposals = null;
				    if(assistInfo != null) {
				        // Metadata names and attributes are answered only by the metadata
				        // processor, skipping the templates and disallowCycling below.
				        if(assistInfo.getCategory() == CompletionInformation.CompletionCategory.METADATA_NAME) {
				        	// Metadata completion proposals
				        	int replacementOffset = assistInfo.getReplacementOffset();
				            return fMetaDataProcessor.createMetadataProposals(fState, (IDefinitionNode)assistInfo.getContextNode(), getTypedString(replacementOffset));
				        }
						else if(assistInfo.getCategory() == CompletionInformation.CompletionCategory.METADATA_ATTRIBUTE) {
				        	// Attribute completion proposals
				        	int replacementOffset = assistInfo.getReplacementOffset();
				            return fMetaDataProcessor.createMetadataAttributeProposals(fState, (IMetaTagNode)assistInfo.getContextNode(), fOffset, getTypedString(replacementOffset));
				        }
						else if(fState.isTriggerChar() && fMetadataTriggerChars.indexOf(prevChar) != -1) {
				            return null; // We don't auto activate if we're already in a metadata tag
				        }
				
						boolean generateASProposals = false;
						// LOCAL positions also need isStateValid: no state, a '>' trigger or a
						// space trigger gives nothing.
						if(assistInfo.getCategory() != CompletionInformation.CompletionCategory.LOCAL || isStateValid()) {
							generateASProposals = true;
						}
				
						if(!generateASProposals) {
							return null;
						}
				        generatedProposals = buildActionScriptProposals(viewer, offset, offsetInfo, codeLine,
				            		prevChar, prevPrevChar, assistInfo);
				    }
				    // A null set, including an early null from buildActionScriptProposals, leads
				    // to disallowCycling below.
				    if(generatedProposals != null) {
				        return generatedProposals.toArray();
				    }
	            }
	
				if(fState != null) {
				    // Reached whenever no set was returned, so no proposal cycling follows an
				    // empty request.
				    fState.disallowCycling();
				}
	        }
    	}
    	finally
    	{
    		// Clearing these here keeps the helpers from seeing a stale viewer or offset between
    		// requests.
    		clearCache();
    		fNodeOffset = 0;
    		fOffset = 0;
    		fViewer = null;
    	}
    	return null;
    }


	/**
	 * Establish whether the proposal state allows local proposals:
	 * there is a state, it was not triggered by '>' and not triggered by a space.
	 * @return True for valid calling state
	 */
	private boolean isStateValid() {
		// First check the negations
		if(fState == null || fState.getTriggerChar() == '>')
			return false;
		if(fState.isTriggerChar() && fState.isTriggerChar() && fState.getTriggerChar() == ' ') {
			return false;
		}
		return true;
	}

	/**
	 * Get the actionscript proposals for this completion call.
	 */
	private ProposalSet<IFlexCompletionProposal> buildActionScriptProposals(ITextViewer viewer, int offset,
																   ASOffsetInformation offsetInfo, String codeLine,
																	char prevChar, char prevPrevChar, CompletionInformation assistInfo)
	{
		// Dispatches on the category and may return null. Code templates are merged at the end
		// only while the flag below stays false.
		IASNode rootNode = offsetInfo.getRootNode();
		// when set, no code template proposals are added
		boolean addCodeTemplatesAtEnd = false;
		ProposalSet<IFlexCompletionProposal> filteredProposals = null;
		CompletionInformation.CompletionCategory category = assistInfo.getCategory();
		// Every category other than LOCAL, and any implicit requery, turns the templates off, so
		// templates join only non-requeried LOCAL completions.
		if (assistInfo.getCategory() != CompletionInformation.CompletionCategory.LOCAL || fState.isImplicitRequery())
			addCodeTemplatesAtEnd = true;
		if(category == CompletionInformation.CompletionCategory.PACKAGE_NAME) {
			int replacementOffset = assistInfo.getReplacementOffset();
			// For package-name positions the root node is taken to be a file node.
			filteredProposals = createProposalsForFolder(fProject, (IFileNode)rootNode, replacementOffset);
		} else if(category == CompletionInformation.CompletionCategory.LOCAL 
					|| category == CompletionInformation.CompletionCategory.RETURN_VALUE
					|| category == CompletionInformation.CompletionCategory.FUNCTION_CALL_ARGUMENT
					|| category == CompletionInformation.CompletionCategory.EVENT_HANDLER) { 
	        // Local/class completion proposals
			if (!fState.isExplicit() && !fState.isTriggerChar() && (codeLine.length() == 0 || Character.isWhitespace(prevChar))) {
				// Unprompted typing at a line start or after whitespace gives nothing, and an
				// implicit requery never gives proposals for these categories.
				return null;
			} else if (fState.isImplicitRequery()) {
				return null;
			} else {
				// Trigger characters are screened unless the request is explicit. '<' is allowed
				// only after '.', '/', '.' and '!' are never allowed, and ':' is allowed only as
				// "::". Each of '(', ')' and ';', and an explicit '<', is refused only while the
				// proposal window is open.
				switch (prevChar) {
					case '<':
						if (!fState.isExplicit()) {
							if (prevPrevChar != '.')
								return null;
							break;
						}
						// fall through
					case '(':
					case ')':
					case ';':
						if (fState.isWindowOpen())
							return null;
						break;
					case '/':
						if (!fState.isExplicit())
							return null;
						break;
					case '.':
					case '!':
						if (!fState.isExplicit())
							return null;
						break;
					case ':':
						if (!fState.isExplicit() && prevPrevChar != ':')
							return null;
						break;
				}
			}
			// Proposals come from the nearest enclosing scoped node; with none the set stays null.
			IASNode containingNode = offsetInfo.getContainingNode();
			while (containingNode != null && !(containingNode instanceof IScopedNode))
				containingNode = containingNode.getParent();
			if (containingNode instanceof IScopedNode) {
				int replacementOffset = assistInfo.getReplacementOffset();
				filteredProposals = createLocalProposals(fProject, replacementOffset, (IScopedNode)containingNode, assistInfo);
			}
		} else if(category == CompletionInformation.CompletionCategory.OVERRIDE_FUNCTION_NAME) {
	        int replacementOffset = assistInfo.getReplacementOffset();
	        // The definitions from the completion info are the override candidates.
	        filteredProposals = createProposalsForOverride(assistInfo.getDefinitions(), replacementOffset);
		} else if(category == CompletionInformation.CompletionCategory.EVENT_LISTENERS) {
			// Event names are offered only for a class definition and an explicit or requeried
			// request.
			if(assistInfo.getDefinitions().length > 0 && assistInfo.getDefinitions()[0] instanceof IClassDefinition && (fState.isExplicit() || fState.isExplicitRequery() || fState.isImplicitRequery())) {
				filteredProposals = 
		            new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo.getReplacementOffset()),new EventNameProposalSorter(), fMatcher);
		        if(fState != null) {
		            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
		            if(cycle != null) filteredProposals.setProposalFilter(cycle.getFilter());
		        }

				// Get the tag info index 
				IClassDefinition classDef = (IClassDefinition)assistInfo.getDefinitions()[0];
				// Events come first from the class's tag information, using the first tag only. If
				// that yields no event, or the class has no tag, the class's own event definitions
				// are used. A missing tagInfo index leaves the set empty.
				ITagInformationIndex tagInfoIndex = (ITagInformationIndex)fProject.getIndex("tagInfo");
				boolean foundEvent = false;
				if(tagInfoIndex != null) {
					XMLName[] tags = tagInfoIndex.getTagsForClass(classDef);
					if(tags.length > 0) {
						// Determine the knownEvents that can be associated for this class definition
						ITagInformation tagInfo = tagInfoIndex.getTagInformationForClass(tags[0], classDef, new DefaultMXMLProvider(fProject));
						ITagAttribute[] attrs = tagInfo.getTagAttributes();
						ActionScriptCompletionProposal ascp = null;
						for (int i = 0; i < attrs.length; i++)
						{
							if (attrs[i] instanceof ITagEventAttribute) {
								foundEvent = true;
								
								IEventDefinition attr = ((ITagEventAttribute)attrs[i]).getEventTag();
								// buildEventProposal returns null for events without a type or
								// name; those are skipped.
								ascp = buildEventProposal(viewer,attr);
								if(ascp != null) {
									adaptProposalForDisplay(ascp, assistInfo.getReplacementOffset());
									filteredProposals.add(ascp);
								}
							}
						}
					}
					if (!foundEvent) 
					{
						IEventDefinition[] events = classDef.findEventDefinitions(fProject.getCompilerProject());
						ActionScriptCompletionProposal ascp = null;
						for(IEventDefinition attr : events)
						{
							ascp = buildEventProposal(viewer,attr);
							if(ascp != null) {
								adaptProposalForDisplay(ascp, assistInfo.getReplacementOffset());
								filteredProposals.add(ascp);
							}
						}
					}
				}
			}
		}
		else if(category == CompletionInformation.CompletionCategory.STYLES) {
			// Styles are offered only for a class definition and an explicit request, each as a
			// quoted string such as "color" with its quotes.
			if(assistInfo.getDefinitions().length > 0 && assistInfo.getDefinitions()[0] instanceof IClassDefinition && fState.isExplicit()) {
				filteredProposals = 
		            new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo.getReplacementOffset()),new StringBasedProposalSorter(), fMatcher);
		        if(fState != null) {
		            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
		            if(cycle != null) filteredProposals.setProposalFilter(cycle.getFilter());
		        }

				// Get the tag info index 
				IClassDefinition classDef = (IClassDefinition)assistInfo.getDefinitions()[0];
				ITagInformationIndex tagInfoIndex = (ITagInformationIndex)fProject.getIndex("tagInfo");
				if(tagInfoIndex != null) {
					XMLName[] tags = tagInfoIndex.getTagsForClass(classDef);
					if(tags.length > 0) {
						// Determine the styles that can be associated for this class definition
						ITagInformation tagInfo = tagInfoIndex.getTagInformationForClass(tags[0], classDef, new DefaultMXMLProvider(fProject));
						ITagAttribute[] attrs = tagInfo.getTagAttributes();
						ActionScriptCompletionProposal ascp = null;
						for (int i = 0; i < attrs.length; i++)
						{
							if (attrs[i] instanceof ITagStyleAttribute) {
								IStyleDefinition styleDefinition = ((ITagStyleAttribute)attrs[i]).getStyleTag();
	
								// Style attributes without a definition or name are skipped.
								String style = styleDefinition != null ? styleDefinition.getBaseName() : null;
								if (style != null)
								{
									String styleString = "\"" + style + "\"";
									ascp = new ActionScriptCompletionProposal(
																fProject, 
																styleDefinition, 
																styleString, 
																styleString, 
																FlexImageDatabase.get("other"), 
																ASType.OTHER);
		                            adaptProposalForDisplay(ascp, assistInfo.getReplacementOffset());	
	    			                filteredProposals.add(ascp);
								}
							}
						}
					}
				}
			}
		}
		else if(category == CompletionInformation.CompletionCategory.NAMESPACES) {
			// Namespace proposals come from the category's definitions minus the access
			// namespaces, each importing its qualified name.
			filteredProposals = 
	            new ProposalSet<IFlexCompletionProposal>(getTypedString(assistInfo.getReplacementOffset()),new StringBasedProposalSorter(), fMatcher);
	        if(fState != null) {
	            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
	            if(cycle != null) filteredProposals.setProposalFilter(cycle.getFilter());
	        }

	        CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(assistInfo.getDefinitions());
	        visitor.addFilter(new NamespaceFilter());
			IDefinition[] definitions = visitor.filter();
			
			for (int i = 0; i < definitions.length; i++) 
			{
				ActionScriptCompletionProposal ascp = 
					new ActionScriptCompletionProposal(
							fProject,
							definitions[i], 
							definitions[i].getBaseName(), 
							definitions[i].getBaseName(), 
							FlexImageDatabase.get("namespace"),
							ASType.NAMESPACE);
	            ascp.setAddImport(true);
				ascp.addQualifiedImportName(definitions[i].getQualifiedName());
				ascp.setHintType(ASType.NAMESPACE);
	            adaptProposalForDisplay(ascp, assistInfo.getReplacementOffset());
	            filteredProposals.add(ascp);
			}
		}
		else
		{
			// All other categories drop duplicate functions and use the generic conversion.
			// IMPORTED_PACKAGE adds no imports and shows functions by bare name.
			int replacementOffset = assistInfo.getReplacementOffset();
			CompoundDefinitionFilter visitor = new CompoundDefinitionFilter(assistInfo.getDefinitions());
			visitor.addFilter(new DuplicateFunctionFilter(fProject.getCompilerProject()));

	        filteredProposals = createProposalsFromDefinitions(fProject, visitor.filter(), replacementOffset, assistInfo, (assistInfo.getCategory() != CompletionInformation.CompletionCategory.IMPORTED_PACKAGE) ? true : false, assistInfo.getCategory() == CompletionInformation.CompletionCategory.IMPORTED_PACKAGE);
		}

		if(!addCodeTemplatesAtEnd) {
			// Templates are computed for the containing node and merged. When no set exists yet,
			// one is created with codeLine as its typed string.
			IFlexCompletionProposal[] snippetProposals = new ActionScriptCodeTemplateCompletionProcessor().computeCompletionProposals(offset, viewer, offsetInfo.getContainingNode());
			if(snippetProposals.length > 0) {
				if(filteredProposals == null) {
					filteredProposals = new ProposalSet<IFlexCompletionProposal>(codeLine, new StringBasedProposalSorter(), fMatcher);
			        if(fState != null) {
			            ProposalCycle cycle = fState.getCycle(new PropertyValidator());
			            if(cycle != null) filteredProposals.setProposalFilter(cycle.getFilter());
			        }
				}
				for(int i=0; i < snippetProposals.length; i++) {
					filteredProposals.add(snippetProposals[i]);
				}
			}
		}
		
		return filteredProposals;
	}

	private ActionScriptCompletionProposal buildEventProposal(ITextViewer viewer, IEventDefinition attr)
	{
		// Builds one event proposal. When the event type's class has a static constant whose
		// string value equals the event name, the proposal inserts Type.CONSTANT. Example: event
		// "click" and a constant CLICK = "click" on a.b.SomeEvent give "SomeEvent.CLICK".
		// Otherwise it inserts the name in quotes. The type's qualified name is queued for import,
		// and the result is null when type or name is empty.
		ActionScriptCompletionProposal ascp = null;

		// First lets grab the event type
		String context = attr.getTypeAsDisplayString();

		// Next, determine the name
		String name = attr.getBaseName();
		String var = null;
		if(fProject != null) {
			// Using the context string, determine the base class
			IClassNameIndex cni = (IClassNameIndex)fProject.getIndex("className");
			IClassDefinition def = cni.getByQualifiedName(context);
			if(def != null) {
				// Find the static variables of the event class
				ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter((IDefinitionNode)null, ASDefinitionFilter.ClassificationValue.VARIABLES, false);
				filter.setRequiredModifier(ASModifier.STATIC);
				ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(def);
				IDefinition[] defs = MemberedDefinitionUtils.getAllMembers(def, compilerProject, filter);
				
				// The first constant whose resolved string value equals the event name wins; other
				// constants and non-string values are ignored.
				for(IDefinition var_def : defs) {
					// Only constant definitions are considered
					if(var_def instanceof IConstantDefinition) {
						// Resolve for the value, hopefully it will be a string
						IConstantDefinition varDef = (IConstantDefinition)var_def;
						Object value = (Object)varDef.resolveValue(fProject.getCompilerProject());
						if(value instanceof String) {
							// Test to see if the event string value matches the constants string value
							String valStr = (String)value;
							if(valStr.equals(name)) {
								// Found it...
								var = varDef.getBaseName();
								break;
							}
						}
					}
				}
			}
		}

		if(context != null && name != null && context.length() > 0 && name.length() > 0) {
			String importStr = context;
			int lastIndex = context.lastIndexOf('.');
			// The short class name is used in the inserted text, while importStr keeps the
			// qualified name for the import.
			if(lastIndex != -1) {
				context = context.substring(lastIndex+1);
			}
			String displayString;
			String replacementString;
			if (var == null)
			{
				displayString = name;
				replacementString = "\"" + name + "\"";
			}
			else
			{
				displayString = replacementString = context + "." + var;
			}
            ascp = new ActionScriptCompletionProposal(
                fProject,
                attr,
                displayString,
                replacementString,
                FlexImageDatabase.get("event"),
                ASType.OTHER);
            ascp.setAddImport(true);
            ascp.addQualifiedImportName(importStr);
			ascp.setHintType(ASType.EVENT);
		}
		return ascp;
	}

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) 
    {
    	// Produces parameter hints. The node offset is pulled back over trailing whitespace, and
    	// the fields are set for getFunctionProposal. Each function definition from the context
    	// info becomes one hint, skipping repeated signatures. It returns an empty array when
    	// there is no offset or context information, and the fields are reset in finally.
    	int nodeOffset = offset;
    	IDocument document = viewer.getDocument();
    	try {
			IRegion region = document.getLineInformationOfOffset(offset);
			String line = document.get(region.getOffset(), offset - region.getOffset());
			// if the line ends in whitespace, the node offset is moved to the start of that whitespace
			Matcher m = spaceEOLPattern.matcher(line);
        	boolean spaces = m.find();
        	if (spaces)
        	{
        		int index = m.start();
        		nodeOffset = region.getOffset() + index;
        	} 
    	}
    	catch (BadLocationException e)
    	{
    	}
    	try {
            fOffset = offset;
            fNodeOffset = nodeOffset;
            fViewer = viewer;
            HashSet<String> filterContainer = new HashSet<String>();
	        synchronized(CMFactory.getLockObject()) {
	            IProject project = CMFactory.getManager().getProjectForDocument((IDocumentSpecification)document);
	            fProject = project;
	
	            if( document instanceof IASDataProvider ) {
	                ASOffsetInformation offsetInfo = 
	                    ((IASDataProvider) document).getOffsetInformation(offset, nodeOffset);
	                if(offsetInfo != null) {
	                    ContextInformation assistInfo = offsetInfo.getContextInfo();
	                    if(assistInfo != null) {
	                        ArrayList<org.eclipse.jface.text.contentassist.ContextInformation> results = new ArrayList<org.eclipse.jface.text.contentassist.ContextInformation>();
	                        IDefinition[] typeNodes = assistInfo.getDefinitions();
	                        for(int i=0; i < typeNodes.length; i++) {
	                            if(typeNodes[i] instanceof IFunctionDefinition) {
	                            	IFunctionDefinition functionNode = (IFunctionDefinition)typeNodes[i];

	                                // getFunctionProposal reads the document line at fOffset, so
	                                // the fields above must be set before this loop.
	                                ICompletionProposal proposal = getFunctionProposal(functionNode,false,false);
	
	                                // Use a filter to prevent multiple options from displaying if there are multiple classes with the same
	                                // member variable or function name
	                                if(!filterContainer.contains(proposal.getDisplayString())) {
	                                    results.add(new org.eclipse.jface.text.contentassist.ContextInformation(
	                                            proposal.getDisplayString(), proposal.getDisplayString()));
	                                    filterContainer.add(proposal.getDisplayString());
	                                }
	                            }
	                        }
	                        return results.toArray(new IContextInformation[0]);
	                    }
	                }
	            }
	            return new IContextInformation[] {};
		    }
    	} finally {
            fViewer = null;
            fOffset = 0;
            fNodeOffset = 0;
    	}
    }

    /**
     * Get the autoactivation characters either from preferences or contributed tiggers
     * 
     * @return The AS default auto activation characters
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
    	// The result is the preference characters, plus the editor-core characters when custom
    	// triggers are on, plus '['. Duplicated characters are kept.
    	String trigger = ASCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
    	if(EditorCore.getDefault().getPreferenceStore().getBoolean("customTriggers"))
    	{
    		trigger += EditorCore.getDefault().getPreferenceStore().getString("autoChars");
    	}
        return (trigger + fMetadataTriggerChars).toCharArray();
    }

    public char[] getContextInformationAutoActivationCharacters() 
    {
        // '(' and ',' trigger parameter hints, at the start of a call and at each next argument.
        return new char[] {'(',','};
    }

    public IContextInformationValidator getContextInformationValidator() 
    {
        // A new validator per call, bound to this processor.
        return new ActionScriptContextInfoValidator(this);
    }

    public String getErrorMessage() 
    {
        return null;
    }

    public void setProposalState(FlexProposalState state) 
    {
        // The state set here persists across requests and steers the trigger checks and proposal
        // cycles of both compute paths.
        fState = state;
    }

    protected void setOffset(int offset) 
    {
        fOffset = offset;
    }

    protected int getOffset() 
    {
        return fOffset;
    }
    
    protected void resetOffset()
    {
        fOffset = 0;
    }

    protected ITextViewer getTextViewer() 
    {
        // Null outside a compute call.
        return fViewer;
    }

    public FlexProposalState getProposalState()
    {
        return fState;
    }
    
    public char[] getImplicitCompletionProposalRequeryChars() {
        // '(' causes an implicit requery. Under it, the local, return-value, argument and handler
        // categories return nothing, and no code templates are added.
        return new char[] { '(', };
    }
    
    public IProposalCycleProvider getCycleProvider() 
    {
        // The cycle manager is shared; every processor gets the same instance.
        return ASProposalCycleManager.getManager();
    }
    
    public char[] getDefaultAutoActivationChars() 
    {
    	String trigger = ASCorePlugin.getDefault().getPreferenceStore().getString("autoChars");
        // The same as the auto-activation characters, without the editor-core custom triggers.
        return (trigger + fMetadataTriggerChars).toCharArray();
    }

}
