package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.common.ASModifier;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.ITypeDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.definitions.references.INamespaceReference;
import com.adobe.flash.compiler.scopes.IASScope;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in code model (see CMFactory): a class that no .as file defines, found by a
 * project's index (see CMProject): defined by an .mxml file or by a SWC. What it says of itself it reads from its source
 * file: the class it extends (an .as file's "extends", resolved through its imports or its package; an
 * .mxml file's root tag) and its metadata (the tags before an .as file's class declaration, or in an
 * .mxml file's Metadata block). Of a class from a SWC it knows only the name.
 */
final class ClassDefinition implements IClassDefinition
{
	private static final Pattern METADATA = Pattern.compile("\\[\\s*(\\w+)\\s*(?:\\((.*?)\\))?\\s*\\]", //$NON-NLS-1$
			Pattern.DOTALL);
	private static final Pattern METADATA_ATTRIBUTE = Pattern.compile(
			"(?:(\\w+)\\s*=\\s*)?(?:\"([^\"]*)\"|'([^']*)'|([^,\\s\"']+))"); //$NON-NLS-1$
	private static final Pattern MXML_METADATA = Pattern.compile("<(?:[\\w.-]+:)?Metadata\\s*>(.*?)</(?:[\\w.-]+:)?Metadata\\s*>", //$NON-NLS-1$
			Pattern.DOTALL);
	private static final Pattern PACKAGE_START = Pattern.compile("\\bpackage\\s*[\\w.$]*\\s*\\{"); //$NON-NLS-1$

	private final String fQualifiedName;
	private final String fPath;
	private final CMProject fProject;

	ClassDefinition(String qualifiedName, String path, CMProject project)
	{
		fQualifiedName = qualifiedName;
		fPath = path;
		fProject = project;
	}

	@Override
	public String getQualifiedName()
	{
		return fQualifiedName;
	}

	@Override
	public String getContainingFilePath()
	{
		return fPath;
	}

	/**
	 * Follows the chain of classes this class extends as far as the project's files tell it. The
	 * classes are looked up in the project of the compiler project handed in, or else in the project
	 * that found this class.
	 */
	@Override
	public boolean isInstanceOf(String baseClassName, ICompilerProject project)
	{
		CMProject where = CMFactory.getManager().projectFor(project);
		if (where == null)
			where = fProject;
		Set<String> seen = new HashSet<String>();
		IClassDefinition current = this;
		while (current != null && seen.add(current.getQualifiedName()))
		{
			if (current.getQualifiedName().equals(baseClassName))
				return true;
			if (!(current instanceof ClassDefinition))
				return current.isInstanceOf(baseClassName, project != null ? project : where.getCompilerProject());
			String superClass = ((ClassDefinition) current).superClassName(where);
			if (superClass == null)
				return false;
			if (superClass.equals(baseClassName))
				return true;
			current = where.findClass(superClass);
		}
		return false;
	}

	/** The qualified name of the class this one extends; null if the source does not say. */
	private String superClassName(CMProject project)
	{
		String text = SourceText.read(fPath);
		if (text == null)
			return null;
		if (fPath.endsWith(".mxml")) //$NON-NLS-1$
		{
			String masked = SourceText.maskComments(text, true);
			Matcher root = SourceText.findRootElement(masked);
			if (root == null)
				return null;
			String prefix = root.group(1);
			Matcher xmlns = Pattern.compile("\\sxmlns" + (prefix == null ? "" : ":" + Pattern.quote(prefix)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(masked.substring(root.start())); //$NON-NLS-1$
			if (!xmlns.find())
				return null;
			IClassDefinition superClass = project.findClassForTag(new XMLName(xmlns.group(1), root.group(2)));
			return superClass == null ? null : superClass.getQualifiedName();
		}
		if (!fPath.endsWith(".as")) //$NON-NLS-1$
			return null;
		String masked = SourceText.maskComments(text, false);
		Matcher declaration = SourceText.findClassDeclaration(masked, SourceText.simpleName(fQualifiedName));
		if (declaration == null || declaration.group(1) == null)
			return null;
		String superClass = declaration.group(1);
		if (superClass.indexOf('.') >= 0)
			return superClass;
		Matcher imported = Pattern.compile("\\bimport\\s+([\\w.$]*\\." + Pattern.quote(superClass) + ")\\s*;") //$NON-NLS-1$ //$NON-NLS-2$
				.matcher(masked);
		if (imported.find())
			return imported.group(1);
		String packageName = SourceText.packageName(fQualifiedName);
		if (!packageName.isEmpty() && project.findClass(packageName + "." + superClass) != null) //$NON-NLS-1$
			return packageName + "." + superClass; //$NON-NLS-1$
		return superClass;
	}

	@Override
	public IMetaTag getMetaTagByName(String name)
	{
		IMetaTag[] tags = getMetaTagsByName(name);
		return tags.length == 0 ? null : tags[0];
	}

	@Override
	public IMetaTag[] getMetaTagsByName(String name)
	{
		List<IMetaTag> result = new ArrayList<IMetaTag>();
		for (IMetaTag tag : getAllMetaTags())
		{
			if (tag.getTagName().equals(name))
				result.add(tag);
		}
		return result.toArray(new IMetaTag[result.size()]);
	}

	@Override
	public boolean hasMetaTagByName(String name)
	{
		return getMetaTagByName(name) != null;
	}

	/** The metadata tags before the class (see the class comment); their offsets are not known (-1). */
	@Override
	public IMetaTag[] getAllMetaTags()
	{
		List<IMetaTag> result = new ArrayList<IMetaTag>();
		String metadata = metadataText();
		if (metadata == null)
			return new IMetaTag[0];
		Matcher tag = METADATA.matcher(metadata);
		while (tag.find())
		{
			final String tagName = tag.group(1);
			final Map<String, String> attributes = new LinkedHashMap<String, String>();
			if (tag.group(2) != null)
			{
				Matcher attribute = METADATA_ATTRIBUTE.matcher(tag.group(2));
				while (attribute.find())
				{
					String key = attribute.group(1) == null ? "" : attribute.group(1); //$NON-NLS-1$
					String value = attribute.group(2) != null ? attribute.group(2)
							: attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
					attributes.putIfAbsent(key, value);
				}
			}
			result.add(new MetaTag(tagName, attributes));
		}
		return result.toArray(new IMetaTag[result.size()]);
	}

	/** A metadata tag read from the source. */
	private final class MetaTag implements IMetaTag
	{
		private final String fName;
		private final Map<String, String> fAttributes;

		MetaTag(String name, Map<String, String> attributes)
		{
			fName = name;
			fAttributes = attributes;
		}

		@Override
		public String getTagName()
		{
			return fName;
		}

		/** The attribute's value; "" for an attribute not given, the key "" for the unnamed value. */
		@Override
		public String getAttributeValue(String key)
		{
			return fAttributes.getOrDefault(key, ""); //$NON-NLS-1$
		}

		@Override
		public IMetaTagAttribute[] getAllAttributes()
		{
			List<IMetaTagAttribute> result = new ArrayList<IMetaTagAttribute>();
			for (final Map.Entry<String, String> entry : fAttributes.entrySet())
			{
				result.add(new IMetaTagAttribute()
				{
					@Override
					public String getKey()
					{
						return entry.getKey();
					}

					@Override
					public String getValue()
					{
						return entry.getValue();
					}
				});
			}
			return result.toArray(new IMetaTagAttribute[result.size()]);
		}

		/** The first value: the unnamed one, or else the first attribute's. */
		@Override
		public String getValue()
		{
			return fAttributes.isEmpty() ? "" : fAttributes.values().iterator().next(); //$NON-NLS-1$
		}

		@Override
		public IDefinition getDecoratedDefinition()
		{
			return ClassDefinition.this;
		}

		@Override
		public int getStart()
		{
			return -1;
		}

		@Override
		public int getEnd()
		{
			return -1;
		}
	}

	/** The source text that holds the class's metadata; null if there is none. */
	private String metadataText()
	{
		String text = SourceText.read(fPath);
		if (text == null)
			return null;
		if (fPath.endsWith(".mxml")) //$NON-NLS-1$
		{
			Matcher block = MXML_METADATA.matcher(SourceText.maskComments(text, true));
			StringBuilder metadata = new StringBuilder();
			while (block.find())
				metadata.append(SourceText.maskComments(block.group(1), false)).append('\n');
			return metadata.toString();
		}
		if (!fPath.endsWith(".as")) //$NON-NLS-1$
			return null;
		String masked = SourceText.maskComments(text, false);
		Matcher declaration = SourceText.findClassDeclaration(masked, SourceText.simpleName(fQualifiedName));
		if (declaration == null)
			return null;
		Matcher packageStart = PACKAGE_START.matcher(masked);
		int start = packageStart.find() && packageStart.end() <= declaration.start() ? packageStart.end() : 0;
		return masked.substring(start, declaration.start());
	}

	@Override
	public IClassDefinition resolveBaseClass(ICompilerProject project)
	{
		CMProject where = CMFactory.getManager().projectFor(project);
		if (where == null)
			where = fProject;
		String superClass = superClassName(where);
		return superClass == null ? null : where.findClass(superClass);
	}

	/** The stand-in reads no interfaces from MXML files and SWCs. */
	@Override
	public IInterfaceDefinition[] resolveImplementedInterfaces(ICompilerProject project)
	{
		return new IInterfaceDefinition[0];
	}

	/** The stand-in reads no events from MXML files and SWCs. */
	@Override
	public IEventDefinition[] findEventDefinitions(ICompilerProject project)
	{
		return new IEventDefinition[0];
	}

	/** The stand-in reads no [Style] tags from MXML files and SWCs: those of the base class. */
	@Override
	public IStyleDefinition[] findStyleDefinitions(ICompilerProject project)
	{
		IClassDefinition base = resolveBaseClass(project);
		return base == null || base == this ? new IStyleDefinition[0] : base.findStyleDefinitions(project);
	}

	/** Its base class's effects. */
	@Override
	public com.adobe.flash.compiler.definitions.IEffectDefinition[] findEffectDefinitions(ICompilerProject project)
	{
		IClassDefinition base = resolveBaseClass(project);
		return base == null || base == this ? new com.adobe.flash.compiler.definitions.IEffectDefinition[0] : base.findEffectDefinitions(project);
	}

	/** There is no syntax tree of an MXML file or a SWC. */
	@Override
	public IClassNode getNode()
	{
		return null;
	}

	@Override
	public IASScope getContainedScope()
	{
		return null;
	}

	@Override
	public boolean hasExplicitComment()
	{
		return ASDocUtils.getCommentForDefinition(null, this) != null;
	}

	@Override
	public String getBaseName()
	{
		return SourceText.simpleName(fQualifiedName);
	}

	@Override
	public String getPackageName()
	{
		return SourceText.packageName(fQualifiedName);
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

	/** The stand-in knows no offsets of an MXML or SWC class: -1. */
	@Override
	public int getStart()
	{
		return -1;
	}

	@Override
	public int getEnd()
	{
		return -1;
	}

	@Override
	public int getNameStart()
	{
		return -1;
	}

	@Override
	public int getNameEnd()
	{
		return -1;
	}

	@Override
	public IASScope getContainingScope()
	{
		return null;
	}

	@Override
	public IDefinition getParent()
	{
		return null;
	}

	@Override
	public <T extends IDefinition> T getAncestorOfType(Class<T> type)
	{
		return null;
	}

	@Override
	public INamespaceReference getNamespaceReference()
	{
		return null;
	}

	@Override
	public String getTypeAsDisplayString()
	{
		return getBaseName();
	}

	@Override
	public ITypeDefinition resolveType(ICompilerProject project)
	{
		return this;
	}

	@Override
	public boolean hasModifier(ASModifier modifier)
	{
		return false;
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

	/** MXML and SWC classes are public. */
	@Override
	public boolean isPublic()
	{
		return true;
	}

	@Override
	public boolean isPrivate()
	{
		return false;
	}

	@Override
	public boolean isProtected()
	{
		return false;
	}

	@Override
	public boolean isInternal()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return fQualifiedName + " (" + fPath + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
