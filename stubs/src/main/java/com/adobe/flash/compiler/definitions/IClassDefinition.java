package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.projects.IFlexProject;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flash.utils.Version;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's class definition. It is also the older code model's IClass.
 */
public interface IClassDefinition extends ITypeDefinition, IClass
{
	/** Where the class is declared. */
	enum ClassClassification
	{
		/** In a package block, or the class of an MXML file: it owns its file. */
		PACKAGE_MEMBER,
		/** After the package block of a .as file: a helper class of that file, visible in it only. */
		FILE_MEMBER
	}

	/** Where the class is declared. Classes read from MXML files and SWC catalogs are package members. */
	default ClassClassification getClassClassification()
	{
		return ClassClassification.PACKAGE_MEMBER;
	}

	/** The class's fully qualified name, such as mx.controls.Button. */
	@Override
	String getQualifiedName();

	/** The path of the file that defines the class: its .as or .mxml source, or the .swc it comes from. */
	@Override
	String getContainingFilePath();

	/** Whether this class is the class of that qualified name, or extends it. */
	@Override
	boolean isInstanceOf(String baseClassName, ICompilerProject project);

	@Override
	IClassNode getNode();

	/** The class this one extends; null for Object or when it does not resolve. */
	IClassDefinition resolveBaseClass(ICompilerProject project);

	/** The interfaces the class declares it implements, those that resolve. */
	IInterfaceDefinition[] resolveImplementedInterfaces(ICompilerProject project);

	/** The [Event] metadata of the class and its base classes. */
	IEventDefinition[] findEventDefinitions(ICompilerProject project);

	/** The [Style] metadata of the class and its base classes. */
	IStyleDefinition[] findStyleDefinitions(ICompilerProject project);

	/** The [Effect] metadata of the class and its base classes. */
	IEffectDefinition[] findEffectDefinitions(ICompilerProject project);

	/**
	 * The metadata tags of that name on the class and its base classes, the class's own first; empty if
	 * none.
	 */
	default IMetaTag[] findMetaTagsByName(String name, IFlexProject project)
	{
		List<IMetaTag> tags = new ArrayList<IMetaTag>();
		Set<String> seen = new HashSet<String>();
		for (IClassDefinition type = this; type != null && seen.add(type.getQualifiedName()); type = type.resolveBaseClass(project))
			Collections.addAll(tags, type.getMetaTagsByName(name));
		return tags.toArray(new IMetaTag[tags.size()]);
	}

	/**
	 * The name of the default property: the value of the [DefaultProperty("name")] tag of the class, or of
	 * its nearest base class that has one; null if none has.
	 */
	default String getDefaultPropertyName(IFlexProject project)
	{
		for (IMetaTag tag : findMetaTagsByName("DefaultProperty", project)) //$NON-NLS-1$
		{
			String value = tag.getValue();
			if (value != null && !value.isEmpty())
				return value;
		}
		return null;
	}

	/**
	 * The classes the class's own [Alternative(replacement="a.B", since="4.0")] tags name, those the
	 * project knows, where the tag has no since or its since is not after the version.
	 */
	default IClassDefinition[] getAlternativeClasses(ICompilerProject project, Version version)
	{
		List<IClassDefinition> classes = new ArrayList<IClassDefinition>();
		IProject codeModelProject = project == null ? null : CMFactory.getManager().getProjectFor(project);
		IClassNameIndex index = codeModelProject == null ? null : (IClassNameIndex) codeModelProject.getIndex("className"); //$NON-NLS-1$
		if (index == null)
			return new IClassDefinition[0];
		for (IMetaTag tag : getMetaTagsByName("Alternative")) //$NON-NLS-1$
		{
			String since = tag.getAttributeValue("since"); //$NON-NLS-1$
			if (since != null && !since.isEmpty() && version != null && new Version(since).compareTo(version) > 0)
				continue;
			IClassDefinition replacement = index.getByQualifiedName(tag.getAttributeValue("replacement")); //$NON-NLS-1$
			if (replacement != null && !classes.contains(replacement))
				classes.add(replacement);
		}
		return classes.toArray(new IClassDefinition[classes.size()]);
	}
}
