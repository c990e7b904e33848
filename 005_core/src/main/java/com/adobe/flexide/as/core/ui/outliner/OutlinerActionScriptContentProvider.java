/*
 * Builds the outline tree for an ActionScript or MXML model and keeps an index from unique id to
 * every element it adds. getElements does its work under the code model lock. It clears the
 * top-level list and, for MXML, synthesizes a class element. When packages are shown it puts a
 * package element above that class. It then walks the syntax tree with scanChildren, which hands
 * each node kind to an add method. Each overridden add method calls the inherited builder, records
 * the element in the index, and, except for namespaces, keeps it as a top-level child when it has
 * no parent. Imports collect under a separate container that is attached only when it is
 * non-empty.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.ICommonClassNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.IInterfaceNode;
import com.adobe.flash.compiler.tree.as.INamespaceNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.Viewer;

public class OutlinerActionScriptContentProvider extends
        ActionScriptContentProvider
{
    /**
     * When false, scanChildren adds no import elements and getElements never attaches the imports
     * container.
     */
    private boolean fDisplayImports = true;
    /**
     * Filled by the add methods and by getElements for the imports container. A later element with
     * the same id replaces the earlier entry. The map is emptied only in inputChanged, so entries
     * from earlier builds of the same input stay until replaced.
     */
    private HashMap<String, ActionScriptTreeElement> fLookupMap = new HashMap<String, ActionScriptTreeElement>(
            100);
    /**
     * When true, a single package element becomes the root. Every definition found in the walk
     * hangs under it.
     */
    private boolean fDisplayPackage = true;
    /**
     * Elements added with a null parent. getElements returns them only when no root exists, that
     * is, when packages are hidden and no MXML class was synthesized.
     */
    private ArrayList<ActionScriptTreeElement> fChildren = new ArrayList<ActionScriptTreeElement>(
            10);

    /**
     * A fixed id, so each rebuild replaces the imports container's map entry instead of adding
     * another one.
     */
    public static final String IMPORT_NODE_ID = "0importTreeElem";

    public void setDisplayImports(boolean displayImports)
    {
        fDisplayImports = displayImports;
    }

    public void setDisplayPackage(boolean displayPackage)
    {
        fDisplayPackage = displayPackage;
    }

    /**
     * Matches by the argument's unique id rather than by identity. An element from an earlier tree
     * therefore finds the element with the same id, and null comes back when no such id was
     * recorded.
     */
    public ActionScriptTreeElement getElementByName(ActionScriptTreeElement name)
    {
        Object object = fLookupMap.get(name.getUniqueId());
        if (object != null)
        {
            return (ActionScriptTreeElement)object;
        }
        return null;
    }

    /**
     * Every add override follows this pattern. A null result from the inherited builder is
     * returned without being recorded, and a null parent marks the element as top-level.
     */
    @Override
    protected ActionScriptTreeElement addFunctionElement(IProject cmProject,
            IFunctionDefinition functionDefinition, TreeElement root)
    {
        ActionScriptTreeElement element = super.addFunctionElement(cmProject,
                functionDefinition, root);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
            if (root == null)
            {
                fChildren.add(element);
            }
        }
        return element;
    }

    @Override
    protected ActionScriptTreeElement addVariableElement(IProject cmProject,
            IVariableDefinition variableBinding, TreeElement root)
    {
        ActionScriptTreeElement element = super.addVariableElement(cmProject,
                variableBinding, root);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
            if (root == null)
            {
                fChildren.add(element);
            }

        }
        return element;
    }

    @Override
    protected ActionScriptTreeElement addImportElement(IProject cmProject,
            IImportNode node, TreeElement root)
    {
        ActionScriptTreeElement element = super.addImportElement(cmProject,
                node, root);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
            if (root == null)
            {
                fChildren.add(element);
            }
        }
        return element;
    }

    @Override
    protected ActionScriptTreeElement addClassElement(IProject cmProject,
            IClassDefinition classDefinition, TreeElement root,
            boolean showPrototypes)
    {
        ActionScriptTreeElement element = super.addClassElement(cmProject,
                classDefinition, root, showPrototypes);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
            if (root == null)
            {
                fChildren.add(element);
            }
        }
        return element;
    }

    @Override
    protected ActionScriptTreeElement addInterfaceElement(IProject cmProject,
            IInterfaceDefinition interfaceDefinition, TreeElement root,
            boolean showPrototypes)
    {
        ActionScriptTreeElement element = super.addInterfaceElement(cmProject,
                interfaceDefinition, root, showPrototypes);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
            if (root == null)
            {
                fChildren.add(element);
            }
        }
        return element;
    }

    @Override
    protected ActionScriptTreeElement addNamespaceElement(IProject cmProject,
            INamespaceDefinition namespaceDefinition, TreeElement root)
    {
        // Namespace elements are indexed but never put in the top-level list, even when root is
        // null.
        ActionScriptTreeElement element = super.addNamespaceElement(cmProject,
                namespaceDefinition, root);
        if (element != null)
        {
            fLookupMap.put(element.getUniqueId(), element);
        }
        return element;
    }

    /**
     * Recursive walk over a node's direct children. Package and scoped nodes are descended into
     * with the same root, so definitions nested in blocks attach to root while imports go under
     * strandImports. Children that match no branch are skipped along with their subtrees.
     */
    protected void scanChildren(IProject project, IASNode file, TreeElement root,
            TreeElement strandImports)
    {
        int nChildren = file.getChildCount();
        for (int i = 0; i < nChildren; i++)
        {
            IASNode node = file.getChild(i);

            if (node instanceof IPackageNode)
            {
                // the first package block found names the package element
                if (fDisplayPackage && root.text == null)
                {
                    root.text = ((IPackageNode)node).getPackageName();
                    if (root.text.equals("*"))
                        root.text = Messages
                                .getString("ActionScriptContentProvider.DefaultPackage");
                    // The selection range covers the package name. For example, a name spanning 8
                    // to 15 gives offset 8 and length 7. The block range runs from the package
                    // node's start to the start of its body: a start of 0 and a body at 16 give
                    // blockStart 0 and blockLength 16.
                    root.offset = ((IPackageNode)node).getNameStart();
                    root.length = ((IPackageNode)node).getNameEnd()
                            - root.offset;
                    ((ActionScriptTreeElement)root).blockStart = ((IPackageNode)node)
                            .getStart();
                    ((ActionScriptTreeElement)root).blockLength = ((IPackageNode)node)
                            .getScopedNode().getStart()
                            - ((ActionScriptTreeElement)root).blockStart;
                }
                // Recursion keeps the same root, so the contents of every package block attach to
                // the one package element.
                scanChildren(project, node, root, strandImports);
            }
            else if (node instanceof IScopedNode)
            {
                scanChildren(project, node, root, strandImports);
            }
            else if (node instanceof IImportNode && fDisplayImports)
            {
                addImportElement(project, (IImportNode)node, strandImports);
            }
            else if (node instanceof ICommonClassNode)
            {
                ICommonClassNode defNode = (ICommonClassNode)node;
                IClassDefinition classDefinition = defNode.getDefinition();

                addClassElement(project, classDefinition, root, false);
            }
            else if (node instanceof IInterfaceNode)
            {
                addInterfaceElement(project, ((IInterfaceNode)node)
                        .getDefinition(), root, false);
            }
            else if (node instanceof IFunctionNode)
            {
                IFunctionNode defNode = (IFunctionNode)node;
                IFunctionDefinition functionBinding = defNode.getDefinition();

                addFunctionElement(project, functionBinding, root);
            }
            else if (node instanceof IVariableNode)
            {
                // The definition is cast to the variable type that addVariableElement takes.
                addVariableElement(project,
                        (IVariableDefinition)((IVariableNode)node).getDefinition(), root);
            }
            else if (node instanceof INamespaceNode)
            {
                addNamespaceElement(project,
                        (INamespaceDefinition)((INamespaceNode)node).getDefinition(), root);
            }
        }
    }

    @Override
    public Object[] getElements(Object src)
    {
        // Any input that is not an IASModel produces an empty array.
        if (src instanceof IASModel)
        {
            synchronized (CMFactory.getLockObject())
            {

                // Only the top-level list is reset per build; fLookupMap keeps its entries until
                // inputChanged.
                fChildren.clear();
                Object node = ((IASModel)src).getBaseFileNode();
                IProject cmProject = ((IASModel)src).getProject();

                // Check for MXML
                ActionScriptTreeElement root = null;
                // For MXML, the walk starts at the node of the document's class definition. A
                // parentless class element is created first, so it also lands in fChildren.
                if (node instanceof IMXMLFileNode)
                {
                    IMXMLFileNode mxmlNode = (IMXMLFileNode)node;
                    if (mxmlNode.getDocumentNode() != null)
                    {
                        IClassDefinition documentBinding = mxmlNode
                                .getDocumentNode().getClassDefinition();
                        node = documentBinding.getNode();
                        // synthesize a class element
                        root = addClassElement(cmProject, documentBinding,
                                null, false);
                    }
                }

                // Reached when the model has no base node or the MXML class definition has no
                // node.
                if (node == null)
                    return new Object[0];

                if (fDisplayPackage)
                {
                    // add an element for the package block anchor node
                    ActionScriptTreeElement packageNode = new ActionScriptTreeElement(
                            "0packageTreeElem");
                    // The package element is created fresh on each build with a fixed id. Its text
                    // stays null until scanChildren or the fallback below fills it.
                    packageNode.isContainer = true;
                    packageNode.image = FlexImageDatabase.get("package");
                    // nest the class if we have one
                    if (root != null)
                    {
                        // The synthesized MXML class is nested under the package element, which
                        // then becomes the root.
                        root.addParent(packageNode);
                    }
                    root = packageNode;
                }

                ActionScriptTreeElement strandImports = new ActionScriptTreeElement(
                        IMPORT_NODE_ID);
                strandImports.text = Messages
                        .getString("ActionScriptContentProvider.Imports");
                // The container is built on every call and stays detached unless imports are found
                // and shown.
                strandImports.length = 0;
                strandImports.isContainer = true;

                scanChildren(cmProject, (IASNode)node, root, strandImports);

                if (strandImports.children.size() > 0 && fDisplayImports)
                {
                    sortAllChildren(strandImports);

                    // Because sorting happens first, the container's offset is that of the first
                    // import in sorted order, which need not be the first import in the source.
                    strandImports.offset = ((TreeElement)strandImports.children
                            .get(0)).offset;
                    strandImports.length = 0;
                    strandImports.addParent(root);
                    strandImports.image = FlexImageDatabase.get("imports");
                }

                // Falls back to the default package label when no package block named the root or
                // the name was empty, as can happen for an MXML document.
                if (fDisplayPackage && root != null
                        && (root.text == null || root.text.length() == 0))
                {
                    root.text = Messages
                            .getString("ActionScriptContentProvider.DefaultPackage");
                }

                // The container is indexed even when it is empty and not attached to the tree.
                fLookupMap
                        .put(strandImports.getUniqueId(), strandImports);
                Object[] objects = null;
                // Without a root the top-level elements are returned. With a root, the whole tree
                // hangs under that single element.
                if (root == null)
                {
                    objects = fChildren.toArray(new TreeElement[0]);
                }
                else
                {
                    objects = new TreeElement[] { root };
                }

                // Set the TreeElement to reference the IFlexDocument
                if (src instanceof IFlexDocument)
                {
                    IFlexDocument doc = ((IFlexDocument)src);
                    // Only the returned top-level elements get the document reference here; their
                    // children are not visited.
                    for (int i = 0; i < objects.length; i++)
                    {
                        if (objects[i] instanceof ActionScriptTreeElement)
                        {
                            ((ActionScriptTreeElement)objects[i]).document = doc;
                        }
                    }
                }
                return objects;
            }
        }
        return new Object[0];
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // This is the only place the id index is emptied, so changing the input drops every id
        // from the previous model.
        fLookupMap.clear();
    }
}
