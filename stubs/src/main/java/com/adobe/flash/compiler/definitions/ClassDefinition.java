package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.ClassNode;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.mxml.IMXMLClassDefinitionNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a class. Its base class and
 * interfaces are resolved from the names written in its declaration; a class without "extends" has
 * Object as its base when the project defines Object.
 */
class ClassDefinition extends TypeDefinition implements IClassDefinition
{
	/** The [Event], [Style] and [Effect] tags of the class. */
	final List<MetadataDefinition> fMetadataDefinitions = new ArrayList<MetadataDefinition>();

	ClassDefinition(IClassNode node, String packageName, String path, Scope containingScope)
	{
		super(node, packageName, path, containingScope);
	}

	@Override
	public IClassNode getNode()
	{
		return (IClassNode) fNode;
	}

	/** A class after the package block of a .as file is a file member; an MXML file's class is not. */
	@Override
	public ClassClassification getClassClassification()
	{
		if (isFileLevel() && !(fNode instanceof IMXMLClassDefinitionNode))
			return ClassClassification.FILE_MEMBER;
		return ClassClassification.PACKAGE_MEMBER;
	}

	@Override
	public IClassDefinition resolveBaseClass(ICompilerProject project)
	{
		String baseName = ((ClassNode) fNode).getBaseClassName();
		if (baseName == null || baseName.isEmpty())
		{
			if (getQualifiedName().equals("Object")) //$NON-NLS-1$
				return null;
			baseName = "Object"; //$NON-NLS-1$
		}
		ITypeDefinition base = Resolver.resolveType(baseName, typeSite(), project);
		if (!(base instanceof IClassDefinition) || base == this || base.getQualifiedName().equals(getQualifiedName()))
			return null;
		return (IClassDefinition) base;
	}

	@Override
	public IInterfaceDefinition[] resolveImplementedInterfaces(ICompilerProject project)
	{
		List<IInterfaceDefinition> interfaces = new ArrayList<IInterfaceDefinition>();
		for (IdentifierNode name : ((ClassNode) fNode).getImplementedInterfaceNodes())
		{
			ITypeDefinition type = Resolver.resolveType(name.getName(), typeSite(), project);
			if (type instanceof IInterfaceDefinition)
				interfaces.add((IInterfaceDefinition) type);
		}
		return interfaces.toArray(new IInterfaceDefinition[0]);
	}

	@Override
	ITypeDefinition[] directSuperTypes(ICompilerProject project)
	{
		List<ITypeDefinition> types = new ArrayList<ITypeDefinition>();
		IClassDefinition base = resolveBaseClass(project);
		if (base != null)
			types.add(base);
		for (IInterfaceDefinition type : resolveImplementedInterfaces(project))
			types.add(type);
		return types.toArray(new ITypeDefinition[0]);
	}

	/** The class's own [Event] tags, then those of its base classes. */
	@Override
	public IEventDefinition[] findEventDefinitions(ICompilerProject project)
	{
		List<IEventDefinition> events = new ArrayList<IEventDefinition>();
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition type = this; type != null && seen.add(type.getQualifiedName()); type = type.resolveBaseClass(project))
		{
			if (!(type instanceof ClassDefinition))
				break;
			for (MetadataDefinition definition : ((ClassDefinition) type).fMetadataDefinitions)
			{
				if (definition instanceof IEventDefinition)
					events.add((IEventDefinition) definition);
			}
		}
		return events.toArray(new IEventDefinition[0]);
	}

	/** The class's own [Style] tags, then those of its base classes. */
	@Override
	public IStyleDefinition[] findStyleDefinitions(ICompilerProject project)
	{
		List<IStyleDefinition> styles = new ArrayList<IStyleDefinition>();
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition type = this; type != null && seen.add(type.getQualifiedName()); type = type.resolveBaseClass(project))
		{
			if (!(type instanceof ClassDefinition))
			{
				for (IStyleDefinition definition : type.findStyleDefinitions(project))
					styles.add(definition);
				break;
			}
			for (MetadataDefinition definition : ((ClassDefinition) type).fMetadataDefinitions)
			{
				if (definition instanceof IStyleDefinition)
					styles.add((IStyleDefinition) definition);
			}
		}
		return styles.toArray(new IStyleDefinition[0]);
	}

	/** The class's own [Effect] tags, then those of its base classes. */
	@Override
	public IEffectDefinition[] findEffectDefinitions(ICompilerProject project)
	{
		List<IEffectDefinition> effects = new ArrayList<IEffectDefinition>();
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition type = this; type != null && seen.add(type.getQualifiedName()); type = type.resolveBaseClass(project))
		{
			if (!(type instanceof ClassDefinition))
			{
				for (IEffectDefinition definition : type.findEffectDefinitions(project))
					effects.add(definition);
				break;
			}
			for (MetadataDefinition definition : ((ClassDefinition) type).fMetadataDefinitions)
			{
				if (definition instanceof IEffectDefinition)
					effects.add((IEffectDefinition) definition);
			}
		}
		return effects.toArray(new IEffectDefinition[0]);
	}

	/** Whether the class is marked [Bindable]. */
	boolean isBindable()
	{
		for (IMetaTag tag : fMetaTags)
		{
			if ("Bindable".equals(tag.getTagName())) //$NON-NLS-1$
				return true;
		}
		return false;
	}
}
