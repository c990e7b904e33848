/*
 * Represents one ActionScript code-completion entry in the Eclipse editor: built from a compiler
 * definition, it works out the qualified name, container label, namespace and value signature
 * shown in the list, and when applied it may swap its text for the fully qualified name and insert
 * import statements. apply runs inside a sequential document rewrite session. Under the code-model
 * lock it inspects the node at the offset and asks shouldInsertQualifiedName whether to qualify.
 * It then lets the superclass insert the text and calls applyImport, which shifts
 * fReplacementOffset and the initial offset by whatever each import insertion adds. The import set
 * is filled by addQualifiedImportName and trimmed by prepareToPostProcess; when empty, it falls
 * back to the definition's qualified name or the display string. Preference keys control ASDoc
 * hints, trigger characters and import organizing.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.asdoc.ASDocCommentBuilder;
import com.adobe.flexide.as.core.asdoc.ASDocControlCreator;
import com.adobe.flexide.as.core.asdoc.ASDocInput;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * Implements the Eclipse proposal extensions so the viewer can call trigger-aware apply, validate
 * while typing, fetch additional info with a progress monitor and request a styled label.
 */
public class ActionScriptCompletionProposal extends FlexCompletionProposal
        implements ICompletionProposalExtension, ICompletionProposalExtension2,
        ICompletionProposalExtension5, ICompletionProposalExtension6{

    /**
     * Consulted only in applyImport, which resets it to false in a finally block, so one
     * setAddImport(true) leads to at most one round of import insertion.
     */
    private boolean fAddImport;
    /**
     * Created lazily by addQualifiedImportName; null means no names were registered, in which case
     * applyImport seeds it with a single name.
     */
    private Set<String> fQualifiedNameForImport;
    
    /**
     * Set only for type definitions, package-level namespaces, variables and functions, and null
     * for class members; a null value makes matchesQualifiedName false and makes
     * shouldInsertQualifiedName return false.
     */
    private String fDefinitionQualifiedName;
    /**
     * Assigned only through setDefinitionType and read only by matchesType; the constructor never
     * sets it.
     */
    private String fDefinitionType;
    private ASType fType;
    private String fValueString; // used for types and values.
    /**
     * Base name of the definition's namespace reference; it breaks ties in compareTo and is part
     * of equals and hashCode.
     */
    private String fNamespace;

    //for display
    private String fContainer;
    /**
     * Kept only for classes that are not recommended or are discouraged; null selects the plain
     * label in getStyledDisplayString.
     */
    private RecommendedTagProcessor fRecProcessor = null;

    /**
     * A null definition leaves container, qualified name, namespace and value signature all null,
     * so the label is just the display string.
     */
    public ActionScriptCompletionProposal(IProject project, IDefinition definition, String displayStr, 
            String replacement, Image image, ASType type) {
        fReplacementString = replacement;
        fDisplayString = displayStr;
        fType = type;
        fImage = image;
        if(definition != null) {
            this.fDefinition = definition;
            // Types and package-level namespaces are labeled with their package, e.g. a class
            // flash.display.Sprite gets qualified name flash.display.Sprite and container
            // flash.display.
            if ((definition instanceof ITypeDefinition)
                    || ((definition instanceof INamespaceDefinition)
                        && ((INamespaceDefinition)definition).getNamespaceClassification()
                            == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)) {
                fDefinitionQualifiedName = definition.getQualifiedName();
                fContainer = definition.getPackageName();
                if (definition instanceof IClassDefinition) {
                    // Group by if Class is discouraged or recommended.
                    fRecProcessor = new RecommendedTagProcessor((IClassDefinition) definition, project);
                    // A class that is recommended and not discouraged needs no special styling, so
                    // the processor is dropped.
                    if (fRecProcessor.isRecommended() && !fRecProcessor.isDiscouraged()) {
                        fRecProcessor = null;
                    }
                } 
            } else {
                // Members take the base name of their closest enclosing type, falling back to the
                // enclosing package.
                IDefinition parent = definition.getAncestorOfType(ITypeDefinition.class);
                if (parent != null) {
                    fContainer = parent.getBaseName();
                } else {
                    parent = definition.getAncestorOfType(IPackageDefinition.class);
                    if (parent != null) {
                        fContainer = parent.getBaseName();
                    }
                }
            }
            // Packages keep a null or empty container; other definitions without one get the
            // localized default, unless the display string is void.
            if(!(definition instanceof IPackageDefinition)) {
                if ((fContainer == null || fContainer.length() == 0) &&
                        fDisplayString.compareTo("void") != 0) { //$NON-NLS-1$
                    fContainer = Messages.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
                }
            }
            if(definition.getNamespaceReference() != null) {
                fNamespace = definition.getNamespaceReference().getBaseName();
            }
            // Package-level variables and functions replace the container chosen above with their
            // package name, defaulting again when it is empty.
            if(definition instanceof IVariableDefinition) {
                if (((IVariableDefinition)definition).getVariableClassification() ==
                        IVariableDefinition.VariableClassification.PACKAGE_MEMBER) {
                    fDefinitionQualifiedName = definition.getQualifiedName();
                    fContainer = definition.getPackageName();
                    if(fContainer.length() == 0) {
                        fContainer = Messages.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
                    }
                } 
                // Every variable, member or package-level, gets its type signature appended to the
                // label.
                fValueString = ASDefinitionLabelProvider.getTypeSignature((IVariableDefinition)definition, true, true);
            }
            if(definition instanceof IFunctionDefinition) {
                if (((IFunctionDefinition)definition).getFunctionClassification() ==
                        IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER) {
                    fDefinitionQualifiedName = definition.getQualifiedName();
                    fContainer = definition.getPackageName();
                    if(fContainer.length() == 0) {
                        fContainer = Messages.getString("ActionScriptCompletionProposal.Default"); //$NON-NLS-1$
                    }
                }
            }
        }
        // Package proposals are not inserted automatically, even when they are the only match.
        if (type == ASType.PACKAGE) {
            fIsAutoInsertable = false;
        }
    }
    
    /**
     * Checks if the passed in definition qualified name matches that of the current completion proposal.
     * Note that proposals with blank type information will return false on this check.
     */
    public boolean matchesQualifiedName(String qname) {
        if(qname != null && fDefinitionQualifiedName != null && fDefinitionQualifiedName.equals(qname)) {
            return true;
        }
        return false;
    }
    
    public void setDefinitionType(String qname) {
        fDefinitionType = qname;
    }
    
    /**
     * Checks if the passed in type qualified name matches that of the current completion proposal.
     * Note that proposals with blank type information will return false on this check.
     */
    public boolean matchesType(String qname) {
        if(qname != null && fDefinitionType != null && fDefinitionType.equals(qname)) {
            return true;
        }
        return false;
    }
    
    public String getQualifiedName() {
        return fDefinitionQualifiedName;
    }

    public void setAddImport(boolean addImport)
    {
        this.fAddImport = addImport; 
    }
    
    /**
     * The set collapses duplicates; a null or empty name is later replaced by the display string
     * in applyImport.
     */
    public void addQualifiedImportName(String qualifiedImportName) {
        if(fQualifiedNameForImport == null) {
            fQualifiedNameForImport = new HashSet<String>(5);
        }
        fQualifiedNameForImport.add(qualifiedImportName);
    }
    
    public void removeQualifiedImportName(String qualifiedImportName) {
        if(fQualifiedNameForImport == null) {
            return; //don't add blank if nothing exists to be removed;
        }
        fQualifiedNameForImport.remove(qualifiedImportName);
    }
    
    /**
     * For type-like and package-level proposals, removes the proposal's own qualified name from
     * the import set so only the other registered names stay; if that empties the set, applyImport
     * adds the qualified name back when an import is requested.
     */
    public void prepareToPostProcess() {
        switch(fType) {
        case CLASS:
        case INTERFACE:
        case PACKAGE_FUNCTION:
        case PACKAGE_VARIABLE:
        case NAMESPACE:
            if(fDefinitionQualifiedName != null)
            	removeQualifiedImportName(fDefinitionQualifiedName);
            break;
        }
    }
    
    public void setHintType(ASType type) {
        fType = type;
    }
    
    public ASType getHintType() {
        return fType;
    }
    
    public boolean isType(ASType type) {
        if(type == fType)
            return true;
        return false;
    }

    public IInformationControlCreator getInformationControlCreator() {
        return ASDocControlCreator.createAssistControl(false);
    }

    /**
     * Returns null when the asdocInHints preference is off; otherwise builds HTML from the ASDoc
     * comment under the code-model lock and falls back to the superclass text when there is no
     * comment or the built text is empty.
     */
    @Override
    public String getAdditionalProposalInfo() {
        IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
        if(!store.getBoolean("asdocInHints")) { //$NON-NLS-1$
            return null;
        }
        
        // populateComment fills the inherited fComment; the null check below covers definitions
        // without a comment.
        populateComment();
        
        if(fComment != null) {
            synchronized (CMFactory.getLockObject()) {
                ASDocCommentBuilder builder = new ASDocCommentBuilder(false);
                String info = builder.getASDocText(fComment, false);
                if(info.length() > 0) {
                    return builder.wrapHTMLContent(info);
                }
            }
        }
        
        return super.getAdditionalProposalInfo();
    }
    
    /**
     * Returns an ASDocInput object rather than HTML for the monitor-aware hover, and returns null,
     * not the superclass text, when the preference is off or the input has no content.
     */
    @Override
    public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
        IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
        if (!store.getBoolean("asdocInHints")) { //$NON-NLS-1$
            return null;
        }

        populateComment();
        synchronized (CMFactory.getLockObject()) {

            ASDocInput docInput = new ASDocInput(fComment);
            if (docInput.hasContent()) {
                return docInput;
            }

            return null;
        }
    }

    /**
     * Decides whether the short name would be ambiguous at the offset, so that the fully qualified
     * name must be written. It returns true when an existing import for the same short name points
     * elsewhere, or when another class or interface of that name is found in the enclosing scope
     * in the same package. Proposal kinds outside the switch always get false.
     */
    public boolean shouldInsertQualifiedName(IASModel model, int initialOffset) {
        switch(fType) {
        case CLASS:
        case INTERFACE:
        case PACKAGE_FUNCTION:
        case PACKAGE_VARIABLE:
        case NAMESPACE:
            // Parentheses are stripped so that a function replacement such as foo() is looked up
            // as foo.
            String replacement = fReplacementString;
            replacement = replacement.replace("(", ""); //$NON-NLS-1$ //$NON-NLS-2$
            replacement = replacement.replace(")", ""); //$NON-NLS-1$ //$NON-NLS-2$
            
            List<String> list = ((BaseASModel) model).getExistingImportsForShortName(replacement, fInitialOffset);
            for(String str : list) {
                if(str == null) continue;
                
                if(fDefinitionQualifiedName != null) {
                    IImportTarget target = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(str);
                    // A wildcard import conflicts when its package differs from the definition's
                    // package; an explicit import conflicts when it names another qualified name.
                    // Example: for definition a.b.Foo, import c.d.Foo returns true, while a.b.*
                    // does not.
                    if(target.isWildcard()) {
                        IImportTarget fdefTarget = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(fDefinitionQualifiedName);
                        if(fdefTarget.getTargetPackage().compareTo(target.getTargetPackage()) != 0) {
                            return true;
                        }
                    } else {
                        if(str.compareTo(fDefinitionQualifiedName) != 0) {
                            return true;
                        }
                    }
                }
            }
            // checking same package definitions
            if(fDefinitionQualifiedName == null) {
                return false;
            }
            synchronized (CMFactory.getLockObject()) {
                // Walks up from the node at the offset to the nearest scoped node, whose scope is
                // then searched for classes and interfaces named by fReplacementString.
                final IASNode baseNode = model.getBaseFileNode();
                final ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(model.getProject(), baseNode, initialOffset);
                IASNode current = offsetInfo.getContainingNode();
                while(current != null && !(current instanceof IScopedNode)) {
                    current = current.getParent();
                }

                if (current instanceof IScopedNode) {
                    IScopedNode scopedNode = (IScopedNode) current;
                    ICompilerProject prj = model.getProject().getCompilerProject();
                    List<IDefinition> collection = new ArrayList<IDefinition>();
                    ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(scopedNode);
                    ASScopeUtils.findAllDefinitionsByName(scopedNode.getScope(), prj, fReplacementString, filter, collection);

                    for (IDefinition def : collection) {
                        if(def.getQualifiedName().compareTo(fDefinitionQualifiedName) != 0) { // if def =: the filtered def then skip it;
                            // Another definition of that name forces qualification only if it is
                            // in the scoped node's package, or if that node reports no package
                            // name.
                            if (current.getPackageName() == null
                                    || def.getPackageName().compareTo(current.getPackageName()) == 0) {
                                return true;
                            }
                        }
                    }
                }
            }
            break;
        }
        return false;
    }

    /**
     * When a trigger character is given, it is inserted at the cursor unless it is already just
     * before it. Example: replacement foo() with cursor 5 and trigger ';' becomes foo(); with
     * cursor 6, while cursor 4 and trigger '(' leaves foo() unchanged.
     */
    @Override
    public void apply(ITextViewer viewer, char trigger, int stateMask, final int offset) {
        if(trigger != '\0') {
            StringBuffer replacement = new StringBuffer(getReplacementString());
            if(fCursorOffset > 0 && fCursorOffset <= replacement.length() && replacement.charAt(fCursorOffset - 1) != trigger) {
                replacement.insert(fCursorOffset, trigger);
                fCursorOffset++;
            }
            String repl = replacement.toString();
            setReplacementString(repl);
        }
        
        IDocument document = viewer.getDocument();
        if(document instanceof IASModel) {
            // All edits for an ActionScript model happen in one sequential rewrite session, and
            // the finally block ends it even if an exception is thrown.
            final IDocumentExtension4 ext = ((IDocumentExtension4)document);
            final DocumentRewriteSession rewrite = ext.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            try {
                synchronized (CMFactory.getLockObject()) {
                    IASNode baseNode = ((IASModel)document).getBaseFileNode();
                    ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(((IASModel)document).getProject(), baseNode, offset);
                    IASNode node = offsetInfo.getContainingNode();
                    //note that the following code will either add a fully qualified
                    //name or import class.
                    if (node == null
                            || node.getAncestorOfType(IImportNode.class) == null
                                && (node.getAncestorOfType(IIdentifierNode.class) == null
                                    || node.getAncestorOfType(ITypedExpressionNode.class) != null)
                                && node.getAncestorOfType(IMemberAccessExpressionNode.class) == null
                                && shouldInsertQualifiedName((IASModel)document, offset)) {
                        // Reached when the node is null, or when the offset is outside import
                        // statements and member-access expressions, is outside identifiers or
                        // inside a typed expression, and shouldInsertQualifiedName agrees. The
                        // cursor moves by the length difference, e.g. replacing Foo with a.b.Foo
                        // shifts it by 4.
                        fCursorOffset += fDefinitionQualifiedName.length() - fReplacementString.length();
                        fReplacementString = fDefinitionQualifiedName;
                    }
                }
                // The superclass inserts the text before imports are added, so applyImport can
                // shift the stored offsets by what the insertion above the offset adds.
                super.apply(viewer, trigger, stateMask, offset);
                applyImport(offset, (IASModel)document);
            } finally {
                ext.stopRewriteSession(rewrite);
            }
        } else {
            super.apply(viewer, trigger, stateMask, offset);
        }
    }

    /**
     * Lists the proposal kinds that may need an import afterwards; events and overridden functions
     * are included, though prepareToPostProcess leaves their import set untouched.
     */
    public boolean hasPostProcessBehavior() {
        switch(fType) {
        case CLASS:
        case INTERFACE:
        case PACKAGE_FUNCTION:
        case PACKAGE_VARIABLE:
        case EVENT:
        case OVERRIDDEN_FUNCTION:
        case NAMESPACE:
            return true;
        }
        return false;
    }
    
     /**
      * Inserts each import name once. Whenever the region returned by insertImport starts at or
      * before the working offset, its length is added to the working offset, the initial offset
      * and fReplacementOffset. Example: a 20-character import inserted above offset 300 moves the
      * working offset to 320.
      */
     public void applyImport(final int offset, final IASModel document) {
            int localOffset = offset;
            int localAdd = 0;
            if (!hasPostProcessBehavior()) {
                this.fAddImport = false;
            }
            
            if(fAddImport){
                //post process the import.
                try {
                    if(fQualifiedNameForImport == null || fQualifiedNameForImport.size() == 0) {
                        if(fQualifiedNameForImport == null) {
                            fQualifiedNameForImport = new HashSet<String>(1);
                        }
                        if(fDefinitionQualifiedName != null) {
                            fQualifiedNameForImport.add(fDefinitionQualifiedName);
                        } else {
                            fQualifiedNameForImport.add(getDisplayString());
                        }
                    }
                    Iterator<String> iter = fQualifiedNameForImport.iterator();
                    HashSet<String> additionSet = new HashSet<String>();
                    while(iter.hasNext()) {
                        String impArg = null;
                        String var = iter.next();
                        // Null or empty entries stand for the display string; additionSet then
                        // skips any name already inserted in this pass.
                        if(var != null && !var.equals("")) { //$NON-NLS-1$
                            impArg = var;
                        } else {
                            impArg = getDisplayString(); 
                        }
                        
                        //check if the impArg is already added in the addition set?
                        if(additionSet.contains(impArg)) {
                        	continue;
                        }
                        additionSet.add(impArg);
                        
                        int nextoffset = localOffset;
                        
                        // Offset 0 in a non-empty document is passed to insertImport as 1, while
                        // localOffset stays 0 for the region comparison below.
                        if(localOffset == 0 && document.getLength() > 0) {
                            nextoffset = 1;
                        }
                        final IRegion adjust = document.insertImport(impArg, nextoffset);
                        localAdd = 0;
                        if(adjust != null && adjust.getOffset() <= localOffset) {
                            localAdd = adjust.getLength();
                            localOffset += localAdd;
                        }
                        addToInitialOffset(localAdd);
                        fReplacementOffset += localAdd;
                    }
                    // With keepImports on, imports are organized at the shifted offset, and the
                    // offsets are moved by the net change in document length, which is negative if
                    // the document shrank.
                    if(ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports")) { //$NON-NLS-1$
                        synchronized (CMFactory.getLockObject()) {
                            final ASOffsetInformation offsetInformation = OffsetInformationFactory
                                    .createASOffsetInformation(document.getProject(), document.getBaseFileNode(),
                                            localOffset);
                            final IASNode containingNode = offsetInformation.getContainingNode();
                            // Returning here still runs the finally block, so fAddImport is
                            // cleared and the offset shifts already made stay.
                            if (containingNode != null && containingNode.getAncestorOfType(IImportNode.class) != null) {
                                    // inside an import statement, so don't organize imports.
                                    return;
                            }
                        }
                        int length = document.getLength();
                        document.organizeImports(localOffset, false);
                        length = document.getLength() - length;
                        final int local = length;
                        addToInitialOffset(local);
                        fReplacementOffset += local;
                    }
                } finally {
                    // Reset in every case so that a repeated applyImport call does not insert the
                    // same imports again.
                    this.fAddImport = false;
                }
            } 
        }

    /**
     * Returns the text before the first parenthesis, e.g. foo( and foo() both give foo; a
     * replacement without one is returned whole.
     */
    public String getName() {
        int ind = fReplacementString.indexOf("(");
        if(ind != -1) {
            return fReplacementString.substring(0, ind);
        }
        return fReplacementString;
    }

    /**
     * Non-recommended or discouraged classes are drawn entirely in qualifier style, followed by
     * the container (even an empty one) and either the recommended alternative or the discouraging
     * profile. Other proposals show the name and signature plainly, and only a non-empty container
     * in qualifier style.
     */
    @Override
    public StyledString getStyledDisplayString() {
        StyledString dispStr = new StyledString();
        if(fRecProcessor != null && (!fRecProcessor.isRecommended() || fRecProcessor.isDiscouraged())) {
            dispStr.append(fDisplayString, StyledString.QUALIFIER_STYLER);

            if(fValueString != null && fValueString.length()>0) {
                dispStr.append(fValueString, StyledString.QUALIFIER_STYLER);
            }
            if(fContainer != null) {
                dispStr.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
                dispStr.append(fContainer, StyledString.QUALIFIER_STYLER);
            }
            
            // An alternative takes precedence; the discouraged note appears only when no
            // alternative exists.
            if(fRecProcessor.hasAlternative()) {
                dispStr.append(" - ", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
                dispStr.append(Messages.format(
                        "ActionScriptCompletionProposal.ReplacementString", //$NON-NLS-1$
                        new Object[]{fRecProcessor.getRecommendedAlternative()}),
                        StyledString.QUALIFIER_STYLER);
            } else if(fRecProcessor.isDiscouraged()) {
                dispStr.append(" - ", StyledString.QUALIFIER_STYLER);
                dispStr.append(Messages.format(
                        "ActionScriptCompletionProposal.DiscouragedString", //$NON-NLS-1$
                        new Object[]{fRecProcessor.getDiscouragedProfile()}),
                        StyledString.QUALIFIER_STYLER);
            }
            return dispStr;
        }
        
        dispStr.append(fDisplayString);
        if(fValueString != null && fValueString.length()>0) {
            dispStr.append(fValueString);
        }
        if(fContainer != null && fContainer.length() != 0) {
            dispStr.append(" - "); //$NON-NLS-1$
            dispStr.append(fContainer, StyledString.QUALIFIER_STYLER);
        }
        
        return dispStr;
    }

    @Override
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        // For function proposals whose replacement ends in "(", text typed so far that also ends
        // in "(" makes the proposal invalid, e.g. typed super( with replacement foo(. A bad
        // location is ignored and falls through to the superclass check.
        switch(fType) {
        case MEMBER_FUNCTION:
        case STATIC_FUNCTION:
        case PACKAGE_FUNCTION:
        case OVERRIDDEN_FUNCTION:
            if(fReplacementString.endsWith("(")) { //$NON-NLS-1$
                try{ //try to deal with the cases of "super(" or someother text before ') '
                    String origDoc = document.get(fReplacementOffset, offset - fReplacementOffset);
                    if(origDoc.endsWith("(")) { //then do not do anything
                        return false;
                    }
                } catch (BadLocationException ex) {
                    ;
                }
            }
            break;
        }
        return super.validate(document, offset, event);
    }
    
    /**
     * Orders by display string ignoring case. When the labels are equal and both sides have a
     * namespace, the order goes by namespace, and equal namespaces count as equal when both sides
     * have a qualified name. Proposals of any other class always get -1.
     */
    public int compareTo(ICompletionProposal o) {
        if(o instanceof ActionScriptCompletionProposal) {
            if(!((Object)o).equals(this)) {
                int part1 = fDisplayString.compareToIgnoreCase(((FlexCompletionProposal)o).getDisplayString());
                if (part1 == 0 && fNamespace != null && ((ActionScriptCompletionProposal)o).fNamespace != null ) {
                    int part2 = fNamespace.compareToIgnoreCase(((ActionScriptCompletionProposal)o).fNamespace);
                    
                    //change this, to be defininition based. blocked on IDefinition.equals()
                    //check that the definitions are the same ...  think overriding and method hiding
                    if (part2 == 0 && fDefinitionQualifiedName != null && 
                            ((ActionScriptCompletionProposal)o).fDefinitionQualifiedName != null) {
                        return 0;
                    } else {
                        return part2; 
                    }
                } else {
                    return part1;
                }
            } else {
                return 0;
            }
        }
        return -1;
    }
    
    /**
     * not called by the framework.
     */
    public int strictCompareTo(ICompletionProposal o) {
        int ret = compareTo(o);
        if(ret == 0 && o instanceof ActionScriptCompletionProposal) {
            if(getQualifiedName() == null) {
                return 1;
            }
            if(((ActionScriptCompletionProposal)o).getQualifiedName() == null) {
                return -1;
            }
            ret = getQualifiedName().compareTo(((ActionScriptCompletionProposal)o).getQualifiedName());
        }
        return ret;
    }
    
    /**
     * Combines the four fields that equals compares after the superclass check, so proposals that
     * are equal also hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fContainer == null) ? 0 : fContainer.hashCode());
        result = prime * result
                + ((fDefinitionQualifiedName == null) ? 0 : fDefinitionQualifiedName.hashCode());
        result = prime * result + ((fNamespace == null) ? 0 : fNamespace.hashCode());
        result = prime * result + ((fType == null) ? 0 : fType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // super.equals must agree first; the fields below are then compared with null treated as a
        // value of its own.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;
        final ActionScriptCompletionProposal other = (ActionScriptCompletionProposal)obj;
        if (fContainer == null) {
            if (other.fContainer != null) return false;
        } else if (!fContainer.equals(other.fContainer)) return false;
        if (fDefinitionQualifiedName == null) {
            if (other.fDefinitionQualifiedName != null) return false;
        } else if (!fDefinitionQualifiedName.equals(other.fDefinitionQualifiedName)) return false;
        if (fNamespace == null) {
            if (other.fNamespace != null) return false;
        } else if (!fNamespace.equals(other.fNamespace)) return false;
        if (fType == null) {
            if (other.fType != null) return false;
        } else if (!fType.equals(other.fType)) return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public char[] getTriggerCharacters() {
        // Read on every call, so preference changes apply at once; a space is added when
        // autoCompletionOnSpace is set.
        IPreferenceStore preferences = ASCorePlugin.getDefault().getPreferenceStore();
        String triggers = preferences.getString("autoCompletionChars"); //$NON-NLS-1$

        if (preferences.getBoolean("autoCompletionOnSpace")) { //$NON-NLS-1$
            triggers += ' ';
        }
        return triggers.toCharArray();
    }

    /**
     * {@inheritDoc}
     */
    public void apply(IDocument document, char trigger, int offset) {
        // Ignores the trigger and offset and delegates to apply(IDocument).
        apply(document);
    }

    /**
     * {@inheritDoc}
     */
    public int getContextInformationPosition() {
        // Place the context information window just after the current selection, if there is no existing
        // context information to overwrite.
        if (getContextInformation() == null) {
            return fReplacementOffset - 1;
        }
        // With existing context information, the window goes at the cursor inside the inserted
        // text, e.g. replacement offset 40 and cursor offset 4 give 44.
        return fReplacementOffset + fCursorOffset;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidFor(IDocument document, int offset) {
        // Delegates to validate with no document event, so the function-parenthesis rule applies
        // here too.
        return validate(document, offset, null);
    }
}
