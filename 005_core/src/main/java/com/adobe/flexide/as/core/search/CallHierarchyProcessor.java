package com.adobe.flexide.as.core.search;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.mxml.MXMLTagData;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IOperatorNode;
import com.adobe.flash.compiler.tree.as.IOperatorNode.OperatorType;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * This class is responsible for computing the call hierarchy of a given
 * Definition object. It makes the assumption that the provided definition lives
 * either inside an MXML file or an ActionScript File only. The implementation
 * of this processor does not support the part of the call hierarcy that reside
 * inside the SWC files.
 */
public class CallHierarchyProcessor
{

    /**
     * This is a collector adapter used to collect search results from the
     * Search call, in order to process them using the
     * CallHierarchyProcessor.computeCaller method. The collected results should
     * be accessed from the fOccurrences field.
     * 
     */
    private static class ProgressSearchCollector extends CollectorAdapter
            implements ISearchProgressListener
    {
        /**
         * Filled only while getOccurrences runs. getCallHierarchy reads it directly afterwards, so
         * it keeps every occurrence in the order the index reported it.
         */
        private List<IOccurrence> fOccurrences;

        private IProgressMonitor fMonitor;

        /**
         * The parent monitor gets its real total only when searchStarted calls beginTask with the
         * number of files.
         */
        public ProgressSearchCollector(IProgressMonitor parentMonitor)
        {
            fMonitor = parentMonitor;
            fOccurrences = new LinkedList<IOccurrence>();
        }

        @Override
        public boolean addOccurrence(IOccurrence result)
        {
            fOccurrences.add(result);
            // Every occurrence is kept and the search is never stopped from here. Filtering
            // happens later in computeCaller.
            return true;
        }

        public void fileIndexed(int fileNumber)
        {
        }

        public void fileSearched(int fileNumber)
        {
            // One unit per searched file, matching the numFiles total passed to beginTask in
            // searchStarted.
            fMonitor.worked(1);
        }

        public void indexLoading(String indexName)
        {
        }

        public void searchAboutToBegin()
        {
        }

        public void searchFinished()
        {
            fMonitor.done();
        }

        public void searchStarted(int numFiles)
        {
            fMonitor.beginTask(Messages.getString("SearchProgressListener.Indexing"), numFiles);      //$NON-NLS-1$
        }

        public boolean isCancelled()
        {
            // This is the only path by which a cancel in the UI reaches the running index search.
            return fMonitor.isCanceled();
        }

        public void loading(String filePath)
        {
        }

        public void phaseEnd(int phase)
        {
        }

        public void phaseStart(int phase)
        {
        }

        public void progress(int percentage)
        {
        }
    }

    /**
     * A reference search whose visitor drops identifiers under import statements. The same filter
     * instance is reused by every getCallHierarchy call.
     */
    private AdvancedSearchFilter filter = new AdvancedSearchFilter(
            SearchFilter.REFERENCES_FILTER);

    public CallHierarchyProcessor()
    {
        filter.setAdvancedSearchVisitor(new CallHierarchySearchVisitor());
    }

    /**
     * Given a specific project and a definition, compute the call hierarchy
     * match for this definition. If the definition supports implementation or
     * override relationship, the root node generated will be for the actual
     * implementation/override and not the abstract definition provided.
     */
    public CallHierarchyMatch getCallHierarchyRoot(ICompilerProject project,
            IDefinition definition)
    {
        // A null definition yields a null root, so callers must handle having no root at all.
        if (definition == null)
        {
            return null;
        }
        IDefinition resolvedDefinition = definition;
        // For a function that implements an interface method or overrides a base method, the root
        // moves to the implemented or overridden function. Its references are searched instead of
        // those of the given definition.
        if (definition instanceof IFunctionDefinition)
        {
            IFunctionDefinition function = (IFunctionDefinition) definition;
            if (function.isImplementation(project))
            {
                resolvedDefinition = function
                        .resolveImplementedFunction(project);
            }
            else if (function.isOverride())
            {
                resolvedDefinition = function.resolveOverriddenFunction(project);
            }
        }
        // If resolution yields null, the root falls back to the definition as given.
        if (resolvedDefinition != null)
        {
            return new CallHierarchyMatch(project, null, resolvedDefinition,null);
        }
        return new CallHierarchyMatch(project, null, definition, null);
    }

    /**
     * Given a representative occurence of a search result, determine it's
     * container definition. Every occurence should be contained in another
     * definition, or an MXML file which would be sufficient. Very easy to
     * accomplish using the ancestors tree.
     * 
     * @param occurrence
     *            The occurence value to resolve
     * @return Returns A definition or null if none was found.
     */
    private IDefinition computeCaller(IDefinitionOccurrence occurrence, boolean isGetter, boolean isSetter , boolean isContructor)
    {
        // Decides which definition an occurrence belongs to. A null result means the occurrence is
        // dropped from the hierarchy.
        IASNode asNode = occurrence.getNode();
        // Occurrences in MXML markup (tags and attributes) carry the file node itself rather than
        // an ActionScript node.
        if (asNode instanceof IMXMLFileNode)
        {
            /*
             * DEVNOTE: If we have a getter definition, and the
             * caller is an MXML file, then it could only be event 
             * listener or a child tag. In both cases, it's not part of
             * the call hierarchy, so we can safely skip it.
             */
            if (isGetter)
            {
                return null;
            }
            // The check uses the occurrence start. A closing tag repeats the name of its opening
            // tag and is not counted as a separate call.
            MXMLOffsetInformation info = new MXMLOffsetInformation(occurrence.getStart() , occurrence.getFileSpecification());
            if (info.isInsideCloseTag())
            {
                /*
                 * Skip the closing tag.
                 */
                return null;
            }
            
            // The first class among the top-level definitions, normally the MXML document's class,
            // is reported as the caller. With no class, or no definitions at all, the result is
            // null.
            IDefinition[] mxmlDefs = ((IMXMLFileNode) asNode)
                    .getTopLevelDefinitions(false, false);
            if (mxmlDefs.length > 0)
            {
                for (IDefinition mxmlDef : mxmlDefs)
                {
                    if (mxmlDef instanceof IClassDefinition)
                    {
                        IClassDefinition caller = (IClassDefinition) mxmlDef;
                        return caller;
                    }
                }
                return null;
            }
        }
        else
        {
            /*
             * If we have a getter, we might only want to add it if it's
             * accessed as part of a getter expression. Check that.
             * Skip duplicate occurences of Accessors.
             */
            if ( isGetter || isSetter )
            {
                boolean  foundAssignment = false;
                IOperatorNode expr = (IOperatorNode) asNode
                        .getAncestorOfType(IOperatorNode.class);
                IVariableNode varDecl = (IVariableNode) asNode
                        .getAncestorOfType(IVariableNode.class);
                // Accessor matches are dropped before the read/write analysis runs.
                if (occurrence.isAccessorMatch())
                {
                    return null;
                }
                // A getter counts only where it is read, meaning inside an expression or a
                // variable declaration.
                boolean isGetterExpression = asNode
                        .getAncestorOfType(IExpressionNode.class) != null
                        || varDecl != null;
                if (isGetter && !isGetterExpression)
                {
                    return null;
                }                
                // Walks operator ancestors outward. It stops at the first assignment whose left
                // operand is the node or contains its start offset. In "a.b = c" the occurrence of
                // b is a write; in "c = a.b" it is a read.
                while ( expr != null )
                {
                    boolean inAssignment = (expr.getOperator() == IOperatorNode.OperatorType.ASSIGNMENT)
                            && ( ((IBinaryOperatorNode) expr).getLeftOperandNode().contains(asNode.getStart())
                            || ((IBinaryOperatorNode) expr).getLeftOperandNode() == asNode );
                    if (inAssignment)
                    {
                        foundAssignment = true ;
                        break;
                    }
                    expr = (IOperatorNode) expr.getAncestorOfType(IOperatorNode.class);
                }
                // A getter search drops writes, and a setter search drops reads. A definition
                // flagged as both keeps writes only if it is not a getter, so writes are dropped.
                if (isGetter && foundAssignment )
                {
                    return null;
                }
                else if ( isSetter && !isGetter && !foundAssignment )
                {
                    return null;
                }
            }
            else if ( isContructor )
            {
                // A constructor counts only when the nearest expression ancestor is a call node.
                // References with no expression ancestor, or whose nearest one is not a call, are
                // skipped.
                IExpressionNode expr = (IExpressionNode) asNode
                        .getAncestorOfType(IExpressionNode.class); 
                if ( expr != null && !( expr instanceof IFunctionCallNode))
                {
                    /*
                     * Now we need to check that we have a function call node
                     */
                    return null;
                }
                else if (expr == null)
                {
                    return null ;
                }
            }

            // The caller is resolved in this order: enclosing function, then the MXML document
            // node, then any enclosing definition node. Code outside functions in an MXML file is
            // therefore charged to the document.
            Object ancestor = (IFunctionNode) asNode
                    .getAncestorOfType(IFunctionNode.class);
            if (ancestor == null)
            {
                IMXMLFileNode mxmlFile = (IMXMLFileNode) asNode
                        .getAncestorOfType(IMXMLFileNode.class);
                if (mxmlFile != null)
                {
                    ancestor = mxmlFile.getDocumentNode();
                }
            }
            /*
             * Get the definition node.
             */
            if (ancestor == null)
            {
                ancestor = (IDefinitionNode) asNode
                        .getAncestorOfType(IDefinitionNode.class);
            }
            /*
             * If all other calls didn't finish, then this node doesn't live
             * anywhere.
             */
            if (ancestor != null)
            {
                // Whichever of the three was found is treated as a definition node.
                return ((IDefinitionNode) ancestor).getDefinition();
            }
        }       
        return null;
    }

    /**
     * Compute the direct call hierarchy for a specific definition by the
     * following criteria: <br>
     * <ul>
     * <li>Find all occurences of the root node definition.
     * <li>For each occurence, find the surrounding definition.
     * <li>For each surrounding definition found, create a single match object
     * that contains all occurence references.
     * </ul>
     * The previous algorithm doesn't call the CallHierarchyProcessor.computeCaller()
     * method recursively, this method relies on the index for the search to
     * do the needed recursion.
     * 
     * @param searchIndex
     *            An instance of the search index to query.
     * @param root
     *            A callHierarchyMatch for the definition to query its doc.
     * @param scope
     *            A search scope for the query to search in.
     * @param monitor
     *            A progress monitor to be used by this method.
     * @return An array of CallHierarchyMatch that represent all surrounding
     *         definitions for the provided root CallHierarchyMatch.
     *         Additionally the CallHierarchyMatch records the occurrence node
     *         and the line number, for the call hierarchy viewer to use.
     */
    public CallHierarchyMatch[] getCallHierarchy(ICompilerProject project,
            ISearchIndex searchIndex, CallHierarchyMatch root,
            SearchScope scope, IProgressMonitor monitor)
    {
        // This empty array is returned when the root no longer resolves. It is also returned when
        // an exception is thrown before any children are built.
        CallHierarchyMatch[] children = new CallHierarchyMatch[0];
        boolean isFunction = true ;
        boolean isGetter = false ;
        boolean isSetter = false ;
        boolean isContructor = false ;
        Set<String> ancestors = new HashSet<String>();
        // Definition links are resolved only while holding the code model lock.
        synchronized (CMFactory.getLockObject())
        {
            IDefinition def = root.getDefinitionLink().resolveLink();
            if (def == null)
            {
                return children;
            }
            // These flags, taken from the root only, select the filtering in computeCaller. A
            // non-function root keeps every occurrence that has a caller.
            isFunction = def instanceof IFunctionDefinition ;            
            if ( isFunction)
            {
                IFunctionDefinition function = (IFunctionDefinition) def ; 
                isGetter = function instanceof IGetterDefinition ;
                isSetter = function instanceof ISetterDefinition;
                isContructor = function.isConstructor();
            }

            // Cache up the hierarchy chain
            CallHierarchyMatch node = root;

            // Collects signatures of the root and each parent up the chain, stopping at the first
            // parent that is missing or does not resolve. Signatures are compared rather than
            // definition objects.
            do
            {
                ancestors.add(ASDefinitionLabelProvider.getDefinitionSignature(
                        project, def));
                def = null;
                node = node.getParent();
                if (node != null)
                {
                    def = node.getDefinitionLink().resolveLink();
                }
            } while (def != null);
        }

        // Groups occurrences by caller definition, so each distinct caller becomes exactly one
        // child.
        Map<IDefinition, List<IDefinitionOccurrence>> callMap = new HashMap<IDefinition, List<IDefinitionOccurrence>>();

        try
        {
            /*
             * We put the first half of our work into finding the callers.
             * The remaining half will be for fetching code snippets.
             */
            monitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"), 100);   //$NON-NLS-1$
            // 50 of the 100 ticks cover the reference search. The other 50 are handed to
            // loadDocumentSnippets.
            ProgressSearchCollector collector = new ProgressSearchCollector(
                    new SubProgressMonitor(monitor, 50));

            /*
             * Perform a reference search for the root definition.
             */
            IOccurrence[] occurrences = null;
            synchronized (CMFactory.getLockObject())
            {
                IDefinition def = root.getDefinitionLink().resolveLink();
                searchIndex.getOccurrences(def, scope, filter, collector);
                // Occurrences that are not definition occurrences are ignored.
                occurrences = collector.fOccurrences
                        .toArray(new IOccurrence[0]);
                for (IOccurrence occurrence : occurrences)
                {
                    if (occurrence instanceof IDefinitionOccurrence)
                    {
                        IDefinitionOccurrence defOccurrence = (IDefinitionOccurrence) occurrence;
                        IDefinition caller = computeCaller(defOccurrence,isGetter,isSetter,isContructor);
                        if (caller != null)
                        {
                            putCallMap(callMap, defOccurrence, caller);
                        }
                    }
                }
                // The array is sized to the number of distinct callers and filled in HashMap
                // order. Arrays.sort below fixes the final order.
                children = new CallHierarchyMatch[callMap.size()];
                int i = 0;
                for (Entry<IDefinition, List<IDefinitionOccurrence>> entry : callMap
                        .entrySet())
                {
                    CallHierarchyMatch child = new CallHierarchyMatch(project, root, entry.getKey(), entry.getValue());
                    children[i++] = child;
                    // Check if we are adding a recursive node
                    if (ancestors.contains(ASDefinitionLabelProvider
                            .getDefinitionSignature(project, entry.getKey())))
                    {
                        // Mark as artificial leaf to avoid infinite loops
                        child.setChildren(new CallHierarchyMatch[0]);
                        // A caller whose signature is already on the path from the root becomes a
                        // leaf with no children. For A calls B calls A, the second A is not
                        // expanded, so the tree cannot grow forever.
                        child.setRecursive(true);
                    }                    
                }                
            }
            // Ordering comes from CallHierarchyMatch's own comparison. The sort runs outside the
            // lock.
            Arrays.sort(children);
            /*
             * We have the basic occurences for display. Now we need to try and load the code for these occurences.
             */
            loadDocumentSnippets(children, new SubProgressMonitor( monitor , 50));
        }
        catch (OperationCanceledException ex)
        {
            // Cancellation is rethrown so the generic handler below does not log and swallow it.
            throw ex ;
        }
        catch (Exception ex)
        {
            /*
             * We should not abort the entire search. If we fail a call to
             * compute a caller or definition for a node or occurence, we just
             * log the information.
            */
            ASCorePlugin.log("Exception while processing Call Hieararchy" , ex);
        }
        finally
        {
            callMap.clear();
            // Runs on every path, including cancellation.
            monitor.done();
        }
        return children;
    }

    /**
     * Appends the occurrence to its caller's list, creating the list on first use. Order of
     * arrival is kept.
     */
    private void putCallMap(
            Map<IDefinition, List<IDefinitionOccurrence>> callMap,
            IDefinitionOccurrence defOccurrence, IDefinition caller)
    {
        List<IDefinitionOccurrence> occurrenceList = callMap.get(caller);
        if (occurrenceList == null)
        {
            occurrenceList = new LinkedList<IDefinitionOccurrence>();
            callMap.put(caller, occurrenceList);
        }
        occurrenceList.add(defOccurrence);
    }

    /**
     * Loads the code snippet for the occurrence
     * {@link CallHierarchyMatch#setOccurreceInfo(IDefinitionOccurrence, int, int, String)}
     * 
     * @param matches
     *            The matches whose occurrence snippets are loaded.
     * @param monitor
     *            A progress monitor to be used by this method.
     */
    private void loadDocumentSnippets( CallHierarchyMatch[] matches , IProgressMonitor monitor)
    {
        /*
         * Organize our matches by their source files.
         */
        Map<String, List<CallHierarchyMatch>> pathToMatchMap = new HashMap<String, List<CallHierarchyMatch>>();
        // Matches are grouped by the source path of the caller definition, so each file's model is
        // opened once for all its matches.
        for (CallHierarchyMatch match : matches)
        {
            List<CallHierarchyMatch> matchesForFile = pathToMatchMap
                    .get(match.getASDefinition().getDefinitionActualPath());
            if (matchesForFile == null)
            {
                matchesForFile = new LinkedList<CallHierarchyMatch>();
                pathToMatchMap.put(match.getASDefinition()
                        .getDefinitionActualPath(), matchesForFile);
            }
            matchesForFile.add(match);
        }

        /*
         * For each List of files, we now need to fetch the IAS model and
         * process the needed matches. 1. We should maintain a single instance
         * of the IASModel.
         */
        monitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"),   //$NON-NLS-1$
                            pathToMatchMap.size());
        for (Entry<String, List<CallHierarchyMatch>> entry : pathToMatchMap
                .entrySet())
        {
            // Cancellation is checked only between files, not between occurrences.
            if (monitor.isCanceled())
            {
                throw new OperationCanceledException("Cancelled by user");
            }
            synchronized (CMFactory.getLockObject())
            {
                // A path that maps to no workspace resource is read as an external file through a
                // text file buffer.
                IResource resource = CMFactory
                        .getResourceFromAbsolutePath(entry.getKey());
                IASModel model = null;
                if (resource == null)
                {
                    /*
                     * Try to treat the resource as external.
                     */
                    IPath path = new Path(entry.getKey());
                    ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();                    
                    try
                    {
                        // The buffer text is copied into an ASDocument, so the buffer can be
                        // disconnected immediately afterwards.
                        manager.connect(path,LocationKind.LOCATION, new NullProgressMonitor());
                        IDocument textDocument = manager.getTextFileBuffer(path,LocationKind.LOCATION).getDocument();
                        model = new ASDocument(textDocument.get());
                        manager.disconnect(path,LocationKind.LOCATION, new NullProgressMonitor());
                    }
                    catch (CoreException e)
                    {
                        // On failure the file is skipped entirely, and its matches get no
                        // occurrence info.
                        if ( model != null )
                        {
                            model.close();
                        }
                        continue ;
                    }
                }                
                else if (resource instanceof IFile)
                {
                    model = ASModelProvider.getProvider().getModel(
                            (IFile) resource);
                }
                else
                {
                    // Resources that are not files are skipped.
                    continue ;
                }
                /*
                 * We have resolved the model for this entry. Now for
                 * each item in the list, we need to process the occurence list
                 * and find the best nodes to try and get the text for.
                 */
                IASNode expression = null ;
                MXMLOffsetInformation info = null ;
                int occurrenceLength = 0; 
                for (CallHierarchyMatch match : entry.getValue())
                {
                    for (IDefinitionOccurrence occurrence : match
                            .getOccurrences())
                    {                        
                        // At this point exactly one of expression and info is non-null, because
                        // getExpression never returns null. MXML offset info is taken at the
                        // occurrence end.
                        boolean isMXMLNode = occurrence.getNode() instanceof IMXMLFileNode;
                        expression = isMXMLNode ? null
                                : getExpression(occurrence.getNode());
                        info = isMXMLNode ? new MXMLOffsetInformation(occurrence
                                .getEnd() , occurrence.getFileSpecification()): null;
                        int offset = getOccurrenceStart(occurrence, expression,
                                info);
                        occurrenceLength = getOccurrenceLength(occurrence,
                                expression, info);
                        try
                        {
                            // The model's line numbers are zero-based, so 1 is added for display.
                            int lineNumber = model.getLineOfOffset(offset) + 1;
                            match.setOccurreceInfo(occurrence, offset,
                                    lineNumber,
                                    model.get(offset, occurrenceLength));
                        }
                        catch (BadLocationException ex)
                        {
                            // A bad offset affects only this occurrence. The remaining occurrences
                            // and files are still processed.
                            ASCorePlugin
                                    .log(String
                                            .format("Failed to read file %s at offset %s",
                                                    entry.getKey(), offset), ex);
                        }                           
                    }
                }
                // Close the model before starting the next document                    
                model.close();
                // One unit per file, matching the file count given to beginTask.
                monitor.worked(1);
            }
        }
        pathToMatchMap.clear();
        monitor.done();
    }

    /**
     * Chooses the node whose text becomes the snippet, widening from the occurrence node to the
     * surrounding expression where that shows the call context.
     */
    private IASNode getExpression(IASNode node)
    {
        /**
         * DEVNOTE: At this point we have the definition that represent the
         * node, which points directly to one of the following:
         * 1. Variable node, cause this node is a right value of a binary
         * expression node.
         * 2. Binary operator node, because it defines assignments. This
         * happens in the following case: (x).a because of the parenthesis,
         * the definition is resolved to the left operand of the member access
         * node.
         * 3. Binary operator
         * node, because it defines dynamic access. This happens in the
         * following case: x["a"] because of the dynamic access operator, the
         * definition is resolved to the member access node.
         */
        IASNode parent = node.getParent();
        if (parent == null)
        {
            return node;
        }
        if (parent instanceof IOperatorNode)
        {
            IOperatorNode opExNode = (IOperatorNode) parent;
            // For type operators only the name itself is shown, not the whole test.
            if (opExNode.getOperator().equals(OperatorType.IS)
                    || opExNode.getOperator().equals(OperatorType.AS)
                    || opExNode.getOperator().equals(OperatorType.TYPEOF)
                    || opExNode.getOperator().equals(OperatorType.INSTANCEOF))
            {
                return node;
            }
            // The snippet covers the full assignment or dynamic access.
            if (opExNode.getOperator().equals(OperatorType.ASSIGNMENT)
                    || opExNode.getOperator().equals(OperatorType.DYNAMIC_ACCESS))
            {
                return opExNode;
            }
        }
        else if (parent instanceof IExpressionNode
                || parent instanceof IVariableNode)
        {
            // Any other expression or variable declaration directly around the node is used whole.
            return parent;
        }
        // Otherwise the nearest member access is used, widened to its parent if that parent is an
        // expression.
        IASNode memberAccess = node
                .getAncestorOfType(IMemberAccessExpressionNode.class);
        if (memberAccess != null)
        {
            if (memberAccess.getParent() instanceof IExpressionNode)
            {
                return memberAccess.getParent();
            }
            return memberAccess;
        }
        return node;
    }

    /**
     * Order of precedence: expression start, then attribute name start, then tag start, then the
     * raw occurrence start.
     */
    private int getOccurrenceStart(IDefinitionOccurrence occurrence,
            IASNode expression,MXMLOffsetInformation info)
    {
        if (expression != null)
        {
            return expression.getStart();
        }
        else if ( info.isInsideAttributeName() )
        {
            return info.getTagAttributeData().getNameStart() ; 
        }
        else if (info.isInsideTag())
        {
            return info.getTagData().getStart() ; 
        }
        return occurrence.getStart();
    }

    private int getOccurrenceLength(IDefinitionOccurrence occurrence,
            IASNode expression , MXMLOffsetInformation info)
    {
        if (expression != null)
        {
            // Matches getOccurrenceStart, so the snippet spans exactly the chosen expression.
            return expression.getEnd() - expression.getStart();
        }
        else if ( info.isInsideAttributeName() )
        {
            // Covers the whole attribute, not just its name.
            return info.getTagAttributeData().getEnd() - info.getTagAttributeData().getStart();
        }
        else if (info.isInsideTag())
        {
            /*
             * Here we will try to capture the full tag itself.
             */
            MXMLTagData tagData = info.getTagData();
            int tagLength = tagData.getEnd() - tagData.getStart();
            // An empty tag whose span is 12 characters gives 14.
            if (tagData.isEmptyTag())
            {
                // Add the length of code characters '/>'
                return tagLength + 2;
            }
            /*
             * If the next tag is this tag's closing tag, span from this tag's
             * start to the closing tag's end. This assumes the closing tag
             * directly follows the opening tag and has the same name.
             */
            MXMLTagData nextTag = tagData.getNextTag();
            if ( nextTag != null
                    && tagData.getName().equals(nextTag.getName())
                    && nextTag.isCloseTag())
            {
                return nextTag.getEnd() - tagData.getStart();
            }
            return tagLength;
        }
        // Fallback used when the MXML position is in neither an attribute name nor a tag.
        return occurrence.getLength();
    }    
}
