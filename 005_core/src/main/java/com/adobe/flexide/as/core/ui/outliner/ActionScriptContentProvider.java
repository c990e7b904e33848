package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IBindableVariableDefinition;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IGetterDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.ISetterDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IImportNode;
import com.adobe.flash.compiler.tree.as.ITypeNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import com.adobe.flexide.editorcore.ui.outliner.TreeElementComparator;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ActionScriptContentProvider
	implements ITreeContentProvider
{
	private boolean fInherited = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement)
	{
		if ( parentElement instanceof TreeElement )
		{
			if ( parentElement instanceof LinkableActionScriptTreeElement )
			{
				// A deferred element gets its members on first request. addTypeElementChildren
				// clears deferChildren, so later calls reuse the children already built. If the
				// link does not resolve to a type, the flag stays set and the link is resolved
				// again on each call.
				if ( ((LinkableActionScriptTreeElement)parentElement).deferChildren )
				{
					IDefinition nodeDefinition = null;

					// Resolving the link and reading members must happen under the code model
					// lock. addTypeElementChildren takes the same lock again, which is allowed
					// because Java monitors are reentrant.
					synchronized ( CMFactory.getLockObject() )
					{
						nodeDefinition = ((LinkableActionScriptTreeElement)parentElement).link.resolveLink();

						if ( nodeDefinition instanceof ITypeDefinition )
						{
							IProject cmProject = CMFactory.getManager().getProjectForFile(
								new Path(nodeDefinition.getContainingFilePath()));
							this.addTypeElementChildren(cmProject, (ITypeDefinition)nodeDefinition,
								(TreeElement)parentElement);
							// Lazily added children are sorted here, since they were not present
							// when the whole tree was sorted.
							sortAllChildren((TreeElement)parentElement);
						}
					}
				}
			}

			// Returns a new array, so callers cannot change the element's child list through it.
			TreeElement[] retVal = new TreeElement[((TreeElement)parentElement).children.size()];
			((TreeElement)parentElement).children.toArray(retVal);

			return retVal;
		}

		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element)
	{
		if ( element instanceof TreeElement )
			return ((TreeElement)element).parent;

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element)
	{
		if ( element instanceof TreeElement )
		{
			// resolves deferred children before checking
			this.getChildren(element);
			return ((TreeElement)element).hasChildren();
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 * java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{}

	
	/**
	 * Affects only elements built after the call. It picks the member filter and whether
	 * owningType is filled in.
	 */
	public void setShowInheritedMembers(boolean inherited)
	{
		fInherited = inherited;
	}
	
	/**
	 * Adds to the tree the child elements of a type (class or interface).
	 * 
	 * @param cmProject The code model project of the type.
	 * @param type The class or interface to add children from.
	 * @param parentElement The parent element to add the children to.
	 */
	protected void addTypeElementChildren(IProject cmProject, ITypeDefinition type, TreeElement parentElement)
	{
		IDefinition[] members = new IDefinition[0];

		synchronized ( CMFactory.getLockObject() )
		{		
			ASDefinitionFilter filter = null;
			
			if ( fInherited )
			{
				// The inherited filter adds members from supertypes. The immediate filter shows
				// only those declared on this type.
				filter = ASDefinitionFilter.createInheritedMemberFilter(type, ASDefinitionFilter.ClassificationValue.ALL, true);
			}
			else
			{
				filter = ASDefinitionFilter.createImmediateMemberFilter(type, ASDefinitionFilter.ClassificationValue.ALL, true);
			}
			// Widens access so private, protected and internal members are listed too, not only
			// public ones.
			filter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.ALL);

			ICompilerProject compilerProject = cmProject.getCompilerProject();
	
			members = MemberedDefinitionUtils.getAllMembers(type, compilerProject, filter);
			
			for ( int i = 0; i < members.length; i++ )
			{
				// Members that are neither variables nor functions are skipped.
				if ( members[i] instanceof IVariableDefinition )
					this.addVariableElement(cmProject, (IVariableDefinition)members[i], parentElement);
				else if ( members[i] instanceof IFunctionDefinition )
					this.addFunctionElement(cmProject, (IFunctionDefinition)members[i], parentElement);
			}
			
			if ( parentElement instanceof LinkableActionScriptTreeElement )
				((LinkableActionScriptTreeElement)parentElement).deferChildren = false;
		}
	}

	/**
	 * Add a IVariableDefinition element to the tree.
	 * 
	 * @param cmProject The code model project of the variable.
	 * @param definition The variable to add.
	 * @param parent Where to insert the variable element.
	 * @return The newly created variable element.
	 */
	protected ActionScriptTreeElement addVariableElement(IProject cmProject, IVariableDefinition definition,
																			TreeElement parent)
	{
		// A definition whose name range is empty has no name in the source, so no element is
		// created and null is returned.
		if( definition.getNameStart() == definition.getNameEnd())
			return null; //implict definitions don't have names so we skip them

		String id = "";
		LinkableActionScriptTreeElement member = null;

		// Implicit definitions and bindable setters get no element. In those cases member stays
		// null and null is returned.
		if ( !definition.isImplicit() && !(definition instanceof IBindableVariableDefinition && definition instanceof ISetterDefinition) )
		{
			String shortVariableType = ASDefinitionLabelProvider.getTypeSignature(definition, false, false);
			id = definition.getBaseName();
			// Only accessor-like definitions get a "Getter" or "Setter" suffix. This keeps a
			// getter and setter with the same name apart, e.g. "widthGetter" and "widthSetter".
			if ( definition instanceof IFunctionDefinition)
			{
				if ( definition instanceof IGetterDefinition )
					id = id + "Getter";
				else if ( definition instanceof ISetterDefinition )
					id = id + "Setter";
			}			
			
			IDefinitionLink link = DefinitionLinkFactory.createLink(cmProject, definition);

			ICompilerProject compilerProject = cmProject.getCompilerProject();
			
			INamespaceDefinition namespace = definition.resolveNamespace(compilerProject);
			String ns = "";

			if ( namespace != null )
				ns = namespace.getBaseName();

			// The id joins name, short type and namespace name. Members that share a name but
			// differ in type or namespace therefore get distinct ids.
			member = new LinkableActionScriptTreeElement(link, false, id + shortVariableType + ns);
			member.offset = definition.getNameStart();
			member.length = definition.getNameEnd() - definition.getNameStart();
			member.type = 3;
			member.blockStart = definition.getStart();
			member.sortableText = definition.getBaseName();
			member.addParent(parent);
			member.text = definition.getBaseName();
			member.isPublic = definition.isPublic();
			member.path = definition.getContainingSourceFilePath(compilerProject);

			// Example: variable "count" of type int is shown as "count : int". An empty or "Void"
			// type leaves the bare name.
			if ( !shortVariableType.equals("Void") && shortVariableType.length() > 0 )
				member.text += " : " + shortVariableType;

			if ( definition.hasModifier(ASModifier.STATIC) )
				member.isStatic = true;

			// need to add special case for functions as bindable vars are functions and it messes up the code below
			if ( definition instanceof IFunctionDefinition && definition instanceof IGetterDefinition && !(definition instanceof IBindableVariableDefinition) )
			{
				member.text = "get " + definition.getBaseName() + "() : " + shortVariableType;
				member.image = ASDefinitionLabelProvider.getImageForDefinition(cmProject, definition);
			}
			else if ( definition instanceof IFunctionDefinition && definition instanceof ISetterDefinition && !(definition instanceof IBindableVariableDefinition) )
			{
				member.image = ASDefinitionLabelProvider.getImageForDefinition(cmProject, definition);
				member.text = "set " + definition.getBaseName() + "(" + shortVariableType + ") : " + "void";
			}
			else
				member.image = ASDefinitionLabelProvider.getImageForVariable(definition);

			if ( fInherited )
			{
				// owningType is filled in only in inherited mode, to show which type declares the
				// member.
				IDefinition classType = definition.getAncestorOfType(ITypeDefinition.class);

				if ( classType instanceof ITypeDefinition )
					member.owningType = ((ITypeDefinition)classType).getQualifiedName();
			}
		}

		return member;
	}

	/**
	 * Add a IFunctionDefinition element to the tree.
	 * 
	 * @param cmProject The code model project of the function.
	 * @param definition The function to add.
	 * @param parent Parent element to add the function element to.
	 * @return The newly created function element.
	 */
	protected ActionScriptTreeElement addFunctionElement(IProject cmProject, IFunctionDefinition definition,
																			  TreeElement parent)
	{
		if( definition.getNameStart() == definition.getNameEnd())
			return null; //implict definitions don't have names so we skip them
		
		// Implicit functions are skipped after the empty-name check, so null can be returned for
		// either reason.
		if ( definition.isImplicit() )
			return null;

		ICompilerProject compilerProject = cmProject.getCompilerProject();
		IDefinitionLink link = DefinitionLinkFactory.createLink(cmProject, definition);
		LinkableActionScriptTreeElement member = new LinkableActionScriptTreeElement(link, false,
																					definition.getBaseName());
		member.addParent(parent);
		member.offset = definition.getNameStart();
		member.length = definition.getNameEnd() - definition.getNameStart();
		member.text = definition.getBaseName();
		member.type = 4;
		member.blockStart = definition.getStart();
		member.path = definition.getContainingSourceFilePath(compilerProject);

		IFunctionNode node = definition.getFunctionNode();

		// The block covers everything from the definition start through the first character of the
		// body. Example: blockStart 100 with the body starting at 140 gives blockLength 41.
		if ( node != null && node.getScopedNode() != null )
			member.blockLength = node.getScopedNode().getStart() - member.blockStart + 1;

		if ( definition.hasModifier(ASModifier.STATIC) )
			member.isStatic = true;

		// The argument signature is appended to the name, and then the return type unless it is
		// empty or "Void". Example: "init(a:int) : Boolean".
		member.text += ASDefinitionLabelProvider.getArgumentSignature(compilerProject, definition, false);

		String shortReturnType = ASDefinitionLabelProvider.getReturnTypeSignature(compilerProject, definition, false, false);

		if ( shortReturnType.length() > 0 && !shortReturnType.equals("Void") )
			member.text += " : " + shortReturnType;
		
		if ( fInherited )
		{
			IDefinition classType = definition.getAncestorOfType(ITypeDefinition.class);

			if ( classType instanceof ITypeDefinition )
				member.owningType = ((ITypeDefinition)classType).getQualifiedName();
		}

		// Constructors and interface members count as public even without a public modifier.
		// isPublic is only ever set to true here, never cleared.
		if ( definition.isConstructor() || definition.isPublic() ||
			definition.getFunctionClassification() == IFunctionDefinition.FunctionClassification.INTERFACE_MEMBER )
		{
			member.isPublic = true;
		}
		
		member.image = ASDefinitionLabelProvider.getImageForDefinition(cmProject, definition);

		return member;
	}

	/**
	 * Add a ImportNode to the tree.
	 * 
	 * @param cmProject The code model project of the import.
	 * @param node The import node to add.
	 * @param parent Parent element to add the import element to.
	 * @return The newly created import node.
	 */
	@SuppressWarnings(
		"deprecation")
	protected ActionScriptTreeElement addImportElement(IProject cmProject, IImportNode node, TreeElement parent)
	{

		ImportTreeElement child = new ImportTreeElement(node.getImportName());
		child.offset = node.getStart();
		child.length = node.getEnd() - node.getStart();
		child.text = node.getImportName();
		child.type = 2;

		IExpressionNode packageNameNode = node.getImportNameNode();
		
		if( packageNameNode != null )
		{
			// Path and name range point at the imported definition. They stay unset when the name
			// does not resolve.
			IDefinition type = packageNameNode.resolve(cmProject.getCompilerProject());
			if( type != null )
			{
				child.path = type.getContainingSourceFilePath(cmProject.getCompilerProject());
				child.nameStart = type.getNameStart();
				child.nameLength = type.getNameEnd() - type.getNameStart();
			}
		}

		// Applies only when the text has at least two characters and ends with '.'. Example:
		// "flash.events." becomes "flash.events.*", and length grows by one to cover the added
		// character.
		if ( (child.text.length() - 1) > 0 &&
			child.text.charAt(child.text.length() - 1) == '.' )
		{
			child.text += "*";
			child.isStartImport = true;
			child.length = child.length + 1;
		}

		child.image = FlexImageDatabase.get("import"); //$NON-NLS-1$
		child.addParent(parent);

		return child;
	}

	/**
	 * Add a IClassDefinition to the tree.
	 * 
	 * @param cmProject The code model project of the class.
	 * @param classDefinition The class to add.
	 * @param parent Parent element to add the class element to.
	 * @return The newly created class element.
	 */
	protected ActionScriptTreeElement addClassElement(IProject cmProject, IClassDefinition classDefinition,
																		TreeElement parent, boolean deferChildren)
	{
		IDefinitionLink link = DefinitionLinkFactory.createLink(cmProject, classDefinition);
		String nodeName = classDefinition.getBaseName();
		
		//create either a normal or included class element
		LinkableActionScriptTreeElement classElement = new LinkableActionScriptTreeElement(link, deferChildren, "class:" + nodeName);
		// A class with an empty name range becomes an IncludedClassElement. Its start and end come
		// from the class-name index, looked up by qualified name. If the lookup fails they stay
		// unset, and offset and length still describe the empty range.
		if( classDefinition.getNameStart() == classDefinition.getNameEnd()) 
		{
			classElement = new IncludedClassElement(link, deferChildren, "class:" + classDefinition.getBaseName());
			//get the code model node for this included class definition and set the start/end accordingly
			IClassNameIndex index = (IClassNameIndex)cmProject.getIndex("className");
			IClassDefinition byQualifiedName = index.getByQualifiedName(classDefinition.getQualifiedName());
			if( byQualifiedName != null )
			{
				((IncludedClassElement)classElement).start = byQualifiedName.getNameStart();
				((IncludedClassElement)classElement).end = byQualifiedName.getNameEnd();
			}
		}
		
		// Every field set below is shared by both element kinds, so it is set after the choice of
		// element kind.
		classElement.length = classDefinition.getNameEnd() - classDefinition.getNameStart();
		classElement.offset = classDefinition.getNameStart();
		classElement.path = classDefinition.getContainingSourceFilePath(cmProject.getCompilerProject());
		classElement.text = nodeName;
		classElement.image = ASDefinitionLabelProvider.getImageForClass(classDefinition);
		classElement.addParent(parent);
		classElement.type = 0;

		classElement.blockStart = classDefinition.getStart();

		ITypeNode classNode = classDefinition.getNode();

		if ( classNode != null && classNode.getScopedNode() != null )
			classElement.blockLength = classNode.getScopedNode().getStart() - classElement.blockStart + 1;

		classElement.isPublic = classDefinition.isPublic();
		
		// With deferChildren, members are added later by getChildren when the element is expanded.
		if ( !deferChildren )
			this.addTypeElementChildren(cmProject, classDefinition, classElement);

		return classElement;
	}

	/**
	 * Add a IInterfaceDefinition to the tree.
	 * 
	 * @param cmProject The code model project of the interface.
	 * @param interfaceDefinition The interface to add.
	 * @param parent Parent element to add the interface element to.
	 * @return The newly created interface element.
	 */
	protected ActionScriptTreeElement addInterfaceElement(IProject cmProject,
																			IInterfaceDefinition interfaceDefinition,
																			TreeElement parent, boolean deferChildren)
	{
		IDefinitionLink link = DefinitionLinkFactory.createLink(cmProject, interfaceDefinition);

		LinkableActionScriptTreeElement element = new LinkableActionScriptTreeElement(link, deferChildren, "interface:" + interfaceDefinition.getBaseName());

		element.length = interfaceDefinition.getNameEnd() - interfaceDefinition.getNameStart();
		element.offset = interfaceDefinition.getNameStart();
		element.text = interfaceDefinition.getBaseName();
		element.image = ASDefinitionLabelProvider.getImageForInterface(interfaceDefinition);
		element.addParent(parent);
		element.isPublic = interfaceDefinition.isPublic();
		element.type = 1;

		element.blockStart = interfaceDefinition.getStart();
		element.path = interfaceDefinition.getContainingSourceFilePath(cmProject.getCompilerProject());

		if ( interfaceDefinition.getNode() != null && interfaceDefinition.getNode().getScopedNode() != null )
			element.blockLength = interfaceDefinition.getNode().getScopedNode().getStart() - element.blockStart + 1;
		
		if ( !deferChildren )
			this.addTypeElementChildren(cmProject, interfaceDefinition, element);

		return element;
	}

	/**
	 * Add a INamespaceDefinition to the tree.
	 * 
	 * @param root Root element of the tree.
	 * @param namespace The namespace to add.
	 * @return The newly created namespace element.
	 */
	protected ActionScriptTreeElement addNamespaceElement(IProject cmProject, INamespaceDefinition namespace, TreeElement root)
	{
		IDefinitionLink link = DefinitionLinkFactory.createLink(cmProject, namespace);
		// Namespaces never defer children and get no members.
		LinkableActionScriptTreeElement namespaceName = new LinkableActionScriptTreeElement(link, false, "namespace:" + namespace.getBaseName());

		namespaceName.length = namespace.getNameEnd() - namespace.getNameStart();
		namespaceName.offset = namespace.getNameStart();
		namespaceName.text = namespace.getBaseName();
		namespaceName.addParent(root);
		namespaceName.isPublic = namespace.isPublic();

		namespaceName.image = ASDefinitionLabelProvider.getImageForNamespace(namespace);

		namespaceName.type = 1;

		namespaceName.blockStart = namespace.getStart();
		namespaceName.path = namespace.getContainingSourceFilePath(cmProject.getCompilerProject());

		return namespaceName;
	}

	/**
	 * The element is built under a temporary root and only its single child is returned. Returns
	 * null when nothing was added, for example for an unnamed or implicit member or an unsupported
	 * definition kind.
	 */
	public LinkableActionScriptTreeElement getDefinitionElement(IProject cmProject, IDefinition inputElement)
	{
		TreeElement element = new TreeElement();

		synchronized ( CMFactory.getLockObject() )
		{
			if ( inputElement instanceof IClassDefinition )
				this.addClassElement(cmProject, (IClassDefinition)inputElement, element, true);
			else if ( inputElement instanceof IInterfaceDefinition )
				this.addInterfaceElement(cmProject, (IInterfaceDefinition)inputElement, element, true);
			else if ( inputElement instanceof IFunctionDefinition )
				this.addFunctionElement(cmProject, (IFunctionDefinition)inputElement, element);
			else if ( inputElement instanceof IVariableDefinition )
				this.addVariableElement(cmProject, (IVariableDefinition)inputElement, element);
			else if ( inputElement instanceof INamespaceDefinition )
				this.addNamespaceElement(cmProject, (INamespaceDefinition)inputElement, element);
		}

		// Sorting runs outside the lock because it touches only the new tree elements.
		if ( element.children.size() > 0 )
		{
			sortAllChildren(element);

			// Every add method used above creates a LinkableActionScriptTreeElement, so this cast
			// holds.
			return (LinkableActionScriptTreeElement)element.children.get(0);
		}

		return null;
	}

	/**
	 * Recursively sorts the children of an element in the Outline view using a TreeElementComparator.
	 * 
	 * @param root The parent element.
	 */
	@SuppressWarnings("unchecked")
	protected void sortAllChildren(TreeElement root)
	{
		// The list is sorted in place. Recursion then descends only into children that have
		// children of their own.
		Collections.sort(root.children, new TreeElementComparator());

		Iterator it = root.children.iterator();

		while (it.hasNext())
		{
			TreeElement next = (TreeElement)it.next();

			if ( next.children.size() > 0 )
				this.sortAllChildren(next);
		}
	}
}
