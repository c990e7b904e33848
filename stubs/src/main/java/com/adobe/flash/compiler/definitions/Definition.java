package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.DefinitionNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): what all definitions made from a
 * declaration of a syntax tree have. Names, offsets, modifiers, namespace and metadata come from the
 * declaration's node; types are resolved from the scope that holds the definition.
 */
abstract class Definition implements IDocumentableDefinition
{
	final IDefinitionNode fNode;
	final String fBaseName;
	final String fPackageName;
	final String fPath;
	/** The definition this one is declared in; null at file level. */
	Definition fParent;
	/** The scope that holds this definition. */
	Scope fContainingScope;
	/** The metadata tags on the declaration. */
	final List<IMetaTag> fMetaTags = new ArrayList<IMetaTag>();

	Definition(IDefinitionNode node, String baseName, String packageName, String path)
	{
		fNode = node;
		fBaseName = baseName == null ? "" : baseName; //$NON-NLS-1$
		fPackageName = packageName == null ? "" : packageName; //$NON-NLS-1$
		fPath = path;
	}

	@Override
	public String getBaseName()
	{
		return fBaseName;
	}

	/** Package-level definitions are qualified by their package; all others are not. */
	@Override
	public String getQualifiedName()
	{
		if (isPackageLevel() && !fPackageName.isEmpty())
			return fPackageName + "." + fBaseName; //$NON-NLS-1$
		return fBaseName;
	}

	/** Whether the definition is declared directly in a package block or after it. */
	boolean isPackageLevel()
	{
		return fParent == null || fParent instanceof PackageDefinition;
	}

	/** Whether the definition is declared after the package block (visible in its file only). */
	boolean isFileLevel()
	{
		return fParent == null && fContainingScope instanceof FileScope;
	}

	@Override
	public String getPackageName()
	{
		return fPackageName;
	}

	@Override
	public String getContainingFilePath()
	{
		return fPath;
	}

	@Override
	public String getContainingSourceFilePath(ICompilerProject project)
	{
		return fPath;
	}

	@Override
	public String getSourcePath()
	{
		return fPath;
	}

	@Override
	public int getStart()
	{
		return fNode == null ? -1 : fNode.getStart();
	}

	@Override
	public int getEnd()
	{
		return fNode == null ? -1 : fNode.getEnd();
	}

	@Override
	public int getNameStart()
	{
		return fNode == null ? -1 : fNode.getNameStart();
	}

	@Override
	public int getNameEnd()
	{
		return fNode == null ? -1 : fNode.getNameEnd();
	}

	@Override
	public IDefinitionNode getNode()
	{
		return fNode;
	}

	@Override
	public IASScope getContainingScope()
	{
		return fContainingScope;
	}

	@Override
	public IDefinition getParent()
	{
		return fParent;
	}

	@Override
	public <T extends IDefinition> T getAncestorOfType(Class<T> type)
	{
		for (Definition ancestor = fParent; ancestor != null; ancestor = ancestor.fParent)
		{
			if (type.isInstance(ancestor))
				return type.cast(ancestor);
		}
		return null;
	}

	/**
	 * The namespace as written, or the default: public in an interface, internal elsewhere (locals and
	 * parameters included).
	 */
	@Override
	public INamespaceReference getNamespaceReference()
	{
		String written = fNode instanceof DefinitionNode ? ((DefinitionNode) fNode).getNamespace() : null;
		if (written != null && !written.isEmpty())
			return new NamespaceReference(written, this);
		if (fParent instanceof InterfaceDefinition)
			return new NamespaceReference(NamespaceReference.PUBLIC, this);
		return new NamespaceReference(NamespaceReference.INTERNAL, this);
	}

	private String namespaceName()
	{
		return getNamespaceReference().getBaseName();
	}

	@Override
	public boolean isPublic()
	{
		return NamespaceReference.PUBLIC.equals(namespaceName());
	}

	@Override
	public boolean isPrivate()
	{
		return NamespaceReference.PRIVATE.equals(namespaceName());
	}

	@Override
	public boolean isProtected()
	{
		return NamespaceReference.PROTECTED.equals(namespaceName());
	}

	@Override
	public boolean isInternal()
	{
		return NamespaceReference.INTERNAL.equals(namespaceName());
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return ""; //$NON-NLS-1$
	}

	@Override
	public ITypeDefinition resolveType(ICompilerProject project)
	{
		return Resolver.resolveType(getTypeAsDisplayString(), typeSite(), project);
	}

	/**
	 * The scope names written on the declaration (types, namespaces) are resolved from: the package
	 * block's for a package-level definition (so the block's imports count), else the containing scope.
	 */
	Scope typeSite()
	{
		if (fParent instanceof PackageDefinition)
			return ((PackageDefinition) fParent).fScope;
		return fContainingScope;
	}

	@Override
	public boolean hasMetaTagByName(String name)
	{
		return getMetaTagByName(name) != null;
	}

	@Override
	public IMetaTag getMetaTagByName(String name)
	{
		for (IMetaTag tag : fMetaTags)
		{
			if (tag.getTagName().equals(name))
				return tag;
		}
		return null;
	}

	@Override
	public IMetaTag[] getMetaTagsByName(String name)
	{
		List<IMetaTag> tags = new ArrayList<IMetaTag>();
		for (IMetaTag tag : fMetaTags)
		{
			if (tag.getTagName().equals(name))
				tags.add(tag);
		}
		return tags.toArray(new IMetaTag[0]);
	}

	@Override
	public IMetaTag[] getAllMetaTags()
	{
		return fMetaTags.toArray(new IMetaTag[0]);
	}

	@Override
	public boolean hasModifier(ASModifier modifier)
	{
		return fNode instanceof DefinitionNode && modifier != null && ((DefinitionNode) fNode).hasModifier(modifier.getText());
	}

	@Override
	public boolean isImplicit()
	{
		return false;
	}

	@Override
	public boolean isContingent()
	{
		return false;
	}

	@Override
	public boolean hasExplicitComment()
	{
		return fNode instanceof DefinitionNode && ((DefinitionNode) fNode).getASDocComment() != null;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " " + getQualifiedName(); //$NON-NLS-1$
	}
}
