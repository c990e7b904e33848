package com.adobe.flexide.as.core.document.internal;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition.VariableClassification;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.parsing.IASToken;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IContainerNode;
import com.adobe.flash.compiler.tree.as.IContainerNode.ContainerType;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IImportNode.ImportKind;
import com.adobe.flash.compiler.tree.as.IKeywordNode;
import com.adobe.flash.compiler.tree.as.ILanguageIdentifierNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.INamespaceDecorationNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IUseNamespaceNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLScriptNode;
import com.adobe.flash.compiler.units.ICompilationUnit;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flash.compiler.units.requests.ISyntaxTreeRequestResult;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.NodeFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.ActionScriptMessages;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.as.core.code.internal.BlockElement;
import com.adobe.flexide.as.core.code.internal.FunctionCallElement;
import com.adobe.flexide.as.core.code.internal.IfElement;
import com.adobe.flexide.as.core.code.internal.MemberAssignmentElement;
import com.adobe.flexide.as.core.codetemplates.CodeTemplatesUtility;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IASModelLifecyleListener;
import com.adobe.flexide.as.core.document.IArgumentElement;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.IImportElement;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.MetaTagInsertPosition;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public abstract class BaseASModel extends BasicFlexDocument implements IASModel, IASDataProvider
{
    private Set<IASModelLifecyleListener> fLCListeners = new HashSet<IASModelLifecyleListener>(1);

    /**
     * Orders definitions by qualified name for the selection dialogs.
     */
    private class DefinitionSorter implements Comparator<IDefinition>
    {
        public int compare(IDefinition o1, IDefinition o2)
        {
            return o1.getQualifiedName().compareTo(o2.getQualifiedName());
        }
    }

    /**
     * Import comparator which sorts on import definition name
     */
    public class ImportSorter implements Comparator<IImportNode>
    {
        // start of the first import node;
        private int fStart = -1;
        // end of the last import node;
        private int fEnd = -1;

        /**
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(IImportNode left, IImportNode right)
        {
            // Comparing has a side effect. Each scoped import in a comparison widens the
            // fStart..fEnd span, so after Collections.sort the span runs from the first scoped
            // import to the end of the last one. A pair with any non-scoped import returns -1
            // before the bounds are touched, so non-scoped imports never widen the span.
            if (left.getImportKind() != ImportKind.AS_SCOPED_IMPORT ||
                right.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
                return -1;
            // -1 means no start is known yet. The first comparison seeds it from the left node,
            // and after that only smaller non-negative starts replace it.
            if (fStart == -1)
                fStart = left.getStart();
            if (left.getStart() != -1 && left.getStart() < fStart)
                fStart = left.getStart();
            if (right.getStart() != -1 && right.getStart() < fStart)
                fStart = right.getStart();

            int end = left.getEnd();
            // for a wildcard import, the end is moved back by one character
            if (left.getImportTarget().isWildcard())
                end = end - 1;

            // An end of -1 is ignored, and the end only ever grows, so fEnd holds the furthest end
            // seen across all comparisons.
            if (end != -1 && end > fEnd)
                fEnd = end;

            end = right.getEnd();
            // for a wildcard import, the end is moved back by one character
            if (right.getImportTarget().isWildcard())
                end = end - 1;

            if (end != -1 && end > fEnd)
                fEnd = end;

            return left.getImportName().compareTo(right.getImportName());
        }

        /**
         * Gets the fStart.
         * 
         * @return Returns the fStart.
         */
        public int getStart()
        {
            return fStart;
        }

        /**
         * Gets the fEnd.
         * 
         * @return Returns the fEnd.
         */
        public int getEnd()
        {
            return fEnd;
        }

        /**
         * Sets the span from one node with no import-kind check, for the case where the list is
         * too short to be sorted.
         */
        public void init(IImportNode element)
        {
            fStart = element.getStart();
            fEnd = element.getEnd();
        }
    }

    /**
     * Outcome for one scoped import. USED and STAR_IMPORT imports are kept. REDUNDANT ones are
     * dropped. UNUSED ones are dropped and their package's referenced definitions re-added.
     */
    protected enum ImportStatus
    {
        USED, UNUSED, REDUNDANT, STAR_IMPORT
    }

    public class OrganizeImportContributor
    {
        List<IImportNode> importNodes;

        boolean removeUnused;

        /**
         * This class implements the comparison order for the imports, following
         * the preferred order of packages from the preferences.
         */
        private class ImportPackageSorter implements Comparator<String>
        {
            /**
             * Each preferred entry gets a trailing '.' so "flash" matches "flash.display" but not
             * "flashx.textLayout".
             */
            String[] preferredOrder;

            public ImportPackageSorter()
            {
                String order = ASCorePlugin.getDefault().getPreferenceStore().getString("orderOfImports");
                assert (order != null);
                preferredOrder = order.split(",");
                for (int i = 0; i < preferredOrder.length; i++)
                    preferredOrder[i] = preferredOrder[i] + ".";
            }

            public int compare(String o1, String o2)
            {
                assert (preferredOrder != null);
                // The first preferred entry that matches either name decides the order. A name
                // under an earlier entry sorts first, two names under the same entry compare as
                // plain strings, and names matching no entry follow in plain string order.
                for (String element : preferredOrder)
                {
                    if (!element.isEmpty())
                    {
                        // check if the package name ends with '.' to make sure
                        // we sort the packages under root as well.
                        if (!o1.endsWith("."))
                            o1 += ".";
                        if (!o2.endsWith("."))
                            o2 += ".";

                        if (o1.startsWith(element) && o2.startsWith(element))
                            return o1.compareTo(o2);
                        else if (o1.startsWith(element))
                            return -1;
                        else if (o2.startsWith(element))
                            return 1;
                    }
                }

                return o1.compareTo(o2);
            }
        }

        public OrganizeImportContributor(List<IImportNode> existingImports, boolean removeUnused)
        {
            this.importNodes = existingImports;
            this.removeUnused = removeUnused;
        }

        /**
         * Builds the final ordered import names. Existing imports are grouped by package, each
         * wildcard is expanded to the definitions it actually supplies, and the packages are
         * ordered by the preference order.
         */
        public LinkedHashSet<String> organizeImports(IASNode scopeNode)
        {

            // This list of the collection of packages where imports are warranted.
            LinkedHashSet<String> importList = new LinkedHashSet<String>();

            assert (importNodes != null);
            if (removeUnused)
                importNodes = removeUnusedImport(importNodes, importList, scopeNode);

            // key is import prefix, value is its qualified code definitions.
            TreeMap<String, TreeSet<String>> prefixPkgMap = new TreeMap<String, TreeSet<String>>(
                    new ImportPackageSorter());

            // Determines the number of imports to allow in the same package.
            // If the number of imports exceeds this, then we import the package
            // wildcard.
            int numberOfImports = Integer.MAX_VALUE;
            // A missing or non-numeric "numberOfImports" preference leaves the limit at
            // Integer.MAX_VALUE, so no package collapses into a wildcard.
            try
            {
                numberOfImports = Integer.parseInt(ASCorePlugin.getDefault().getPreferenceStore()
                        .getString("numberOfImports"));
            }
            catch (Exception e)
            {

            }

            for (String pkg : importList)
            {
                String pkgPrefix = getImportPkgPrefix(pkg);
                store(prefixPkgMap, pkgPrefix, pkg);
            }

            // Wipe the list clean, keeping the allocated size. All entries now are cached in 'prefixPkgMap'.
            importList.clear();

            Iterator<IImportNode> it = importNodes.iterator();

            while (it.hasNext())
            {
                IImportNode iNode = it.next();

                if (iNode.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
                    continue;

                // Imports with no source position are not carried into the result.
                if (iNode.getStart() == -1)
                {
                    continue;
                }

                String packageName = iNode.getImportName();

                // A wildcard is replaced by the definitions of its package referenced in this
                // scope. A wildcard whose package supplies nothing referenced disappears.
                if (packageName.endsWith("*")) // If import name ends with "*"
                {
                    String pkgPrefix = getImportPkgPrefix(packageName);
                    // Find the list of definitions which are used in this package.
                    String[] defs = findReferredDefinitionsOfPackage(pkgPrefix, scopeNode);

                    for (String def : defs)
                        store(prefixPkgMap, pkgPrefix, def); // Cache the entry.
                }
                else
                {
                    // If package name ends with a '.', then we change it to a wildcard import.
                    if (packageName.charAt(packageName.length() - 1) == '.')
                        packageName = packageName + "*";

                    String pkgPrefix = getImportPkgPrefix(packageName);
                    store(prefixPkgMap, pkgPrefix, packageName); // Cache the entry.
                }
            }

            if (!prefixPkgMap.isEmpty())
            {
                // Get the keys in a sorted order using the comparator to sort the packages
                Iterator<String> itr = prefixPkgMap.keySet().iterator();
                while (itr.hasNext())
                {

                    String pkgprefix = itr.next();

                    TreeSet<String> types = prefixPkgMap.get(pkgprefix);

                    types = prefixPkgMap.get(pkgprefix);

                    // If the number of imports in a package exceed 'numberOfImports',
                    // just add the wildcard for that package.

                    if (types.size() >= numberOfImports)
                        importList.add(pkgprefix + ".*");
                    else
                        importList.addAll(types);
                }

                return importList;
            }
            else
            {
                return importList;
            }
        }

        /**
         * Stores all known packages in a map so that all references from the same 
         * package can be kept under one roof. This is used later to determine max
         * number of imports without resorting to wildcards.
         * 
         * @param prefixPkgMap the map in which packages are stored.
         * @param pkgPrefix the full package of the package.
         * @param pkgName the name of the package.
         */
        protected void store(TreeMap<String, TreeSet<String>> prefixPkgMap, String pkgPrefix, String pkgName)
        {
            if (prefixPkgMap.containsKey(pkgPrefix))
            {
                TreeSet<String> types = prefixPkgMap.get(pkgPrefix);
                types.add(pkgName);
            }
            else
            {
                TreeSet<String> types = new TreeSet<String>();
                types.add(pkgName);
                prefixPkgMap.put(pkgPrefix, types);
            }
        }

        /**
         * "a.b.C" gives "a.b", and a name with no dot is returned whole.
         */
        private String getImportPkgPrefix(String packageName)
        {
            int lastIndex = packageName.lastIndexOf('.');
            if (lastIndex == -1)
                lastIndex = packageName.length();
            String prefix = packageName.substring(0, lastIndex);
            return prefix;
        }
    } // OrganizeImportContributor

    protected static class ImportReferenceCollector extends CollectorAdapter
    {
        private int fCounter = 0;

        public ImportReferenceCollector()
        {
        }

        /**
         * Only definition occurrences outside import statements are counted, so an import never
         * counts as its own use.
         */
        public boolean addOccurrence(IOccurrence result)
        {
            if (result instanceof IDefinitionOccurrence)
            {
                if (((IDefinitionOccurrence)result).getNode().getAncestorOfType(IImportNode.class) != null)
                    return false;
                fCounter++;
                return true;
            }
            return false;
        }

        public int getResultCount()
        {
            return fCounter;
        }
    } // ImportReferenceCollector

    /**
     * This class tests for package based definitions and will ignore
     * definitions used within the package.
     */
    private class ImportReferenceCollectorForScope extends ImportReferenceCollector
    {
        // Scope node where the current class exists. Is either a IPackageNode
        // (package) or IFileNode (default package).
        private IASNode scope;

        /**
         * constructor
         * 
         * @param scopeNode The scope node where the current class exists. Is
         *            either a IPackageNode (package) or IFileNode (default
         *            package).
         */
        protected ImportReferenceCollectorForScope(IASNode scopeNode)
        {
            scope = scopeNode;
        }

        /**
         * @see com.adobe.flexide.as.core.document.internal.BaseASModel.ImportReferenceCollector#addOccurrence(com.adobe.flexbuilder.codemodel.search.IOccurrence)
         */
        public boolean addOccurrence(IOccurrence result)
        {
            // Check to see if this is a package or root class.
            if (scope instanceof IPackageNode || scope.getAncestorOfType(IPackageNode.class) != null)
                // add only found results in the same package.
            {
                // Occurrences must be IDefinitionOccurrence here. In package scope only
                // occurrences inside a package count, and in the default scope only those outside
                // any package.
                if (((IDefinitionOccurrence)result).getNode().getAncestorOfType(IPackageNode.class) == null)
                    // Node is outside of package. Do not add to results.
                    return false;
            }
            else
            {
                if (CodeModelSupport.getNodeOfType(((IDefinitionOccurrence)result).getNode(), IPackageNode.class) != null)
                    // add only global classes, not package dependent.
                    return false;
            }
            return super.addOccurrence(result);
        }
    }

    /**
     * Gets auto indenter
     * 
     * @return auto indenter
     */
    public abstract BaseAutoIndent getAutoIndenter();

    // Constructor
    public BaseASModel()
    {
        super();
    }

    // Constructor
    public BaseASModel(String content)
    {
        super(content);
    }

    public void addLifecyleListener(IASModelLifecyleListener listener)
    {
        fLCListeners.add(listener);
    }

    @Override
    public void close()
    {
        // Listeners must not add or remove listeners from modelClosed, since the set is being
        // iterated. Listeners stay registered after close.
        Iterator<IASModelLifecyleListener> iterator = fLCListeners.iterator();

        while (iterator.hasNext())
        {
            iterator.next().modelClosed(this);
        }
    }

    public void removeLifecyleListener(IASModelLifecyleListener listener)
    {
        fLCListeners.remove(listener);
    }
    
    /**
     * Gets the import location processor
     * @return import location processor
     */
    protected abstract ILocationProcessor getImportLocator();

    /**
     * Gets the first member location processor for the <code>IClassDefinition</code>
     * @param classDef class definition
     * @return first member location processor
     */
    public abstract FunctionLocationProcessor getFirstMemberLocator(IClassDefinition classDef);
    
    /**
     * Gets the last member location processor for the <code>IClassDefinition</code>
     * @param classDef class definition
     * @return last member location processor
     */
    public abstract FunctionLocationProcessor getLastMemberLocator(IClassDefinition classDef);
    
    /**
     * Inserts the import element in offset.
     * 
     * @param element
     * @param offset
     * @return out param for inserted region.
     */
    public IRegion insertImport(IImportElement element, int offset)
    {
        ILocationProcessor proc = new ImportLocationProcessor();
        InsertLocation insertLocation = proc.getInsertLocation(this, offset);
        String generate = element.generate(this, insertLocation);
        try
        {
            replace(insertLocation.getOffset(), 0, generate);
        }
        catch (BadLocationException e)
        {
            return null;
        }
        return new Region(insertLocation.getOffset(), generate.length());
    }

    /**
     * Inserts an import for the fully qualified name
     * 
     * @param element fully qualified name of an element
     * @return the region in the document with the import
     */
    public IRegion insertImport(String element, int offset)
    {
        AutoInsertData insertInfo = buildInsertImport(element, offset, true);
        if (insertInfo != null)
        {
            int insertOffset = insertInfo.getOffset();
            int replaceLength = insertInfo.getReplaceLength();
            String importString = insertInfo.getText();

            try
            {
                replace(insertOffset, replaceLength, importString);
                // The region length is the net growth: the inserted text length minus the replaced
                // length.
                return new Region(insertOffset, importString.length() - replaceLength);
            }
            catch (BadLocationException e)
            {
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the import addition information
     * 
     * @param element fully qualified name of element
     * @param offset offset of element in the buffer
     * @param checkIfInCurrentPackage whether to check if the import is in the package. 
     * 		If found, then ignore prompting and dont't add this element to the list.
     * @return
     */
    public AutoInsertData buildInsertImport(String element, int offset, boolean checkIfInCurrentPackage)
    {
        synchronized (CMFactory.getLockObject())
        {
            String importName = null;
            IExpressionNode[] names = ASOffsetInformation.getQualifiedNames(
                    CMFactoryInternal.getCompilerWorkspace(), element, offset);
            // Continues only when the text at the offset is exactly one identifier whose name
            // equals the element. Otherwise no import is built.
            if (names.length != 1)
                return null;
            if (!(names[0] instanceof IIdentifierNode))
                return null;
            IIdentifierNode node = (IIdentifierNode)names[0];
            if (node.getName().compareTo(element) != 0)
                return null;

            // A dotted name that is not a generic is treated as qualified. "mx.controls.Button" is
            // qualified, while "Vector.<Foo>" and "Button" go through the short-name lookup.
            if (element.indexOf('.') != -1 && element.indexOf(".<") == -1)
                importName = determineImportForQualifiedName(element, offset, checkIfInCurrentPackage);
            else
                importName = determineImportForShortName(element, offset);

            // if import name is not determined return..
            if (importName == null || importName.length() <= 0)
                return null;

            ILocationProcessor proc = getImportLocator();
            InsertLocation insertLocation = proc.getInsertLocation(this, offset);
            int insertionOffset = insertLocation.getOffset();
            int replaceLength = insertLocation.getReplaceLength();
            IImportElement importElement = createImportElement();
            importElement.setImportName(importName);

            String generate = importElement.generate(this, insertLocation);

            return new AutoInsertData(generate, -1, insertionOffset, replaceLength);
        }
    }

    /**
     * Builds the import addition information for a list of elements
     * 
     * @param elements fully qualified names of elements
     * @param offset offset of element in the buffer
     * @param checkIfInCurrentPackage whether to check if the import is in the package. 
     * 		If found, then ignore prompting and dont't add this element to the list.
     * @return
     */
    public Pair<Integer, String> buildInsertMultipleImports(String[] elements, int offset,
            boolean checkIfInCurrentPackage)
    {
        synchronized (CMFactory.getLockObject())
        {
            ArrayList<String> allElements = new ArrayList<String>();

            for (String element : elements)
            {
                String importName = null;
                if (element.indexOf('.') != -1 && element.indexOf(".<") == -1)
                {
                    importName = determineImportForQualifiedName(element, offset, checkIfInCurrentPackage);
                }
                else
                    // short names and generics
                    importName = determineImportForShortName(element, offset);

                // if import name is not determined continue..
                if (importName != null && importName.length() > 0)
                {
                    allElements.add(importName);
                }
			}
			
			// Null when no element needs an import. Otherwise it returns the insertion offset and
			// generated text without changing the document.
			if (allElements.isEmpty())
				return null;
			
			ILocationProcessor proc = getImportLocator();
			InsertLocation insertLocation = proc.getInsertLocation(this, offset);
			int insertionOffset = insertLocation.getOffset();
			IImportElement importElement = createImportElement();
			importElement.setImportNames(allElements.toArray(new String[0]));

			String generate = importElement.generate(this, insertLocation);

			return new Pair<Integer, String>(insertionOffset, generate);
		}
	}
	
	/**
	 * Adds the specified function to this document
	 * 
	 * @param functionElement the function element
	 * @param offset the offset to use for import-generation
	 */
	public ReplaceEdit insertSimpleFunction(IFunctionElement functionElement, int offset, FunctionLocationProcessor locProc)
	{
		List<IFunctionElement> fnList = new ArrayList<IFunctionElement>();
		fnList.add(functionElement);
		
		return insertSimpleFunctions(fnList, offset, locProc);
	}
	
	/**
	 * Adds the specified set of functions to this document as SimpleFunctions (non-template).
	 * 
	 * @param functions the function elements
	 * @param offset the offset to use for import-generation
     */
    public ReplaceEdit insertSimpleFunctions(List<IFunctionElement> functions, int offset,
            FunctionLocationProcessor fnLocProc)
    {
        synchronized (CMFactory.getLockObject())
        {
            try
            {
                String newline = EditorUtility.getDelimiter(this, offset);
                InsertLocation referenceLocation = new InsertLocation(offset);
                InsertLocation insertLocation = fnLocProc.getInsertLocation(this, offset);
                int insertionOffset = insertLocation.getOffset();

                StringBuilder functionBuf = new StringBuilder();
                // A blank line is ensured before and after the inserted block, and functions are
                // separated by one delimiter. All are generated relative to the given offset, not
                // the insertion point.
                if (!isPrecededByBlankLine(insertionOffset))
                    functionBuf.append(newline);
                int count = 0;
                for (IFunctionElement functionElement : functions)
                {
                    if (count > 0)
                        functionBuf.append(newline);

                    String functionText = functionElement.generate(this, referenceLocation);
                    functionBuf.append(functionText);
                    count++;
                }
                if (!isFollowedByBlankLine(insertionOffset))
                    functionBuf.append(newline);

                ReplaceEdit result = new ReplaceEdit(insertionOffset, 0, functionBuf.toString());

                return result;
            }
            catch (BadLocationException e)
            {
                ASCorePlugin.log(e.getLocalizedMessage(), e);
            }
            return null;
        }
    }
    
    /**
	 * Inserts an array of function template declarations
	 * @param elements
	 * @param referenceOffset
	 * @param locationProc
	 * @return the Replace operation associated with the insert operation
	 */
	public ReplaceEdit insertFunctionTemplates(List<IFunctionTemplateElement> elements, int referenceOffset, FunctionLocationProcessor locationProc)
	{
		synchronized (CMFactory.getLockObject())
		{
			try
			{
				String newline = EditorUtility.getDelimiter(this, referenceOffset);
				InsertLocation referenceLocation = new InsertLocation(referenceOffset);
				InsertLocation insertLocation = locationProc.getInsertLocation(this, referenceOffset);
				int insertionOffset = insertLocation.getOffset();

				StringBuilder elementBuf = new StringBuilder();

				if (!isPrecededByBlankLine(insertionOffset))
					elementBuf.append(newline);

				int count = 0;

				for (IFunctionTemplateElement element : elements)
				{
					// Each template is followed by a delimiter, and from the second on another
					// delimiter precedes it, leaving one blank line between templates.
					if (count > 0)
						elementBuf.append(newline);

					String elementText = element.generate(this, referenceLocation);
					elementBuf.append(elementText);
					elementBuf.append(newline);
					count++;
				}

				if (!isFollowedByBlankLine(insertionOffset))
					elementBuf.append(newline);
				ReplaceEdit result = new ReplaceEdit(insertionOffset, 0, elementBuf.toString());
				return result;
			}
			catch (MalformedTreeException e)
			{
				e.printStackTrace();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Inserts a function template declaration
	 * @param element
	 * @param referenceOffset
	 * @param locationProc
	 * @param viewer
	 * @param disableLinkMode 
	 * @param exitCursorOffset 
	 * @return a region of the inserted definition
	 */
	public IRegion insertFunctionTemplate(IFunctionTemplateElement element, int referenceOffset, FunctionLocationProcessor locationProc, ITextViewer viewer, boolean disableLinkMode, int exitCursorOffset)
	{
		// Positions are registered with the document so template and link offsets follow later
		// edits. The import insertion, the organize pass and the template insertion itself all
		// shift them.
		IRegion region = null;
		Map<String, Position[]> positionMap = null;
		Position startPosition = null;
		Position exitPosition = null;
		Map<TemplateVariable, Position[]> variablePositionInfo = null;
		try 
		{
			positionMap = element.getPositionMap();
			
			// Put the position of the named additional variables under this document,
			// so that they get sorted and updated on document change. Since the positions may be equal, 
			// this order may not be deterministic but its okay, since they always have the same value.
			
			if (positionMap != null)
			{
				for (Position[] posns : positionMap.values())
    			{
    				for (Position p:posns)
    				{
    					addPosition(p);
    				}
    			}
			}
			
			String newline = EditorUtility.getDelimiter(this, referenceOffset);
			InsertLocation referenceLocation = new InsertLocation(referenceOffset);
			InsertLocation insertLocation = locationProc.getInsertLocation(this, referenceOffset);
			int insertionOffset = insertLocation.getOffset();
			
			int documentLength = this.getLength();
			
			startPosition = new Position(insertionOffset);
			addPosition(startPosition);
			
			exitPosition = null;
			if (insertionOffset != exitCursorOffset)
    		{
				exitPosition = new Position(exitCursorOffset); 
				addPosition(exitPosition);
    		}
			else
			    exitPosition = startPosition;
			
			// Insert the imports needed by the template.
			IRegion importedRegion = insertImports(element, referenceOffset);

			// Inserting the imports modifies the document, so the insertion
			// offset is shifted accordingly.
			int documentLengthAfterImport = this.getLength();
			
			if (importedRegion != null)
			{
				// if we are keeping imports flag is on, then organize imports
				if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("keepImports"))
                {
                    organizeImports(false);
                }
                
                // Imports inserted above the insertion point shift it by the document's growth.
                // The length is measured again after the optional organize pass, so its changes
                // are included.
                if (importedRegion.getOffset() < insertionOffset)
				{
					documentLengthAfterImport = this.getLength();
					insertionOffset += (documentLengthAfterImport - documentLength);
				}
			}
			
			// We will be doing some tricks with the text so that it gets formatted according to indentation
			// so right now store any indentation added
			int adjust = 0;

			StringBuilder generatedMethod = new StringBuilder();
			if (!isPrecededByBlankLine(insertionOffset))
			{
				generatedMethod.append(newline);
				adjust += generatedMethod.length();
			}

			String elementText = element.generate(this, referenceLocation);
			
			for(int i=0; i < elementText.length() && Character.isWhitespace(elementText.charAt(i)); i++)
			    adjust--;
			
			generatedMethod.append(elementText.trim());
			
			if (!isFollowedByBlankLine(insertionOffset))
				generatedMethod.append(newline);
			
			String templateString = generatedMethod.toString();
			
			final int start = insertionOffset + adjust;
			
			region = new Region(insertionOffset, templateString.length());
			
			// Do the actual insert into the document
			replace(insertionOffset, 0, templateString);
			
			// Compute the positions of the variables within the template and their associated positions 
			TemplateBuffer buf = element.getTemplateBuffer();
			TemplateVariable[] variables = buf.getVariables();
			variablePositionInfo = new LinkedHashMap<TemplateVariable, Position[]>();
			
			for (int i=0; i != variables.length; i++)
			{
				TemplateVariable variable = variables[i];
				int[] offsets = variable.getOffsets();
				int length = variable.getLength();
				Position[] positions = new Position[offsets.length];
				for (int j=0; j < offsets.length; j++)
				{
					positions[j] = new Position(offsets[j] + start, length);
					addPosition(positions[j]);
				}
				variablePositionInfo.put(variable, positions);
			}

			// Indentation is corrected after the variable positions are registered, so they move
			// with the added indentation.
			applyDefaultIndent(this, insertionOffset, templateString.length());

			if (disableLinkMode)
			    return region;

			applyLinkMode(viewer, variablePositionInfo, buf, startPosition, positionMap, exitPosition);

        }
        catch (MalformedTreeException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        finally
        {
            removeTemplatePositions(variablePositionInfo, startPosition, exitPosition, positionMap);
        }
        return region;
    }

    private void removeTemplatePositions(Map<TemplateVariable, Position[]> variablePositionInfo,
            Position startPosition, Position exitPosition, Map<String, Position[]> positionMap)
    {
        if (variablePositionInfo != null)
            for (Position[] poslist : variablePositionInfo.values())
                for (Position pos : poslist)
                    if (pos != null)
                        removePosition(pos);
        if (startPosition != null)
            removePosition(startPosition);
        if (exitPosition != null && exitPosition != startPosition)
            removePosition(exitPosition);
        if (positionMap != null)
            for (Position[] posns : positionMap.values())
                for (Position p : posns)
                    if (p != null)
                        removePosition(p);
    }

    /**
     * @param viewer
     * @param variablePositionInfo
     * @param buf
     * @param startPosition
     * @param positionMap
     * @param exitPosition
     * @throws BadLocationException
     */
    protected void applyLinkMode(ITextViewer viewer, Map<TemplateVariable, Position[]> variablePositionInfo,
            TemplateBuffer buf, Position startPosition, Map<String, Position[]> positionMap, Position exitPosition)
            throws BadLocationException
    {
        // Every position registered by insertFunctionTemplate is removed once the linked mode is
        // set up. The exit position is removed separately only when it is a different object from
        // the start position, so a shared one is not removed twice.
        CodeTemplatesUtility.applyLinkedPositions(viewer, buf, variablePositionInfo, startPosition.getOffset(),
                positionMap, exitPosition.getOffset());

        for (Position[] poslist : variablePositionInfo.values())
            for (Position pos : poslist)
                removePosition(pos);
        
        removePosition(startPosition);
        if (startPosition != exitPosition)
            removePosition(exitPosition);

        if (positionMap != null)
        {
			for (Position[] posns : positionMap.values())
			{
				for (Position p:posns)
				{
					removePosition(p);
				}
			}
		}
	}
    
    /**
	 * Inserts the imports (if any) for the parameters specified in the function
	 * @param functionElement
	 * @param offset
	 */
	protected IRegion insertImports(IFunctionTemplateElement functionElement, int offset)
	{
		// A "void" or empty return type needs no import. Every argument type is tried, and the
		// first non-null region is returned so the caller can tell whether text was added above
		// the insertion point.
		String returnType = functionElement.getReturnType();
		IRegion importedRegion = null;
		if (returnType != null && returnType.length() > 0 && !returnType.equals("void")) //$NON-NLS-1$
			importedRegion = insertImport(returnType, offset);
		
		IArgumentElement[] params = functionElement.getArguments();
		for (IArgumentElement arg: params)
		{
			String argType = arg.getUserType();
			IRegion region = insertImport(argType, offset);
			if (region != null && importedRegion == null)
				importedRegion = region;
		}
		return importedRegion;
	}
    
    /**
     * Inserts a metatag in the insert location or inline with the target location
     * @param element
     * @param target
     * @param position
     * @return the inserted region
     */
    public IRegion insertMetaTag(IMetaTagElement element, IDefinition target, MetaTagInsertPosition position)
    {
        IMetaTagInsertLocationProcessor processor = getMetaTagLocationProcessor();
        if (processor == null || element == null)
            return null;
        
        InsertLocation location = processor.getInsertLocation(this, target, position);
        try
        {
            String generate = element.generate(this, location);
            replace(location.getOffset(), 0, generate);
            return new Region(location.getOffset(), generate.length());
        }
        catch (BadLocationException e1)
        {
            ASCorePlugin.log(e1.getLocalizedMessage(), e1);
        }
        
        return null;
    }
    
    /**
     * Gets the meta tag location processor
     * @return the IMetaTagInsertLocationProcessor implementation for this class of model
     */
    protected abstract IMetaTagInsertLocationProcessor getMetaTagLocationProcessor();
    
    /**
	 * Checks whether a definition exists in scope at the specified offset
	 * @param definitionName
	 * @param offset
	 * @return true if the definition exists
	 */
	public boolean definitionExists(String definitionName, int offset)
	{
		// get to the containing class
		ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, this.getBaseFileNode());
		// Only immediate members of the enclosing class, private ones included, are searched. At
		// an offset outside a class, or with no project, the result is false.
		IASNode containingNode = offsetInfo.getContainingNode();
		
		// get to the scoped node
		IASNode node = containingNode.getAncestorOfType(ICommonClassNode.class);
    	if (node!= null)
			node = ((ICommonClassNode)node).getScopedNode();
    	
    	if (node instanceof IScopedNode)
    	{
    		IProject project = getProject();
			if (project == null)
				return false;

    		ASDefinitionFilter filter = new ASDefinitionFilter(
    				ClassificationValue.ALL,
    				SearchScopeValue.IMMEDIATE_MEMBERS,
					AccessValue.PRIVATE, 
					new NodeFilterContext(node));
    		IDefinition definition = ASScopeUtils.findDefinitionByName(((IScopedNode)node).getScope(), project.getCompilerProject(), definitionName, filter);
    		if (definition != null)
    			return true;
    	}
    	
		return false;
	}
    
    /**
	 * Gets the in-memory compilation unit for this document from its project
	 * 
	 * @return the compilation unit associated with this document
	 */
    protected final IInvisibleCompilationUnit getOrCreateInMemoryCompilationUnit()
    {
        // Null when the document has no project or location. Callers such as getBaseFileNode pass
        // the null on.
        IProject project = getProject();
        if (project == null || getLocation() == null)
        {
            return null;
        }
        String fileName = getLocation().makeAbsolute().toOSString();
        return project.getDocumentCompilationUnit(fileName);
    }
    
    /**
	 * Does nothing.
	 */
	public final void clean()
    {
    }

    public final IASNode getBaseFileNode()
    {
        IInvisibleCompilationUnit cu = getOrCreateInMemoryCompilationUnit();
        if (cu == null)
            return null;

        try
        {
            // Blocks until the syntax tree is available. An interrupted wait yields null.
            return ((ISyntaxTreeRequestResult)cu.getSyntaxTreeRequest().get()).getAST();
        }
        catch (InterruptedException e)
        {
            return null;
        }
    }
    
    /**
	 * <p>
	 * Looks up the index for short names where no imports/no definition matches
	 * exist. Displays a selection drop-down box in the event of multiple matches.<br>
	 * </p>
	 * 
	 * @param shortName The short name of the class, interface or namespace.
	 * @return Returns fully qualified name of the class, interface or namespace.
	 *         Will return null in the event of absence of names in the index.
	 */
	protected String determineImportForShortName(String shortName, int offset)
	{
		// Returns null when the name is already covered by the current package, an existing
		// import, or when nothing matches. Returns "" when the selection dialog is cancelled, and
		// a qualified name otherwise. The code-model lock stays held while the modal dialog is
		// open.
		synchronized (CMFactory.getLockObject())
		{
			String resultImport = null;

			ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
			String currentPackageName = null;

			// first we need to do a lookup for the in-scope imports..

			IProject project = CMFactory.getManager().getProjectForDocument(this);

			ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(getProject(),
					getBaseFileNode(), offset);

			// get the in-scope package nodes and its imports
			IASNode containingNode = offsetInfo.getContainingNode();
			if (containingNode != null)
			{
				currentPackageName = containingNode.getPackageName();

				if (!(containingNode instanceof IScopedNode))
					containingNode = containingNode.getAncestorOfType(IScopedNode.class);

				if (containingNode != null)
					((IScopedNode)containingNode).getAllImportNodes(imports);
			}

			// find the imports for this name
			IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
			IClassDefinition[] retClasses = index.getByShortName(shortName);
			IInterfaceNameIndex iIndex = (IInterfaceNameIndex)project.getIndex("interface");
			IInterfaceDefinition[] retInter = iIndex.getByShortName(shortName);

			ArrayList<IDefinition> matchingTypesList = new ArrayList<IDefinition>();

			// compose the arguments to the common "switchboard" for processing
			// matches
			matchingTypesList.addAll(Arrays.asList(retClasses));
			matchingTypesList.addAll(Arrays.asList(retInter));

			IDefinition[] matchingTypes = matchingTypesList.toArray(new IDefinition[0]);

			String qualifiedNames[] = new String[matchingTypes.length];
			for (int i = 0; i < matchingTypes.length; i++)
			{
				// Implicit definitions leave a null slot, so qualifiedNames stays index-aligned
				// with matchingTypes.
				if (!matchingTypes[i].isImplicit())
					qualifiedNames[i] = matchingTypes[i].getQualifiedName();
			}

			// See if package is same as the current package. If so, our job is
			// done
			boolean haveMatchingImport = false;
			if (currentPackageName != null && !currentPackageName.equals("")) //$NON-NLS-1$
			{
				// see if any of the qualifiedNames is already part of this
				// file's scope
				IImportTarget importTarget = CMFactory.getImportTargetFactory().getImportTargetForPackageName(
						currentPackageName);
				for (int i = 0; i < qualifiedNames.length && !haveMatchingImport; i++)
				{
					String matchedName = importTarget.getQualifiedName(qualifiedNames[i]);
					if (matchedName != null && matchedName.equals(qualifiedNames[i]))
						haveMatchingImport = true;
				}
			}
			// now check import statements for existing libraries
			if (!haveMatchingImport)
			{
				for (String qualifiedName : qualifiedNames)
				{
					haveMatchingImport = importExistsInPackageScope(qualifiedName,
							imports.toArray(new IImportNode[0]), project);
					if (haveMatchingImport)
						break;
				}

				// if no matching import exists then check user selection
				if (haveMatchingImport == false && matchingTypes.length == 1)
					resultImport = qualifiedNames[0];
				else if (haveMatchingImport == false && matchingTypes.length > 1)
				{
					Arrays.sort(matchingTypes, new DefinitionSorter());
					// get the user's selection
					ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault()
							.getActiveShell(), ASDefinitionLabelProvider.getProvider(project.getCompilerProject()));
					dialog
							.setTitle(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogTitle")); //$NON-NLS-1$
					dialog
							.setMessage(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogText")); //$NON-NLS-1$
					dialog.setBlockOnOpen(true);

					// A help context is attached to the first workbench shell when one exists.
					// Otherwise the dialog's help button is hidden.
					if (PlatformUI.getWorkbench().getDisplay() != null
							&& PlatformUI.getWorkbench().getDisplay().getShells() != null
							&& PlatformUI.getWorkbench().getDisplay().getShells().length > 0)
					{
						PlatformUI
								.getWorkbench()
								.getHelpSystem()
								.setHelp(
										PlatformUI.getWorkbench().getDisplay().getShells()[0],
										"com.adobe.flexbuilder.help.OrganizeImportsPreferencePage");
					}
					else
					{
						dialog.setHelpAvailable(false);
					}

					dialog.setInitialSelections(new IDefinition[] { matchingTypes[0] });
					dialog.setElements(matchingTypes);
					int returnCode = dialog.open();
					if (returnCode == Window.OK)
					{
						Object[] result = dialog.getResult();
						resultImport = ((IDefinition)result[0]).getQualifiedName();
					}
					else if (returnCode == Window.CANCEL)
					{
						resultImport = ""; //$NON-NLS-1$
					}
				}
			}
			return resultImport;
		}
	}
    
    /**
     * Looks up the index for possible short name matches where the import has
     * not been added.
     * 
     * @param qualifiedName The fully qualified name (includes the all the
     *            parent packages) of the class, interface or namespace.
     * @return Returns fully qualified name of the class, interface or namespace
     *         if imports and scope checks allow for adding a new import.
     *         Otherwise, a simple null can be expected.
     */
    protected String determineImportForQualifiedName(String qualifiedName, int offset, boolean checkIfInCurrentPackage)
    {
        // Returns the qualified name only when neither the current package, if
        // checkIfInCurrentPackage is set, nor an existing import already covers it. Otherwise it
        // returns null.
        synchronized (CMFactory.getLockObject())
        {
            ArrayList<IImportNode> imports = new ArrayList<IImportNode>();
            String currentPackageName = null;

            // first we need to do a lookup for the in-scope imports..

            IProject cmProject = CMFactory.getManager().getProjectForDocument(this);

            ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, offset, getBaseFileNode());

            // get the in-scope package nodes and its imports
            IASNode containingNode = offsetInfo.getContainingNode();

            if (containingNode != null)
            {
                currentPackageName = containingNode.getPackageName();

                if (!(containingNode instanceof IScopedNode))
                    containingNode = containingNode.getAncestorOfType(IScopedNode.class);

                if (containingNode != null)
                    ((IScopedNode)containingNode).getAllImportNodes(imports);
            }

            boolean haveMatchingImport = false;
            
            if (checkIfInCurrentPackage && currentPackageName != null && !currentPackageName.equals(""))
            {
                // see if any of the qualifiedNames is already part of this
                // file's scope
                IImportTarget importTarget = CMFactory.getImportTargetFactory().getImportTargetForPackageName(
                        currentPackageName);

                String matchedName = importTarget.getQualifiedName(qualifiedName);
                if (matchedName != null && matchedName.equals(qualifiedName))
                    haveMatchingImport = true;
            }

            if (haveMatchingImport)
                return null;

            // now check import statements for existing libraries
            if (!importExistsInPackageScope(qualifiedName, imports.toArray(new IImportNode[0]), cmProject))
                return qualifiedName;
            else
                return null;
        }
    }
   
    public List<String> getExistingImportsForShortName(String shortName, int offset)
    {

        // An unknown file is treated as ActionScript. ActionScript files consider every import in
        // scope, other files only the leading run.
        IFile file = getIFile();
        boolean isAS = true;
        if (file != null)
            isAS = file.getFileExtension().compareTo("as") == 0;

        synchronized (CMFactory.getLockObject())
        {
            List<IImportNode> imports = getAllImports(offset, !isAS);
            Iterator<IImportNode> it = imports.iterator();
            Set<String> retVal = new HashSet<String>(2);
            IProject project = CMFactory.getManager().getProjectForDocument(this);
            IPackageNameIndex pIndex = (IPackageNameIndex)project.getIndex("packageName");
            while (it.hasNext())
            {
                IImportNode next = it.next();

                // skip mxml namespaces
                if (next.getImportKind() == ImportKind.MXML_NAMESPACE_IMPORT)
                    continue;

                IImportTarget target = next.getImportTarget();
                // A wildcard import supplies the short name when its package has a member of that
                // name. An explicit import supplies it only when its last segment matches.
                if (target.isWildcard())
                {
                    IPackageDefinition name = pIndex.getByQualifiedName(target.getTargetPackage());
                    if (name != null)
                    {
                        ASDefinitionFilter filter = ASDefinitionFilter.createAllObjectsFilter(name);
                        IDefinition definition = MemberedDefinitionUtils.getMemberByName(name, project
                                .getCompilerProject(), shortName, filter);
                        if (definition != null)
                        {
                            retVal.add(next.getImportName());
                        }
                    }
                }
                else
                {
                    String targetName = target.getTargetName();
                    if (targetName.compareTo(shortName) == 0)
                    {
                        retVal.add(next.getImportName());
                    }
                }
            }
            return new ArrayList<String>(retVal);
        }
    }
    
    /**
     * <p>
     * Looks for matching imports for the short name to see if we need to insert
     * fully qualified name instead of the short name of the type.
     * </p>
     * 
     * @param shortName the short name of the class, interface or namespace
     *        which we need to verify
     * @param offset offset where this definition is being added/modified.
     * @return if should insert a fully qualified name, or false if the short
     *         name is acceptable
     */
    public boolean shouldInsertQualifiedName(String shortName, String fullyQualifiedName, int offset)
    {

        // True when an import in scope already brings in the same short name from another type.
        // Importing "a.*" while inserting "b.Foo" needs the qualified name, whereas the same
        // package or the identical import does not.
        List<String> list = getExistingImportsForShortName(shortName, offset);
        Iterator<String> it = list.iterator();
        while (it.hasNext())
        {
            String shortNameImport = it.next();
            
            if (shortNameImport != null && fullyQualifiedName != null)
            {
                // check to see if they have same package imports, make sure they
                // are not the same type
                IImportTarget target = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(shortNameImport);
                if (target.isWildcard())
                {
                    IImportTarget packageName = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(fullyQualifiedName);
                    
                    if (packageName.getTargetPackage().compareTo(target.getTargetPackage()) != 0)
                        return true;
                } 
                else
                {
                    if (shortNameImport.compareTo(fullyQualifiedName) != 0)
                        return true;
                }
            }
        }
        return false;
    }
	
    /**
	 * Checks the qualified name import to see if its part of the imports in the
	 * current scope.
	 * 
	 * @param qualifiedName
	 * @param imports
	 * @param project the cm project object.
	 * @return true if the import exist in the package scope or the current
	 *         scope, false otherwise.
	 */
	protected boolean importExistsInPackageScope(String qualifiedName, IImportNode[] imports,
			IProject project)
	{
		IClassNameIndex classIndex = null;
		IInterfaceNameIndex interfaceIndex = null;
		
		boolean doEliminateImplicitEvents = false;
		IFile file = getIFile();
        if (file != null)
        {
        	doEliminateImplicitEvents = file.getFileExtension().compareTo("as") != 0;
        	// Only non-.as files with a project get the implicit-import checks below. For .as
        	// files, or when the file is unknown, any matching import counts.
        	if (doEliminateImplicitEvents)
        	{
	        	if (project != null)
	        	{
					classIndex = (IClassNameIndex)project.getIndex("className");
					interfaceIndex = (IInterfaceNameIndex)project.getIndex("interface");
	        	}
	        	else
	        		doEliminateImplicitEvents = false;
        	}
		}
        
        
		
		IImportTarget starTarget = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName("*");
		// A name that the root-package wildcard target maps back to itself needs no import, so it
		// always counts as imported.
		String matchedName = starTarget.getQualifiedName(qualifiedName);
		if (matchedName != null && matchedName.equals(qualifiedName))
			return true;
		
		if (imports.length > 0)
		{
			
			for (IImportNode curImportNode : imports)
			{
				if (curImportNode.getImportKind() == ImportKind.MXML_NAMESPACE_IMPORT)
					continue;

				IImportTarget importTarget = CMFactory.getImportTargetFactory().getImportTargetForQualifiedName(
						curImportNode.getImportName());
				matchedName = importTarget.getQualifiedName(qualifiedName);
				if (matchedName != null && matchedName.compareTo(qualifiedName) == 0)
				{

					// We have a match, so check for some special cases.
					
					if (!doEliminateImplicitEvents)
					{
						return true;
					}
					
					// for non-AS source files, implicitly imported types that
					// derive from Event do not count as imported
					
					if (curImportNode.getImportKind() != ImportKind.IMPLICIT_IMPORT)
						return true;
					
					// implicitly imported names of the form flash.events.X count as imported
					if (matchedName.startsWith("flash.events."))
					{
						String[] chunks = matchedName.split("\\.");
						if (chunks != null && chunks.length == 3)
							return true;
						
					}
					
					// implicit imports count only if the type does not derive from Event
					if (classIndex != null && project != null)
					{
						IClassDefinition clazz = classIndex.getByQualifiedName(matchedName);
						if (clazz != null)
						{
							return !clazz.isInstanceOf("flash.events.Event", project.getCompilerProject());
						}
					}
					
					if (interfaceIndex != null && project != null)
					{
						IInterfaceDefinition name = interfaceIndex.getByQualifiedName(qualifiedName);
						if (name != null)
						{
							return !name.isInstanceOf("flash.events.Event", project.getCompilerProject());
						}
					}
				}
			}
		}
		return false;
	}
    
    /**
     * Order matters. Wildcard imports are classified before the same-package check, so a wildcard
     * of the current package is STAR_IMPORT when the package exists, never REDUNDANT.
     */
    private ImportStatus getImportStatus(IProject project, IImportNode node, String currentPackage,
            Set<String> wildcardPackages, IASNode scope)
    {
        String fullImport = node.getImportName();
        String targetPackage = node.getImportTarget().getTargetPackage();

        // An import whose target package is null or empty is reported UNUSED without a search.
        if (targetPackage == null || targetPackage.isEmpty())
        {
			return ImportStatus.UNUSED;
		}
		
        // Wildcard imports: check that the package exists.
		if (fullImport.endsWith("*") || fullImport.endsWith("."))
		{
			IPackageNameIndex index = (IPackageNameIndex) project.getIndex("packageName"); //$NON-NLS-1$

			IPackageDefinition qualifiedName = index.getByQualifiedName(targetPackage);
			if (qualifiedName == null)
				return ImportStatus.UNUSED;
	        return ImportStatus.STAR_IMPORT;
		}
	
        // import from the package we are in are always redundant
        if (currentPackage != null && 
            targetPackage.compareTo(currentPackage) == 0)
            return ImportStatus.REDUNDANT;

        // check for explicitly-redundant imports (imports ending with a package path that is already wildcarded)
        if (wildcardPackages.contains(targetPackage))
            return ImportStatus.REDUNDANT;
        

        // now check for redundant default package imports
        if ((targetPackage.indexOf('.') == -1 && targetPackage.compareTo(fullImport) == 0))
            return ImportStatus.REDUNDANT;
		
		IQualifiedNameIndex qIndex = (IQualifiedNameIndex) project.getIndex("qualifiedNameIndex");
		// Only a name present in the qualified-name index can be USED. It is USED when at least
		// one occurrence outside an import statement is found in this file, and UNUSED otherwise
		// or when the name is not indexed.
		IDefinition memberByName = qIndex.getByQualifedName(fullImport);
		if (memberByName != null)
		{
			ISearchIndex index = (ISearchIndex) project.getIndex("searchIndex");
			SearchFilter searchFilter = new SearchFilter(true, false, false, 1);
			ImportReferenceCollector collector = getImportReferenceCollector(scope);
			index.getOccurrences(memberByName, SearchScope.createFileScope(this.getLocation()), searchFilter, collector);
			if (collector.getResultCount() < 1)
				return ImportStatus.UNUSED;
	        return ImportStatus.USED;
		}
		return ImportStatus.UNUSED;
	}
	
	/**
     * Organizes all imports in the document. This is done on adjacent top-level definitions.
     */
    public void organizeImports(boolean removeUnused)
    {
        // The package-level block is rewritten first, then the file-level block, in one
        // MultiTextEdit. Both regions refer to the document before either change and must not
        // overlap.
        synchronized (CMFactory.getLockObject())
        {
            IFileNode baseFileNode = (IFileNode)getBaseFileNode();

            IDefinitionNode[] levelDefinitions = baseFileNode.getTopLevelDefinitionNodes(true, true);

            MultiTextEdit multiEdits = new MultiTextEdit();

            for (IDefinitionNode levelDefinition : levelDefinitions)
            {
                // Top-level definitions from other source files are skipped, with paths compared
                // ignoring case. Only the first package found in this file is handled.
                if (levelDefinition.getSourcePath().equalsIgnoreCase(baseFileNode.getSourcePath()))
                {
                    IASNode pkgNode = levelDefinition.getAncestorOfType(IPackageNode.class);
                    if (pkgNode != null)
                    {
                        // Collect the imports of the entire 'levelDefinition'.
                        List<IImportNode> allImports = descendAndFindImports(levelDefinition, true);
                        Pair<IRegion, String> importsData = createOrganizeImportsData(allImports, removeUnused,
                                levelDefinition);
                        
                        // We are interested in only the import data inside the package definition.
                        if (importsData != null && importsData.getLeft().getOffset() <= pkgNode.getEnd())
                            multiEdits.addChild(new ReplaceEdit(importsData.getLeft().getOffset(), importsData
                                    .getLeft().getLength(), importsData.getRight()));
                        
                        // There can only be one package definition.
                        break;
                    }
                }
            }

            baseFileNode = (IFileNode)getBaseFileNode();

            // This will get the file level imports.
            List<IImportNode> imports = descendAndFindImports(baseFileNode, true);
            Pair<IRegion, String> importsData = createOrganizeImportsData(imports, removeUnused, baseFileNode);
            if (importsData != null)
                multiEdits.addChild(new ReplaceEdit(importsData.getLeft().getOffset(), importsData.getLeft()
                        .getLength(), importsData.getRight()));

            if (multiEdits.hasChildren())
            {
                try
                {
                    multiEdits.apply(this);
                }
                catch (MalformedTreeException e)
                {
                    ASCorePlugin.log(e.getLocalizedMessage(), e);
                }
                catch (BadLocationException e)
                {
                    ASCorePlugin.log(e.getLocalizedMessage(), e);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.IASModel#organizeImports(boolean, boolean, boolean)
     */
    public void organizeImports(boolean removeUnused, boolean addMissing, boolean consolidateScatteredImports)
    {
        // Scattered imports are consolidated and missing ones added first, and the result is then
        // sorted by organizeImports. The rewrite session opened by the consolidation is stopped in
        // finally even if organizing throws.
        synchronized (CMFactory.getLockObject())
        {
            DocumentRewriteSession session = consolidateAndAddMissingImports(getBaseFileNode(),
                    addMissing, removeUnused, consolidateScatteredImports);
            try
            {
                organizeImports(removeUnused);

            }
            finally
            {
                if (session != null)
                {
                    ((IDocumentExtension4)this).stopRewriteSession(session);
                }
            }
        }
    }
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.IASModel#organizeImports(int, boolean)
	 */
	public void organizeImports(int offset, boolean removeUnused)
	{
		synchronized (CMFactory.getLockObject())
		{
			ASOffsetInformation offsetInformation = getOffsetInformation(offset);
			IASNode containingNode = offsetInformation.getContainingNode();
			List<IImportNode> imports = null;
			// When the node at the offset comes from this file, its own imports are organized.
			// When it comes from an included file, the whole file's imports are used instead.
			if (getBaseFileNode().getSourcePath().equals(containingNode.getSourcePath()))
				imports = descendAndFindImports(containingNode, true);
			else
				imports = descendAndFindImports(getBaseFileNode(), true);
			

			if (!(containingNode instanceof IScopedNode))
				containingNode = getFirstScopedNode(containingNode);
	
			Pair<IRegion, String> importsData = createOrganizeImportsData(imports, removeUnused, containingNode);
			if (importsData != null)
			{
				try
				{
					replace(importsData.getLeft().getOffset(), importsData.getLeft().getLength(), importsData.getRight());
				}
				catch (BadLocationException e)
				{
					ASCorePlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Creates the data used to reorganize the imports
	 * @param imports
	 * @return the pair with the region and the replacement text for the import edit data 
	 */
	public Pair<IRegion, String> createOrganizeImportsData(List<IImportNode> imports, boolean removeUnused, IASNode scope)
	{		
		// Collections.sort never calls the comparator on a list of one element, so a single import
		// seeds the span through init() instead. On an empty list, or one holding only non-scoped
		// imports, both bounds stay at -1. The equality check below then returns null.
		ImportSorter tpis = new ImportSorter();
		int initialSize = imports.size();
		if (initialSize == 1)
			tpis.init(imports.get(0));
		else
			Collections.sort(imports, tpis);
		
		// Equal bounds mean no span was found, either both still -1 or a zero-length range, so
		// there is nothing to rewrite.
		if (tpis.fEnd == tpis.fStart)
		{
			return null;
		}

		try
		{
			// insert the imports
			int start = tpis.getStart();
			if (start == -1)
				start = 0;
			
			// used to figure out what type of newline we are using in our document.
			String whitespace = getLineWhitespace(start);
			String delimiter = getLineDelimiter(getLineOfOffset(start));
			if (delimiter == null)
				delimiter = EditorUtility.getWorkspaceOrSystemLineDelimiter();
			
			StringBuilder importString = new StringBuilder();

			// Keep track of what prefixes we have written so far. We will write
			// an empty line to separate nodes with different prefixes.

			String prefix = null;
			boolean first = true;

			// keep track to see if the imports seen here were just repetitions of things that were already imported
			HashSet<String> groupedImports = new HashSet<String>();

			OrganizeImportContributor organizer = new OrganizeImportContributor(imports, removeUnused);
			LinkedHashSet<String> importList = organizer.organizeImports(scope);

			Iterator<String> itr = importList.iterator();
			while (itr.hasNext())
			{
				String pkg = itr.next();
				if (!groupedImports.contains(pkg))
				{
					// The first import goes at the span start, which already follows the line's
					// indentation, so only later imports get the indentation prepended.
					if (!first)
						importString.append(whitespace);
					else
						first = false;

					// A blank line separates imports whose first name segment differs.
					// "flash.display.Sprite" followed by "mx.controls.Button" gets an empty line
					// between them, while two "mx." imports stay adjacent.
					if (prefix != null && !getImportPrefix(pkg).equals(prefix))
					{
						importString.append(delimiter + whitespace);
					}

					importString.append("import " + pkg + ";");

					prefix = getImportPrefix(pkg);

					// separate from the next import
					if (itr.hasNext())
						importString.append(delimiter);
					groupedImports.add(pkg);
				}
			}

			// When no import text was produced and the input list was empty, no edit is made. If
			// imports existed but all were dropped, the span is replaced with an empty string and
			// the block is removed.
			if (groupedImports.size() == 0)
			{
				// if this document doesn't encapsulate all the imports, don't spill....
				if (initialSize == 0)
					return null;
			}
			
			// The span can stop short of the terminating semicolon, so the loop below scans the
			// rest of the line. For "import a.b.C;" with the span ending after "C", the length
			// grows by one to take in the ';'.
			int length = tpis.getEnd() - start;
			if (length < 0)
				length = 0;
			
			char c = this.getChar(start + length);

			// scan the rest of the line character by character
			int documentLength = this.getLength();
			
			// We might need to fix the ill formed import, if it doesn't end with a ';'.
			int oldLength = length;
			int starOffset = 0;
			boolean foundSemi = false;
			boolean foundOther = false;
			
			// The scan stops at a line delimiter or the document end. The first ';' ends it at
			// once, and the first '*' or '.' is remembered in case no semicolon follows.
			while ((c != '\n' && c != '\r') & length < documentLength)
			{
				length++;
				// now we got to the semicolon! good.
				if (c == ';')
				{
					foundSemi = true;
					break;
				}
				else if (c == '*' || c == '.')
				{
					foundOther = true;
					if (starOffset == 0)
					{
						starOffset = length;
					}
				}				
				c= getChar(start + length);				
			}
			// we found a weird import, just replace upto what we found.
			if (!foundSemi && !foundOther)
			{
				// Restore the length;
				length = oldLength;
			}
			else if (foundOther && !foundSemi)
			{
				length = starOffset;
			}						
			String string = importString.toString();
			// An edit is returned only when the new text differs from the current text. Organizing
			// an already-ordered block therefore produces no document change.
			if (!get(start, length).equals(string))
			{
				return new Pair<IRegion, String>(new Region(start, length), string);
			}
			return null;
		}
		catch (BadLocationException e)
		{
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
		return null;
	}
	
	/**
	 * A package equal to the scope's own package yields nothing, since its names need no import.
	 * Only classes, interfaces, namespaces and functions are counted, each once. The resulting
	 * order is not defined.
	 */
	private String[] findReferredDefinitionsOfPackage(String packageName, IASNode scopeNode)
	{
		if (packageName.equals(scopeNode.getPackageName()))
			return new String[0];

		Set<String> usedDefinitions = new HashSet<String>();

		IProject project = CMFactory.getManager().getProjectForDocument(this);

		IPackageNameIndex pkgindex = (IPackageNameIndex)project.getIndex("packageName");

		IPackageDefinition pkg = pkgindex.getByQualifiedName(packageName);

		if (pkg != null)
		{
			ICompilerProject compilerProject = project.getCompilerProject();
			if (compilerProject != null)
			{
				IDefinition[] types;
				ASDefinitionFilter typeFilter = ASDefinitionFilter.createImmediateMemberFilter(pkg,
						ASDefinitionFilter.ClassificationValue.ALL_NO_ACCESSORS, false);
				types = MemberedDefinitionUtils.getAllMembers(pkg, compilerProject, typeFilter);

				ISearchIndex index = (ISearchIndex)project.getIndex("searchIndex");
				SearchFilter searchFilter = new SearchFilter(true, true, false, 1);
				SearchScope scope = SearchScope.createFileScope(getLocation());

				for (IDefinition type : types)
				{
					if (type instanceof IClassDefinition || type instanceof IInterfaceDefinition
							|| type instanceof INamespaceDefinition || type instanceof IFunctionDefinition)
					{
						ImportReferenceCollector collector = getImportReferenceCollector(scopeNode);
						index.getOccurrences(type, scope, searchFilter, collector);
						// One occurrence outside an import statement is enough for the definition
						// to count as referenced.
						if (collector.getResultCount() >= 1)
						{
							String fqn = type.getQualifiedName();
							usedDefinitions.add(fqn);
						}
					}
				}
			}
		}
		return usedDefinitions.toArray(new String[0]);
	}
	
	/**
	 * This method creates an ImportReferenceCollector. Clients who want to
	 * override this will do so.
	 * 
	 * @param scope Either package node or the root enclosing node. Except MXML
	 *            model, others will return null. In MXML, this could be top of
	 *            the file.
	 * @return import reference collector.
	 */
	protected ImportReferenceCollector getImportReferenceCollector(IASNode scope)
	{
		// A null scope gives the unscoped collector, which counts occurrences anywhere in the
		// file.
		if (scope != null)
		{
			return new ImportReferenceCollectorForScope(scope);
		}
		
		return new ImportReferenceCollector();
	}
	
	/**
     * Removes any unused imports from the list of imports and adds the used
     * definitions of the packages of unused imports to addedImports.
     * 
     * @param imports the list of imports
     * @param addedImports - receives the used definitions of the packages of
     *            unused imports
     * @param scope the scope of the import list
     * @return the list of imports without the unused imports.
     */
	protected List<IImportNode> removeUnusedImport(List<IImportNode> imports, HashSet<String> addedImports, IASNode scope)
	{
		// Returns a new list holding only USED and STAR_IMPORT scoped imports, leaving the input
		// list as it was. Non-scoped and REDUNDANT imports are dropped. Each UNUSED import is
		// replaced in addedImports by the definitions of its package this file references. An
		// unused "a.b.Foo" with "a.b.Bar" in use adds "a.b.Bar".
		ArrayList<IImportNode> filterdList = new ArrayList<IImportNode>();

		synchronized (CMFactory.getLockObject())
		{
			IProject project = CMFactory.getManager().getProjectForDocument(this);

			HashSet<String> wildcardPackages = getWildcardPackages(imports);

			Iterator<IImportNode> it = imports.iterator();
			while (it.hasNext())
			{
				IImportNode next = it.next();

				if (next.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
				{
					continue;
				}

				ImportStatus importStatus = getImportStatus(project, next, next.getPackageName(), wildcardPackages, scope);
				if (importStatus == ImportStatus.USED || importStatus == ImportStatus.STAR_IMPORT)
				{
					filterdList.add(next);
				}
				else if (importStatus == ImportStatus.UNUSED)
				{		
					
					String pkgPrefix = getImportPkgPrefix(next.getImportName());
					// Find the list of definitions which are used in this package.
					String[] defs = findReferredDefinitionsOfPackage(pkgPrefix, scope);

					for (String def : defs)
						addedImports.add(def);
					
				}
			}
			imports = filterdList;

			return imports;
		}
	}
    
    /**
     * Method to find(check) if there are any unused import exists in the file and add to unusedimport list.
     */ 
     public List<IImportNode> findUnusedImports()
     {
       // An import is unused when its name is not the qualified name of any direct dependency of
       // this document's compilation unit. A wildcard counts as used when some dependency's
       // package equals the wildcard's package.
       List<IImportNode> unusedImports = new ArrayList<IImportNode>();
       List<IImportNode> imports = new ArrayList<IImportNode>();
       synchronized (CMFactory.getLockObject())
       {
         collectAllImports(getBaseFileNode(), imports);
     
         
         IProject project = CMFactory.getManager().getProjectForDocument(this);
         ICompilerProject compilerProject = project.getCompilerProject();
         
         List<String> dependentFQNames = new ArrayList<String>();
         Set<ICompilationUnit> directDependencies = compilerProject.getDirectDependencies(this.getOrCreateInMemoryCompilationUnit());
         if (directDependencies != null)
         {
           for (ICompilationUnit directDependency : directDependencies)
           {
             try
             {
               List<String> qualifiedNames = directDependency.getQualifiedNames();
               if (qualifiedNames != null)
                 dependentFQNames.addAll(qualifiedNames);
             }
             catch (InterruptedException e)
             {
               ASCorePlugin.log(e.getLocalizedMessage(), e);
             }
           }
         }
      
         for (Iterator<IImportNode> it = imports.iterator(); it.hasNext();)
         {
           IImportNode next = it.next();
           
           // Simplest case: a FQ import that doesn't have a dependency is a candidate removal.  
           if (!dependentFQNames.contains(next.getImportName()))
           {
            
             //Check for dependency in wildcard package
             if (next.getImportName().indexOf('*') != -1)
             {
               String importName = next.getImportName();
               // The ".*" is stripped, so "a.b.*" becomes "a.b", ready to compare with the package
               // part of each dependency name.
               String packageName = importName.substring(0, importName.indexOf('*')-1);
               boolean dependencyFound = false;
               for (String fqName: dependentFQNames)
               {
                 int index = fqName.lastIndexOf('.');
                 if (index != -1)
                 {
                   if (fqName.substring(0, index).equals(packageName))
                   {
                     dependencyFound = true;
                     break;
                   }
                 }
               }
               if (!dependencyFound)
                 unusedImports.add(next);
             }
             else
               unusedImports.add(next);
           }
         }
       }
       return unusedImports;
     }
	
	/**
	 * Computes the list of imports that represent wildcard package matches
	 * @param imports list of imports
	 * @return set of packages represented in wildcards
	 */
	protected HashSet<String> getWildcardPackages(List<IImportNode> imports)
	{
		HashSet<String> wildcards = new HashSet<String>(imports.size() / 4); //don't expect plethora of wildcards
		Iterator<IImportNode> it = imports.iterator();
		while (it.hasNext())
		{
			IImportNode importNode = it.next();
			// skip mxml namespaces
			if (importNode.getImportKind() == ImportKind.MXML_NAMESPACE_IMPORT)
				continue;
			
			if (importNode.getImportTarget().isWildcard())
			{
				wildcards.add(importNode.getImportTarget().getTargetPackage());
			}
		}
		return wildcards;
	}
	
	/**
	 * Gets the import prefix using the fully qualified name to determine the prefix
	 * @param packageName
	 * @return the import prefix that is the string before the first period 
	 */
	protected String getImportPrefix(String packageName)
	{
		// Takes the text before the first dot, so "mx.controls.Button" gives "mx". A name with no
		// dot drops its last character, so "Foo" gives "Fo".
		int indexOf = packageName.indexOf('.');
		if (indexOf == -1)
			indexOf = packageName.length() - 1;
		String prefix = packageName.substring(0, indexOf);
		return prefix;
	}
    
    /**
	 * Gets the prefix path of the import (one segment less the last one).
	 * 
	 * @param packageName
	 * @return the prefix of the package name.
	 */
	protected String getImportPkgPrefix(String packageName)
	{
		// Drops the last segment, so "a.b.C" gives "a.b" and "a.b.*" gives "a.b". A name with no
		// dot is returned whole.
		int lastIndex = packageName.lastIndexOf('.');
		if (lastIndex == -1)
			lastIndex = packageName.length();

		String prefix = packageName.substring(0, lastIndex);
		return prefix;
	}

	/**
     * Consolidates imports present in the document by looking into problems
     * flagged by CM Project If some are missing they are added
     * 
     * @return Rewrite Session to be used by calling method to end after clean
     *         up.
     */
    protected DocumentRewriteSession consolidateAndAddMissingImports(IASNode rootNode, boolean addMissing,
            boolean removeUnused, boolean consolidateImports)
    {
        // pkgScopeImports and fileScopeImports map a short name to the lowest offset where it is
        // needed. A wildcard is keyed by its package with a trailing dot, for example "a.b.".
        // pkgNameMap maps the same key to the full import name.
        Map<String, Integer> pkgScopeImports = new HashMap<String, Integer>();
        Map<String, Integer> fileScopeImports = new HashMap<String, Integer>();
        Map<String, String> pkgNameMap = new HashMap<String, String>();
        ArrayList<TextEdit> scatteredImportData = null;
        if (consolidateImports)
        {
            scatteredImportData = getScatteredImportsData(rootNode, pkgScopeImports, fileScopeImports, pkgNameMap, removeUnused);
        }

        if (addMissing)
        {
            Collection<ICompilerProblem> problems = new LinkedList<ICompilerProblem>();
            try
            {
                synchronized (CMFactory.getLockObject())
                {
                    IInvisibleCompilationUnit documentCU = getOrCreateInMemoryCompilationUnit();
                    assert documentCU != null;

                    documentCU.getCompilerProblems(problems);
                }
            }
            catch (InterruptedException e1)
            {
                ASCorePlugin.log(e1.getLocalizedMessage(), e1);
            }

            // names already looked up, so no duplicate imports are added
            HashSet<String> visitedProblemText = new HashSet<String>();

            for (ICompilerProblem problem : problems)
            {
                int probStart = problem.getStart();
                int probEnd = problem.getEnd();
                // Problems with no source range are skipped, and only the undefined-name kinds
                // from isUndefinedType are considered.
                if ((probStart != -1 || probEnd != -1) && isUndefinedType(problem))
                {
                    assert (probStart <= probEnd);

                    try
                    {
                        String name = get(probStart, probEnd - probStart);

                        // handle where the problem may be unknown generic type or class
			if (Pattern.matches("Vector.<[\\w]+>", name))
			{
				int begin = name.indexOf('<') + 1;
				int end = name.indexOf('>');
				name = name.substring(begin, end);
            }
			
                        ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(getProject(), rootNode, probStart);
						IASNode containingNode = offsetInfo.getContainingNode();
                        String importName = null;
                        // For "new a.b.C()", the key becomes "C" and the import name the dotted
                        // text "a.b.C", so no index lookup or dialog is needed.
                        if (containingNode.getNodeID() == ASTNodeID.FunctionCallID)
                        {
                            IFunctionCallNode callNode = (IFunctionCallNode)containingNode;
                            if (callNode.isNewExpression() &&
                                callNode.getNameNode() instanceof IMemberAccessExpressionNode)
							{
								IMemberAccessExpressionNode nameNode = (IMemberAccessExpressionNode)callNode.getNameNode();
                                name = ((IIdentifierNode)(nameNode.getRightOperandNode())).getName();
                                importName = nameNode.getDisplayString();
                            }
                        }

                        // Consolidate imports
                        // Check if name already exists in existing list of
                        // imports, otherwise add it
                        if (pkgScopeImports.containsKey(name))
                        {
                            containingNode = containingNode.getAncestorOfType(IPackageNode.class);
							if (containingNode == null)
							{
								if (!fileScopeImports.containsKey(name))
									fileScopeImports.put(name, probStart);
                            }
                            else
                            {
                                // keep the lowest offset in package scope
								if (probStart < pkgScopeImports.get(name))
                                    pkgScopeImports.put(name, probStart);
                            }
                        }
                        else if (fileScopeImports.containsKey(name))
                        {
                            containingNode = containingNode.getAncestorOfType(IPackageNode.class);
							if (containingNode == null)
							{
								if (probStart < fileScopeImports.get(name))
									fileScopeImports.put(name, probStart);
                            }
                            else if (!pkgScopeImports.containsKey(name))
                            {
                                pkgScopeImports.put(name, probStart);
                            }
                        }
                        else if (!visitedProblemText.contains(name))
                        {
                            if (importName == null)
                                importName = determineImportForShortName(name, probStart, true);

                            visitedProblemText.add(name);

                            // A null or empty result, where an empty result is a cancelled dialog,
                            // records nothing. The name is still marked as visited.
                            if (importName == null || importName.isEmpty())
                                continue;

                            containingNode = containingNode.getAncestorOfType(IPackageNode.class);
							pkgNameMap.put(name, importName);
							if (containingNode != null)
                                pkgScopeImports.put(name, probStart);
                            else
								fileScopeImports.put(name, probStart);
						}
					}
					catch (BadLocationException e)
					{
						ASCorePlugin.log(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		// The rewrite session starts only after problems are read and scattered deletions are
		// computed, and before any text changes. It is always returned open, and the caller must
		// stop it.
		DocumentRewriteSession session = ((IDocumentExtension4)this).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
        insertMissingImports(pkgScopeImports, fileScopeImports, pkgNameMap, scatteredImportData);

		return session;
    }

    /**
     * Two imports from this file with the same short name but different qualified names, in
     * different scopes and both used, are taken out of the scattered list and left where they are.
     * "a.Foo" in one class and "b.Foo" in another could not share one import block without a
     * clash. Wildcards are excluded.
     */
    protected void cleanUpScatteredImportsData(List<IImportNode> scatteredImports)
    {
        ArrayList<IImportNode> allImports = new ArrayList<IImportNode>();
        collectAllImports(getBaseFileNode(), allImports);
        
        ArrayList<IImportNode> importsToBeRemoved = new ArrayList<IImportNode>();
        String sourcePath = this.getBaseFileNode().getSourcePath();
        
        List<IImportNode> unusedImports = this.findUnusedImports();
        
        for (int i = 0; i < allImports.size(); i++)
        {
            IImportNode iImportNode = allImports.get(i);
            if (iImportNode.getSourcePath().equals(sourcePath))
            {
                String importName = iImportNode.getImportName();
                int beginIndex = importName.lastIndexOf('.') + 1;
                String type = importName.substring(beginIndex);
                for (int j = i+1; j < allImports.size(); j++)
                {
                    IImportNode nextImportNode = allImports.get(j);
                    if (nextImportNode.getSourcePath().equals(sourcePath))
                    {
                        String nextImportName = nextImportNode.getImportName();
                        int nextBeginIndex = nextImportName.lastIndexOf('.') + 1;
                        String nextType = nextImportName.substring(nextBeginIndex);
                        if (!nextType.equals("*") && nextType.equals(type))
                        {
                            if (type.equals(nextType))
                            {
                                if(!importName.equals(nextImportName))
                                {
                                    if (iImportNode.getAncestorOfType(IScopedNode.class) != nextImportNode.getAncestorOfType(IScopedNode.class))
                                    {
                                        if (!unusedImports.contains(iImportNode) && !unusedImports.contains(nextImportNode))
                                        {
                                            if (!importsToBeRemoved.contains(iImportNode))
                                                importsToBeRemoved.add(iImportNode);
                                            if (!importsToBeRemoved.contains(nextImportNode))
                                                importsToBeRemoved.add(nextImportNode);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        scatteredImports.removeAll(importsToBeRemoved);        
    }
    
    /**
     * Returns null unless rootNode is a file node. Package-level scattered imports are collected
     * once for the whole package, and file-level ones are added only once and only when their
     * nearest scope is the file node.
     */
    private ArrayList<TextEdit> getScatteredImportsData(IASNode rootNode, Map<String, Integer> pkgScopeImports, Map<String, Integer> fileScopeImports, Map<String, String> pkgNameMap, boolean removeUnused)
    {
        List<IImportNode> scatteredImports = null;
        ArrayList<TextEdit> requiredEdits = null;
        IFileNode baseFileNode = null;
        if (rootNode instanceof IFileNode)
        {
            baseFileNode = (IFileNode)rootNode;            
        }
        else
        {
            return null;
        }
        
        IDefinitionNode[] levelDefinitions = baseFileNode.getTopLevelDefinitionNodes(true, true);
        requiredEdits = new ArrayList<TextEdit>();
        // The package level scattered imports are collected only once for
        // the entire package, the file level ones only once for the file.
        boolean collectpkglevelnodes = true;
        boolean collectFileLevelNodes = true;
        for (IDefinitionNode levelDefinition : levelDefinitions)
        {
            if (levelDefinition.getSourcePath().equals(baseFileNode.getSourcePath()))
            {
                IASNode pkgNode = levelDefinition.getAncestorOfType(IPackageNode.class);
                if (pkgNode != null)
                {
                    if (!collectpkglevelnodes)
                        continue;

                    scatteredImports = getScatteredImports(pkgNode, rootNode.getFileSpecification());
                    collectpkglevelnodes = false;
                }
                else
                {
                    scatteredImports = getScatteredImports(levelDefinition, rootNode.getFileSpecification());

                }
                
                if (collectFileLevelNodes)
                {
                    ArrayList<IImportNode> fileLevelScatteredImports = getScatteredImports(baseFileNode, rootNode.getFileSpecification());
                    if (fileLevelScatteredImports != null)
                    {
                        for (IImportNode importNode : fileLevelScatteredImports)
                        {
                            if(importNode.getAncestorOfType(IScopedNode.class) instanceof IFileNode)
                            {
                                if (!scatteredImports.contains(importNode))
                                    scatteredImports.add(importNode);
                            }
                        }
                    }
                    collectFileLevelNodes = false;
                }

                processScatteredImports(pkgScopeImports, fileScopeImports, pkgNameMap, removeUnused,
                        scatteredImports, requiredEdits, baseFileNode, levelDefinition, pkgNode);
            }
        }
        
        // When the file has no top-level definition of its own, its file-level scattered imports
        // are handled here with no level definition and no package node.
        if (collectFileLevelNodes)
        {
            scatteredImports = getScatteredImports(baseFileNode, rootNode.getFileSpecification());
            collectFileLevelNodes = false;
            processScatteredImports(pkgScopeImports, fileScopeImports, pkgNameMap, removeUnused,
                scatteredImports, requiredEdits, baseFileNode, null, null);
        }
                    
        return requiredEdits;
    }
    
    private void processScatteredImports(Map<String, Integer> pkgScopeImports, Map<String, Integer> fileScopeImports, Map<String, String> pkgNameMap, boolean removeUnused,
            List<IImportNode> scatteredImports, ArrayList<TextEdit> requiredEdits, IFileNode baseFileNode,
            IDefinitionNode levelDefinition, IASNode pkgNode)
    {
        if (scatteredImports == null)
            return;
        
        cleanUpScatteredImportsData(scatteredImports);
        
        for (IImportNode iImportNode : scatteredImports)
        {
                        
            // skip config block imports
            IASNode containerNode = iImportNode.getAncestorOfType(IContainerNode.class);
            if (containerNode != null && ((IContainerNode)containerNode).getContainerType() == ContainerType.CONFIG_BLOCK)
            {
                continue;
            }
            
            // Determine is it the last import statement(or line) of the lines where there are multiple imports
            try
            {
                int start = iImportNode.getStart();
                // The end is taken one past the node end. The node end appears to stop before the
                // statement's final character, which isCommentToEndOfLine tests for ';'.
                int end = iImportNode.getEnd() + 1;
                
                // if the next character after the import statement ends is not
                // recognized, then treat the import statement normally
                if (end < getLength()&& !isBlankToEndOfLine(end))
                {
                    int lineNo = getLineOfOffset(start);
                    
                    if (isCommentToEndOfLine(end))
                    {   
                        end = start + (this.getLineLength(lineNo) -1) ;
                        requiredEdits.add(new DeleteEdit(start, end - start));
                    }
                    else
                    {
                        
                        requiredEdits.add(new DeleteEdit(start, end - start));
                    }
                }
                else
                {
                    int lineNo = getLineOfOffset(start);
                    IRegion lineInfo = getLineInformation(lineNo);
                    
                    // When only whitespace precedes the import and nothing follows it, the whole
                    // line including its delimiter is deleted, so no blank line is left behind.
                    String prevtext = get(lineInfo.getOffset(), start - lineInfo.getOffset()).trim();
                    if(prevtext.length() == 0)
                    {
                        requiredEdits.add(new DeleteEdit(lineInfo.getOffset(), this.getLineLength(lineNo)));
                    }
                    else 
                    {
                        requiredEdits.add(new DeleteEdit(start, end - start));
                    }
                }
            }
            catch (BadLocationException e)
            {
                ASCorePlugin.log(e.getLocalizedMessage(), e);
            }

            // Check on remove unused flag here
            boolean isImportInsidePackage = (iImportNode.getAncestorOfType(IPackageNode.class) != null);
            if(removeUnused)
            {
                LinkedHashSet<String> addedImports = new LinkedHashSet<String>(1);
                List<IImportNode> imports = new ArrayList<IImportNode>(1);
                imports.add(iImportNode);
                // Scope used to judge whether the import is used: the file node for imports
                // outside a package; otherwise the package node, then the level definition, then
                // the file node.
                IASNode scope = (!isImportInsidePackage) ? baseFileNode : (pkgNode != null) ? pkgNode : ((levelDefinition == null) ? baseFileNode :levelDefinition); 
                
                // The import is removed from the text in any case. If it is unused, it is not
                // re-added, but the definitions from its package that the file does reference are
                // recorded so they come back as explicit imports.
                imports = removeUnusedImport(imports, addedImports, scope);
                for (String importName: addedImports)
                {
                    int beginIndex = importName.lastIndexOf('.') + 1;
                    String typeName = importName.substring(beginIndex);
                    if(pkgNode == null || scope instanceof IFileNode)
                    {
                        fileScopeImports.put(typeName, iImportNode.getStart());
                    }
                    else
                    {
                        pkgScopeImports.put(typeName, iImportNode.getStart());
                    }
                    pkgNameMap.put(typeName, importName);
                }
                if (imports.isEmpty())
                {
                    continue;
                }
            }
                
            String importName = iImportNode.getImportName();
            int beginIndex = importName.lastIndexOf('.') + 1;
            String typeName = importName.substring(beginIndex);
            // Check for wildcards and save the imports
            if (typeName.equals("*"))
				typeName = importName.substring(0, beginIndex);
            if (pkgNode != null && isImportInsidePackage)
				pkgScopeImports.put(typeName, iImportNode.getStart());
            else
				fileScopeImports.put(typeName, iImportNode.getStart());
            pkgNameMap.put(typeName, iImportNode.getImportName());
		}
	} 

	private boolean isCommentToEndOfLine(int end) throws BadLocationException
	{
		int line = this.getLineOfOffset(end);
		// If the character at end is not ';', the search starts one character back. It returns
		// true only for a "//" found at or after that point on the same line. With no match, the
		// document's last offset is used, which normally lies on another line.
		if (this.getChar(end) != ';')
			--end;

		FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(this);
		IRegion pos = finder.find(end, "//", true, false, false, true);
		int commentOffset = (pos == null) ? getLength() - 1 : pos.getOffset();
		int commentLine = this.getLineOfOffset(commentOffset);
		boolean result = false;
		if ((commentLine == line) && (commentOffset >= end))
		{
			result = true;
		}
		return result;
	}
    
    /**
	 * Checks the problem details to see if this is an undefined symbol
	 * 
	 * @param problem the problem to check
	 * @return true if the problem is one of the undefined symbol problems
	 */
	protected boolean isUndefinedType(ICompilerProblem problem)
	{
		// Matches by substring of the problem ID, so any ID containing one of these eight problem
		// class names counts as an undefined name.
		String problemID = problem.getID();
		if (problemID.indexOf("com.adobe.flash.compiler.problems.UnknownTypeProblem") == -1 && 
			problemID.indexOf("com.adobe.flash.compiler.problems.UnfoundPropertyProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.AccessUndefinedPropertyProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.CallUndefinedMethodProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.UnknownNamespaceProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.UnknownSuperclassProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.UnresolvedNamespaceProblem") == -1 &&
		    problemID.indexOf("com.adobe.flash.compiler.problems.UnknownInterfaceProblem") == -1)

		{
			return false;
		}
		return true;
	}
	
	/**
	 * Recursively go through the subtrees of the specified node collecting any
	 * missing imports
	 * 
	 * @param contaningNode the node to recurse into
	 * @param missingImport the string collection to populate with missing
	 *            definitions
	 */
	protected void collectMissingImport(IASNode contaningNode, HashSet<String> missingImport)
	{
		// In a use-namespace node only the first namespace decoration is looked up, then scanning
		// stops. Elsewhere scanning of a node's children ends at the first identifier that yields
		// an import, so one child may open a selection dialog.
		String importName;
		int count = contaningNode.getChildCount();
		int index = 0;
		while (index < count)
		{
			IASNode child = contaningNode.getChild(index++);
			if (contaningNode instanceof IUseNamespaceNode && child instanceof INamespaceDecorationNode)
			{
				String name = ((IIdentifierNode)child).getName();
				importName = determineImportForShortName(name, child.getStart());
				if (importName != null && !importName.isEmpty())
					missingImport.add(importName);
				break;
			}
			else if (child instanceof INamespaceDecorationNode || child instanceof ILanguageIdentifierNode|| 
					 child instanceof IKeywordNode)
			{
				// ignore class namespaces like public, private, protected etc.
				// and keywords like static, native etc. which are identifiers.
				// Also ignore tokens like get, set
			}
			else if (!(child instanceof IIdentifierNode))
			{
				collectMissingImport(child, missingImport);
			}
			else
			{
				String name = ((IIdentifierNode)child).getName();
				importName = determineImportForShortName(name, child.getStart());
				if (importName != null && !importName.isEmpty())
				{
					missingImport.add(importName);
					break;
				}
			}
		}
	}
	
	/**
	 * Looks up the index for short names where no imports/no definition matches
	 * exist. Displays a selection drop-down box in the event of multiple
	 * matches.
	 * 
	 * @param shortName the short name
	 * @param offset offset to be used if there are multiple matches, resulting
	 *            in a list selection dialog so that the user choose an import
	 * @param findAllTypes look for types, functions, namespace definitions, otherwise only look for types
	 * @return fully qualified name of type or null
	 */
	protected String determineImportForShortName(String shortName, int offset, boolean findAllTypes)
	{
		// A name that already resolves as a qualified name in any of these indices is returned
		// unchanged, and no import is looked up.
		IProject project = CMFactory.getManager().getProjectForDocument(this);
        
		IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
		IClassDefinition def = classIndex.getByQualifiedName(shortName);
		if (def != null)
			return shortName;
        
		IInterfaceNameIndex iIndex = (IInterfaceNameIndex)project.getIndex("interface");
		IInterfaceDefinition iDef = iIndex.getByQualifiedName(shortName);
		if (iDef != null)
			return shortName;
		
		INamespaceNameIndex nIndex = (INamespaceNameIndex)project.getIndex("namespaceIndex");
		if (nIndex.getByQualifiedName(shortName) != null)
			return shortName;
        
		IFunctionNameIndex funcIndex = (IFunctionNameIndex)project.getIndex("functionName");
		if (funcIndex.getByQualifiedName(shortName) != null)
			return shortName;
		
		IVariableNameIndex varIndex = (IVariableNameIndex)project.getIndex("variableName");
		if (varIndex.getByQualifiedName(shortName) != null)
			return shortName;
        
		String importName = determineImportForShortName(shortName, offset);
		
		// Namespaces, then functions, then variables are tried only while the result is still
		// null. A cancelled dialog returns "", which is not null, so it ends the chain.
		if (findAllTypes)
		{
			if (importName == null)
			{
				INamespaceNameIndex index = (INamespaceNameIndex)project.getIndex("namespaceIndex");
				IDefinition[] namespaces = index.getByShortName(shortName);
				importName = selectImportFromDefinitions(project, namespaces);
			}
		
			if (importName == null)
			{
				IFunctionNameIndex allFunctionIndex = (IFunctionNameIndex)project.getIndex("functionName");
				IFunctionDefinition[] functions = allFunctionIndex.getByShortName(shortName);
				importName = selectImportFromDefinitions(project, functions);
			}	
			
			if (importName == null)
			{
				IVariableNameIndex allVariableIndex = (IVariableNameIndex)project.getIndex("variableName");
				IVariableDefinition[] variables = allVariableIndex.getByShortName(shortName);
				importName = selectImportFromDefinitions(project, variables);
			}
		}
		
		return importName;
	}
	
	/**
	 * Returns null for a null or empty array and the sole qualified name for one entry. For
	 * several entries it opens a modal choice with the array sorted in place by qualified name. OK
	 * gives the chosen name, Cancel gives "", and any other return code gives null.
	 */
	private String selectImportFromDefinitions(IProject project, IDefinition[] definitions)
	{
		if (definitions == null)
			return null;
		String importName = null;
		if (definitions.length > 1)
		{
			Arrays.sort(definitions, new DefinitionSorter());
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), ASDefinitionLabelProvider.getProvider(project.getCompilerProject()));
			dialog.setTitle(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogTitle")); //$NON-NLS-1$
			dialog.setMessage(ActionScriptMessages.getString("ActionScriptCompletionProposal.OrganizeImportsDialogText")); //$NON-NLS-1$
			dialog.setBlockOnOpen(true);
			dialog.setInitialSelections(new IDefinition[] {definitions[0]});
			dialog.setElements(definitions);
			int returnCode = dialog.open();

			if (returnCode == Window.OK)
			{
				Object[] results = dialog.getResult();
				importName = ((IDefinition)results[0]).getQualifiedName();
			}
			else if (returnCode == Window.CANCEL)
			{
				importName = ""; //$NON-NLS-1$
			}
		}
		else if (definitions.length == 1)
		{
			importName = definitions[0].getQualifiedName();
		}

		return importName;
	}

	/**
	 * Insert the missing imports adjacent to the specified offset and package
	 * node
	 * 
	 * @param pkgScopeImports - import data information where the imported name
	 *            is present in the package scope from all nearest declarations
	 *            : Function Definition or variable definition or class,
	 *            interface definition nodes.
	 * @param fileScopeImports - import data information where the imported name
	 *            is present in the file scope.
	 * @param pkgNameMap - the fully qualified names of the imported names
	 * @param scatteredImportData - the edits deleting the scattered imports
	 */
	private void insertMissingImports(Map<String, Integer> pkgScopeImports, Map<String, Integer> fileScopeImports,
			Map<String, String> pkgNameMap, ArrayList<TextEdit> scatteredImportData)
	{
		// The scattered-import deletions are registered as document positions before anything is
		// inserted. Their offsets then shift with the inserted import blocks, and the deletions
		// are applied in a second pass using the shifted ranges. Applying the deletions first
		// would invalidate the insertion offsets.
		int pkgImportsOffset = 0;
		Position[] deletePositions = null;
		if (scatteredImportData != null && !scatteredImportData.isEmpty())
		{
			int i = 0;
			deletePositions = new Position[scatteredImportData.size()];
			for (TextEdit textEdit : scatteredImportData)
			{
				Position pos = new Position(textEdit.getOffset(), textEdit.getLength());
				try
				{
					addPosition(pos);
				}
				catch (BadLocationException e)
				{
					ASCorePlugin.log(e.getLocalizedMessage(), e);					
				}
				deletePositions[i++] = pos;
			}	
		}

		MultiTextEdit multiEdits = new MultiTextEdit();

		if (!pkgScopeImports.isEmpty())
		{
			Iterator<String> itr = pkgScopeImports.keySet().iterator();
			String[] elements = new String[pkgScopeImports.size()];
			int i = 0;
			while (itr.hasNext())
			{
				String name = itr.next();
				String importName = pkgNameMap.get(name);
				if (i == 0)
				{
					// The package-scope block goes at the lowest offset recorded for any of its
					// names. With entries at 120 and 80, the block is placed relative to 80.
					pkgImportsOffset = pkgScopeImports.get(name);
				}
				else
				{
					// offset to be used is the lowest offset amongst all explicit
					// imports in the package
					if (pkgScopeImports.get(name) < pkgImportsOffset)
						pkgImportsOffset = pkgScopeImports.get(name);
				}

				elements[i++] = importName;
			}

			ILocationProcessor proc = getImportLocator();

			TextEdit[] scatteredEdits = scatteredImportData != null
					? scatteredImportData.toArray(new TextEdit[scatteredImportData.size()]) : new TextEdit[0];
			// getImportLocator() must return an ImportLocationProcessor here, or the cast fails.
			// The pending deletions are passed to it along with the lowest package-scope offset.
			InsertLocation insertLocation = ((ImportLocationProcessor)proc).getInsertLocation(this, pkgImportsOffset,
					scatteredEdits);			
			int insertionOffset = insertLocation.getOffset();

			IImportElement importElement = createImportElement();
			importElement.setImportNames(elements);

			String generate = importElement.generate(this, insertLocation);
			InsertEdit edit = new InsertEdit(insertionOffset, generate);
			multiEdits.addChild(edit);
		}

		if (!fileScopeImports.isEmpty())
		{
			Iterator<String> itr = fileScopeImports.keySet().iterator();
			String[] elements = new String[fileScopeImports.size()];
			int i = 0;
			int fileImportsOffset = 0;
			while (itr.hasNext())
			{
				String name = itr.next();
				String importName = pkgNameMap.get(name);

				if (i == 0)
				{
					fileImportsOffset = fileScopeImports.get(name);
				}
				else
				{
					// offset to be used is the lowest offset amongst all missing
					// imports
					if (fileScopeImports.get(name) < fileImportsOffset)
					{
						fileImportsOffset = fileScopeImports.get(name);
					}
				}
				elements[i++] = importName;
			}

			ILocationProcessor proc = getImportLocator();
			InsertLocation insertLocation = proc.getInsertLocation(this, fileImportsOffset);
			((InsertImportLocation)insertLocation).setNeedsSecondNewlineAfter(false);
			int insertionOffset = insertLocation.getOffset();

			IImportElement importElement = createImportElement();
			importElement.setImportNames(elements);

			String generate = importElement.generate(this, insertLocation);

			InsertEdit edit = new InsertEdit(insertionOffset, generate);
			multiEdits.addChild(edit);
		}

		if (multiEdits.hasChildren())
		{
			try
			{
				multiEdits.apply(this);
			}
			catch (MalformedTreeException e)
			{
				ASCorePlugin.log(e.getLocalizedMessage(), e);
			}
			catch (BadLocationException e)
			{
				ASCorePlugin.log(e.getLocalizedMessage(), e);
			}
		}

		if (deletePositions != null)
		{
			// The deletion edit spans the whole document. Each child is built from a position that
			// was updated by the insertions, and the position is unregistered as soon as its edit
			// is created.
			multiEdits = new MultiTextEdit(0, this.getLength());
			for (Position position : deletePositions)
			{
				multiEdits.addChild(new DeleteEdit(position.getOffset(), position.getLength()));
				removePosition(position);
			}
			
			try
			{
				multiEdits.apply(this);
			}
			catch (MalformedTreeException e)
			{
				ASCorePlugin.log(e.getLocalizedMessage(), e);
			}
			catch (BadLocationException e)
			{
				ASCorePlugin.log(e.getLocalizedMessage(), e);
			}	
					
		}

	}
	
	/**
	 * Takes the imports of the first scoped node and keeps those from this node's source file.
	 * Imports with an unknown path on either side are kept.
	 */
	protected List<IImportNode> descendAndFindImports(IASNode node, boolean findContinousRange)
	{
		ArrayList<IImportNode> importsList = new ArrayList<IImportNode>();
		IScopedNode scopedNode = getFirstScopedNode(node);
		if (scopedNode != null)
		{
			scopedNode.getAllImportNodes(importsList);
		}
		
		final String nodeSourcePath = node.getSourcePath();
		Iterable<IImportNode> iterable = Iterables.filter(importsList, new Predicate<IImportNode>()
				{

					public boolean apply(IImportNode importNode)
					{
						String importSourcePath = importNode.getSourcePath();
						if (importSourcePath == null || nodeSourcePath == null)
							return true;
						return importSourcePath.equals(nodeSourcePath);
					}
				}
		);		
		// add all imports of right file path
		List<IImportNode> imports = Lists.newArrayList(iterable.iterator());
		if (findContinousRange == false)
		{
			return imports;
		}
		
		// With findContinousRange, only the leading run of adjacent imports is returned. For A, B,
		// C where a class follows B, the result is [A, B]. Non-scoped imports join the run without
		// any check.
		Iterator<IImportNode> it = imports.iterator();
		int counter = 1;
		int start = 0;
		while (it.hasNext())
		{
			IImportNode next = it.next();
			if (next.getImportKind() != ImportKind.AS_SCOPED_IMPORT)
			{
				counter++;
				continue;
			}
			IASNode parent = next.getParent();
			IASNode nextNode = parent.getSucceedingNode(next.getAbsoluteEnd());
			if (!(nextNode instanceof IImportNode))
					return imports.subList(start, counter);
			
			if (nextNode.getSourcePath().equals(node.getSourcePath()) == false)
			{
				return imports.subList(start, counter);
			}
			counter++;
		}
		
		return imports;
	}
	
	/**
	 * Inside a package the package's scoped node is used. An MXML file uses its document node, so
	 * only script imports are seen. A plain file uses itself. A node inside MXML uses its
	 * enclosing class's scoped node. Anything else uses its enclosing file.
	 */
	private IScopedNode getFirstScopedNode(IASNode node)
	{
		IASNode type = CodeModelSupport.getNodeOfType(node, IPackageNode.class);
		IScopedNode scopedNode = null;
		if (type == null)
		{
			if (node instanceof IMXMLFileNode)
			{
				// if it's a mxml, then leave only the script node imports in...
				IMXMLFileNode fileNode = (IMXMLFileNode)node;
				scopedNode = fileNode.getDocumentNode().getScopedNode();
			}
			else if (node instanceof IFileNode)
			{
				scopedNode = (IScopedNode)node;
			}
			else
			{
				IMXMLFileNode mxmlFileNode = (IMXMLFileNode)node.getAncestorOfType(IMXMLFileNode.class);
				if (mxmlFileNode != null)
				{
					IASNode classNode = node;
					if (!(node instanceof ICommonClassNode))
						classNode = node.getAncestorOfType(ICommonClassNode.class);
					
					scopedNode = ((ICommonClassNode)classNode).getScopedNode();
				}
				else
				{
					IASNode fileNode = node.getAncestorOfType(IFileNode.class);
					scopedNode = (IFileNode)fileNode;
				}
			}
		}
		else
		{
			scopedNode = ((IPackageNode)type).getScopedNode();
		}
		return scopedNode;
	}
	
    /**
     * Recursion stops at import nodes, since they hold no further imports. A null node adds
     * nothing.
     */
    private static void collectAllImports(IASNode node, Collection<IImportNode> imports)
    {
        if (node == null)
        {
            return;
        }
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            IASNode child = node.getChild(i);
            if (child instanceof IImportNode)
            {
                imports.add((IImportNode)child);
			}
			else
			{
				collectAllImports(child, imports);
            }
		}
	}
    
    /**
     * An import counts as scattered when it sits in a class, interface or any scope other than a
     * package or file. In a package or file scope, the first run of adjacent imports stays in
     * place and every import after that run ends is collected. File-scope imports are collected
     * only when scopedNode is the file node.
     */
    private ArrayList<IImportNode> getScatteredImports(IASNode scopedNode, IFileSpecification baseFileSpecification)
    {
        ArrayList<IImportNode> allImports = new ArrayList<IImportNode>();        
        collectAllImports(scopedNode, allImports);
        ArrayList<IImportNode> scatteredImports = new ArrayList<IImportNode>();
        Iterator<IImportNode> it = allImports.iterator();
        
        HashMap<String, List<IImportNode>> typeImportNameMap = new HashMap<String, List<IImportNode>>();
        boolean foundContinuousrange = false;
        boolean foundContRangeInFileScope = false;
        while (it.hasNext())
        {
            IImportNode iImportNode = it.next();
            if (iImportNode.getImportKind() == ImportKind.AS_SCOPED_IMPORT &&
                baseFileSpecification.getPath().equals(iImportNode.getSourcePath()))
            {
                boolean shouldCollect = false;
                boolean shouldCollectFileScopeImps = false;
                IASNode classNode = iImportNode.getAncestorOfType(ICommonClassNode.class);
                if (classNode == null)
                {
                    // Import Node is in package level scope.
                    IASNode nearestScope = iImportNode.getAncestorOfType(IScopedNode.class);
                    if (nearestScope != null)
                    {
                        if (nearestScope.getParent() instanceof IPackageNode)
                        {
                            // Collect the imports if they aren't continuous and on
                            // new lines
                            IASNode parent = iImportNode.getParent();
                            if (foundContinuousrange)
                            {
                                shouldCollect = true;
                            }
                            else if (!(parent.getSucceedingNode(iImportNode.getEnd()) instanceof IImportNode))
                            {
                                // The first import not directly followed by another import closes
                                // the leading run. All later package-level imports are treated as
                                // scattered.
                                foundContinuousrange = true;
                            }
                        }
                        else if (nearestScope instanceof IFileNode)
                        {
                            IASNode parent = iImportNode.getParent();
                            if (foundContRangeInFileScope)
                            {
                                shouldCollectFileScopeImps = true;
                            }
                            else if (!(parent.getSucceedingNode(iImportNode.getEnd()) instanceof IImportNode))
                            {
                                foundContRangeInFileScope = true;
                            }
                        }
                        else
                        {
                            // Collect the scattered imports in non-package or
                            // non-file scope
                            shouldCollect = true;
                        }
                    }
                }
                else
                {
                    // Collect the scattered imports in class, interfaces
                    // definition
                    shouldCollect = true;
                }

                if (shouldCollect || (scopedNode instanceof IFileNode && shouldCollectFileScopeImps))
                {
                    String importName = iImportNode.getImportName();
                    int beginIndex = importName.lastIndexOf('.') + 1;
                    String type = importName.substring(beginIndex);
                    if (typeImportNameMap.containsKey(type))
                    {
                        List<IImportNode> imports = typeImportNameMap.get(type);
                        imports.add(iImportNode);
                    }
                    else
                    {
                        List<IImportNode> imports = new ArrayList<IImportNode>();
                        imports.add(iImportNode);
                        typeImportNameMap.put(type, imports);
                    }
                }
            }
        }

        if (!typeImportNameMap.isEmpty())
        {
            Iterator<String> itr = typeImportNameMap.keySet().iterator();
            while (itr.hasNext())
            {
                String key = itr.next().trim();
                List<IImportNode> importList = typeImportNameMap.get(key);
                // Grouping by short name: a lone import, or repeats of one identical import, are
                // moved. Wildcards under key "*" are all moved. Different qualified names sharing
                // a short name, such as "a.Foo" and "b.Foo", are left in place.
                if (importList.size() < 2)
                {
                    scatteredImports.addAll(importList);
                }
                else
                {
                    // To handle the case when there are multiple imports of same type.
                    HashSet<String> checkTypes = new HashSet<String>();
                    for (IImportNode iImportNode : importList)
                    {
                        checkTypes.add(iImportNode.getImportName());
                    }

                    if (checkTypes.size() == 1)
                        scatteredImports.addAll(importList);
                    // Handle the case for imports with wildcard.
                    else if (key.equals("*"))
                    {
                        scatteredImports.addAll(importList);
                    }
                }
            }
        }
        return scatteredImports;
    }
   

	/**
	 * Gets a list of objects representing package imports of the specified node
	 * 
	 * @param target the target node to search
	 * @param imports the collection of imports found in the given target
	 * @param inPackageScope passed on to the recursive calls
	 */
	public void descendAndFindImports(IASNode target, List<IImportNode> imports, boolean inPackageScope)
	{
		// Collects imports from nested scoped nodes, non-package scoped definitions and MXML
		// script blocks. Both scoped-node branches recurse the same way, and inPackageScope is
		// only passed on.
		int childCount = target.getChildCount();
		for (int i = 0; i < childCount; i++)
        {
            IASNode child = target.getChild(i);
            if (child instanceof IScopedNode)
            {
                if (!inPackageScope && !(child instanceof IPackageNode))
                {
					descendAndFindImports(child, imports, inPackageScope);
                }
                else
                {
                    descendAndFindImports(child, imports, inPackageScope);
                }
            }
            else if (child instanceof IImportNode)
            {
                imports.add((IImportNode)child);
			}
            else
			{
				if (child instanceof IScopedDefinitionNode && !(child instanceof IPackageNode))
                {
                    descendAndFindImports(child, imports, inPackageScope);
                }
                else
                {
                    if (child instanceof IMXMLScriptNode)
					{
						descendAndFindImports(child, imports, inPackageScope);
                    }
                }
            }
        }
    }

    /**
     * @see com.adobe.flexide.as.core.document.IASDataProvider#getAllImports(int)
     */
    public List<String> getAllImports(int offset)
    {
        // All imports in scope at the offset are returned, not just the leading run.
        ASOffsetInformation offsetInformation = getOffsetInformation(offset);
        List<IImportNode> allImports = descendAndFindImports(offsetInformation.getContainingNode(), false);
        List<String> retVal = new ArrayList<String>(allImports.size());
        Iterator<IImportNode> it = allImports.iterator();
        while (it.hasNext())
        {
            retVal.add(it.next().getImportName());
        }
        return retVal;
    }

    public List<IImportNode> getAllImports(int offset, boolean findContinousRange)
    {
        ASOffsetInformation offsetInformation = OffsetInformationFactory.createASOffsetInformation(getProject(), getBaseFileNode(), offset);
        return descendAndFindImports(offsetInformation.getContainingNode(), findContinousRange);
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.IASDataProvider#getOffsetInformation(int)
     */
    public ASOffsetInformation getOffsetInformation(int offset)
    {
        return getOffsetInformation(offset, offset);
    }
    
    public ASOffsetInformation getOffsetInformation(int actualOffset, int adjustedOffset)
    {
        IASNode baseNode = getBaseFileNode();
        if (baseNode != null)
        {
            return OffsetInformationFactory.createASOffsetInformation(getProject(), baseNode, adjustedOffset, actualOffset);
        }
        return null;
    }
    
	/**
	 * Gets the member variable declaration node that is close to the given
	 * offset. That is, if offset is part of a valid identifier or within the
	 * whitespace gap of the code declaration, we will return a variable node
	 * that is part of this declaration.
	 * 
	 * @param offset The offset close to the variable declaration.
	 * @return Variable node.
	 */
	public IVariableNode getMemberVariableDeclarationAroundOffset(int offset)
	{
		// Moving one character past an identifier character puts the offset inside the name. An
		// offset at the document end is used unchanged. Only class-member variables are returned,
		// never functions.
		IVariableNode result = null;
		
		// This is a common scenario. Assume the cursor is right on top of the
		// variable name (not on whitespace ).
		try
		{
			char followingChar = this.getChar(offset);
			if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(followingChar))
			{
				offset++;
			}
		}
		catch (BadLocationException e)
		{
		}
		
		// Take a lock on the codemodel before we use ASOffsetInformation
		synchronized (CMFactory.getLockObject())
		{
			IASNode fileNode = getBaseFileNode();
			if (fileNode != null)
			{
				ASOffsetInformation offsetInfo = OffsetInformationFactory.createASOffsetInformation(getProject(), fileNode, offset, offset);
				
				IASNode surroundingVar = offsetInfo.getContainingOrDecoratedNodeOfType(IVariableNode.class);
				if (surroundingVar != null &&
					surroundingVar instanceof IVariableNode &&
					!(surroundingVar instanceof IFunctionNode) &&
					((IVariableNode)surroundingVar).getVariableClassification() == VariableClassification.CLASS_MEMBER)
				{
					result = (IVariableNode)surroundingVar;
				}
			}
		}
		
		return result;
	}
	
    /**
     * Find the next offset to insert code. Basically, we skip over trailing
     * semi-colons and place the cursor after these.
     * 
     * @param offset
     * @return the offset after the last statement-terminating semi-colon on the
     *         current or next line
     */
    public int findNextOffsetToInsertCode(int offset) throws BadLocationException
    {
        // Leading semicolon tokens are skipped. If a token follows them, code goes before it,
        // backing over whitespace but never past offset + 1.
        String str = get(offset, getLength() - offset);
        String sourcePath = getPath();
        if (sourcePath == null)
			sourcePath = "";
        IASToken[] tokens = ScannerFactory.getRepairingScanner(false, sourcePath).getTokens(str);
        int tokenIndex = 0;
        while (tokenIndex != tokens.length)
        {
            IASToken token = tokens[tokenIndex];
            if (token.getTokenKind() != ASTokenKind.SEMICOLON)
                break;
            tokenIndex++;
        }
        int insertOffset;
        if (tokenIndex < tokens.length)
        {
            insertOffset = offset + tokens[tokenIndex].getStart();
            while (insertOffset - 1 >= 0 && insertOffset - 1 != offset)
            {
                char precChar = getChar(insertOffset - 1);
                if (!Character.isWhitespace(precChar))
                    break;
                insertOffset--;
            }
        }
        else
        {
            // With nothing but semicolons after the offset, the scan moves forward over whitespace
            // and further semicolons, stopping at a line delimiter or any other character.
            insertOffset = tokens.length > 0 ? offset + tokens[tokens.length - 1].getEnd() + 1 : offset + 1;
            while (insertOffset + 1 <= getLength())
            {
                char nextChar = getChar(insertOffset + 1);
                if (!Character.isWhitespace(nextChar) && nextChar != ';'
                        || WhitespaceUtility.isLineDelimiter(this, Character.toString(nextChar)))
                    break;
                insertOffset++;
            }
        }

        insertOffset = findStartOfNextLineIfAllWhitespaceBetween(insertOffset);

        return insertOffset;
    }
    
    /**
	 * Finds the end of the statement that the given node is part of.
	 * 
	 * @param node An AST node
	 * @param includeSemiColon True to include all characters including the
	 *            semicolon. False to include all statement characters but stop
	 *            at the semicolon.
	 * @return The end of this statement, which can be the location of a code
	 *         structure or a character after the semicolon.
	 */
	public int findEndOfStatement(final IASNode node, boolean includeSemiColon)
	{
		// We can't merely insert after the end of the node. We need to scan
		// the text between the end of the node and the end of its parent and
		// find the end of the statement.

		int start = node.getEnd();
		// Only text between the node end and its parent's end is scanned. Closing brackets,
		// parentheses, braces and empty tokens are skipped. For ") ;", includeSemiColon ends after
		// ';' and otherwise after ')'. With nothing skipped, the node end is returned.
		int end = node.getParent().getEnd();

		String str;

		try
		{
			str = get(start, end - start);

			IASToken[] tokens = ScannerFactory.getScanner().getTokens(str);
			int tokenIndex = 0;
			boolean semiColon = false;
			// skip empty tokens and closing brackets, parentheses and braces
			while (tokenIndex < tokens.length)
			{
				IASToken token = tokens[tokenIndex];
				if (token.getText().equals("")
						|| token.getTokenKind() == ASTokenKind.BRACKET_CLOSE 
						|| token.getTokenKind() == ASTokenKind.PAREN_CLOSE
						|| token.getTokenKind() == ASTokenKind.SCOPE_CLOSE)
					tokenIndex++;
				else
				{
					if (token.getTokenKind() == ASTokenKind.SEMICOLON)
						semiColon = true;
					break;
				}
			}
			// we have found some syntactic structure that needs to be
			// broken
			// up, so we terminate here
			if (!semiColon || (semiColon && !includeSemiColon))
				tokenIndex--;

			// we should be safe here
			if (tokenIndex >= 0 && tokenIndex < tokens.length)
			{
				return start + tokens[tokenIndex].getEnd();
			}
			else
			{
				return start;
			}

		}
		catch (BadLocationException e)
		{
			return start;
		}
	}

    /**
     * Create a member assignment element
     * 
     * @return new member assignment element
     */
    public IMemberAssignmentElement createMemberAssignElement()
    {
        return new MemberAssignmentElement();
    }

    /**
     * Create a block element
     * 
     * @return new block element
     */
    public IBlockElement createBlockElement()
    {
        return new BlockElement();
    }

    /**
     * Create a function call element
     * 
     * @return new function call element
     */
    public IFunctionCallElement createFunctionCallElement()
    {
        return new FunctionCallElement();
    }

    /**
     * Create a if element
     * 
     * @return new if element
     */
    public IIfElement createIfElement()
    {
        return new IfElement();
    }
    
	/**
	 * Create a function template element.
	 * 
	 * @param id 
	 * 
	 * @return A new <code>IFunctionTemplateElement</code> implementation
	 */
    public IFunctionTemplateElement createFunctionTemplateElement(String id)
    {
    	return new FunctionTemplateElement(id);
    }
	
    /**
     * Gets the properly configured location processer for handling insertion of
     * variables in the code model
     * 
     * @return the location processor
     */
    public abstract IVariableLocationProcessor getVariableLocationProcessor();
    
	/**
	 * Inserts a variable.
	 * 
	 * @param variableElement the variable to add
	 * @param target the known node in the AST
	 * @param position the position to add the variable relative to target
	 * @param offset , the initial guess for referenceOffset for the insertion.
	 * @return region of inserted variable
	 */
    public IRegion insertVariable(IVariableElement variableElement, IASNode target, VariableInsertPosition position, int offset)
    {
        synchronized (CMFactory.getLockObject())
        {
            try
            {
                IVariableLocationProcessor proc = getVariableLocationProcessor();
                String variableName = variableElement.getName();
                if (variableName == null || variableName.length() <= 0)
                    return null;

                int insertionOffset = -1;
                String generate = null;

                // In replace mode the generated text replaces either the element's own offset and
                // length or the target node's full span. Otherwise the location processor picks a
                // point and the text is inserted without removing anything.
                if (variableElement.isReplaceTarget())
                {
                    InsertLocation insertLocation = null;

                    if (!variableElement.isGenerateRelativeToTarget())
                    {
                        // re-use the offset to avoid additional lookups
                        insertLocation = new InsertLocation(variableElement.getOffset());
                        generate = variableElement.generate(this, insertLocation);
                        insertionOffset = insertLocation.getOffset();
                        replace(insertionOffset, variableElement.getLength(), generate);
                    }
                    else
                    {
                        insertLocation = new InsertLocation(target.getStart());
                        generate = variableElement.generate(this, insertLocation);
                        insertionOffset = insertLocation.getOffset();
                        replace(insertionOffset, target.getEnd() - target.getStart(), generate);
                    }
                }
                else
                {
                    IProject project = getProject();
                    if (project == null)
                        return null;

                    InsertLocation insertLocation = proc.getInsertLocation(project, this, target, position, offset);
                    insertionOffset = insertLocation.getOffset();

                    // fill the template
                    generate = variableElement.generate(this, insertLocation);

                    // insert it into the document at the computed offset
                    replace(insertionOffset, 0, generate);
                }

                return new Region(insertionOffset, generate.length());
            }
            catch (BadLocationException e)
            {
            }
            return null;
        }
    }
    
    /**
     * Applies the default indent
     * @param document
     * @param start
     * @param length
     * @throws BadLocationException 
     */
    protected void applyDefaultIndent(IFlexDocument document, int start, int length) throws BadLocationException
    {
        // Only models of this class are re-indented, from the line at start through the line at
        // start + length inclusive.
        if (document instanceof BaseASModel)
        {
            BaseAutoIndent autoIndent = ((BaseASModel)document).getAutoIndenter();
            int startLine = document.getLineOfOffset(start);
            int endLine = document.getLineOfOffset(start+length);
            autoIndent.correctIndentation(document, startLine, endLine);
        }
    }
}
