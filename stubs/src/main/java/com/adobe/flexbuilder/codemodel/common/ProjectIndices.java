package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.IEventDefinition;
import com.adobe.flash.compiler.definitions.IFunctionDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.definitions.IPackageDefinition;
import com.adobe.flash.compiler.definitions.IStyleDefinition;
import com.adobe.flash.compiler.definitions.IVariableDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IPackageNode;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in code model (see CMProject): a project's indices (IProject.getIndex). They answer
 * from the package-level definitions of the project's files and of the SDK's sources, the project's
 * first where both define a name, looked at anew on each question (a file's tree is parsed again only
 * when its text changed, see FileUnit).
 */
final class ProjectIndices
{
	private final CMProject fProject;
	private final SearchIndex fSearchIndex;

	ProjectIndices(CMProject project)
	{
		fProject = project;
		fSearchIndex = new SearchIndex(project);
	}

	private CMProject project()
	{
		return fProject;
	}

	/** The index of that name; null if there is none of that name. */
	Object get(String name)
	{
		switch (name)
		{
			case "className": //$NON-NLS-1$
				return fClassIndex;
			case "interface": //$NON-NLS-1$
				return fInterfaceIndex;
			case "packageName": //$NON-NLS-1$
				return fPackageIndex;
			case "functionName": //$NON-NLS-1$
				return fFunctionIndex;
			case "variableName": //$NON-NLS-1$
				return fVariableIndex;
			case "namespaceIndex": //$NON-NLS-1$
				return fNamespaceIndex;
			case "qualifiedNameIndex": //$NON-NLS-1$
				return fQualifiedNameIndex;
			case "visibleComponent": //$NON-NLS-1$
				return fVisibleComponentIndex;
			case "searchIndex": //$NON-NLS-1$
				return fSearchIndex;
			case "tagInfo": //$NON-NLS-1$
				return fTagIndex;
			case "styleProperties": //$NON-NLS-1$
				return fStyleIndex;
			default:
				return null;
		}
	}

	/**
	 * The package-level definitions of all the files, by qualified name and kind: the first file (the
	 * project's before the SDK's) that defines a name wins.
	 */
	List<IDefinition> all()
	{
		synchronized (CMFactory.getLockObject())
		{
			Map<String, IDefinition> byName = new LinkedHashMap<String, IDefinition>();
			for (String path : fProject.allFiles())
			{
				for (IDefinition definition : fProject.topLevelDefinitions(path))
					byName.putIfAbsent(definition.getClass().getName() + ':' + definition.getQualifiedName(), definition);
			}
			return new ArrayList<IDefinition>(byName.values());
		}
	}

	/** The definitions of that kind, and of that qualified or unqualified name where one is given. */
	private <T extends IDefinition> List<T> find(Class<T> kind, String qualifiedName, String shortName)
	{
		List<T> result = new ArrayList<T>();
		for (IDefinition definition : all())
		{
			if (!kind.isInstance(definition))
				continue;
			if (qualifiedName != null && !qualifiedName.equals(definition.getQualifiedName()))
				continue;
			if (shortName != null && !shortName.equals(definition.getBaseName()))
				continue;
			result.add(kind.cast(definition));
		}
		return result;
	}

	private <T extends IDefinition> T first(Class<T> kind, String qualifiedName)
	{
		if (qualifiedName == null)
			return null;
		List<T> found = find(kind, qualifiedName, null);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The class of that qualified name the files define; null if none. */
	IClassDefinition classByQualifiedName(String qualifiedName)
	{
		return first(IClassDefinition.class, qualifiedName);
	}

	private static boolean isExcluded(IDefinition definition)
	{
		return definition.getMetaTagByName("ExcludeClass") != null; //$NON-NLS-1$
	}

	private final IClassNameIndex fClassIndex = new IClassNameIndex()
	{
		@Override
		public IClassDefinition getByQualifiedName(String qualifiedName)
		{
			return fProject.findClass(qualifiedName);
		}

		@Override
		public IClassDefinition[] getByShortName(String shortName)
		{
			return find(IClassDefinition.class, null, shortName).toArray(new IClassDefinition[0]);
		}

		@Override
		public IClassDefinition[] getAllClasses()
		{
			return getAllClasses(true);
		}

		@Override
		public IClassDefinition[] getAllClasses(boolean includeExcluded)
		{
			List<IClassDefinition> result = new ArrayList<IClassDefinition>();
			for (IClassDefinition definition : find(IClassDefinition.class, null, null))
			{
				if (includeExcluded || !isExcluded(definition))
					result.add(definition);
			}
			return result.toArray(new IClassDefinition[result.size()]);
		}
	};

	private final IInterfaceNameIndex fInterfaceIndex = new IInterfaceNameIndex()
	{
		@Override
		public IInterfaceDefinition getByQualifiedName(String qualifiedName)
		{
			return first(IInterfaceDefinition.class, qualifiedName);
		}

		@Override
		public IInterfaceDefinition[] getByShortName(String shortName)
		{
			return find(IInterfaceDefinition.class, null, shortName).toArray(new IInterfaceDefinition[0]);
		}

		@Override
		public IInterfaceDefinition[] getAllInterfaces()
		{
			return getAllInterfaces(true);
		}

		@Override
		public IInterfaceDefinition[] getAllInterfaces(boolean includeExcluded)
		{
			List<IInterfaceDefinition> result = new ArrayList<IInterfaceDefinition>();
			for (IInterfaceDefinition definition : find(IInterfaceDefinition.class, null, null))
			{
				if (includeExcluded || !isExcluded(definition))
					result.add(definition);
			}
			return result.toArray(new IInterfaceDefinition[result.size()]);
		}
	};

	/** The packages the files declare: the definitions of their package nodes. */
	private final IPackageNameIndex fPackageIndex = new IPackageNameIndex()
	{
		@Override
		public IPackageDefinition getByQualifiedName(String qualifiedName)
		{
			if (qualifiedName == null)
				return null;
			for (IPackageDefinition definition : packages())
			{
				if (qualifiedName.equals(definition.getQualifiedName()))
					return definition;
			}
			return null;
		}

		@Override
		public String[] getAllFirstPrefixes()
		{
			Set<String> prefixes = new TreeSet<String>();
			for (IPackageDefinition definition : packages())
			{
				String name = definition.getQualifiedName();
				if (name != null && !name.isEmpty())
					prefixes.add(name.indexOf('.') == -1 ? name : name.substring(0, name.indexOf('.')));
			}
			return prefixes.toArray(new String[prefixes.size()]);
		}
	};

	/** The definitions of the package nodes of the files. */
	private List<IPackageDefinition> packages()
	{
		List<IPackageDefinition> result = new ArrayList<IPackageDefinition>();
		synchronized (CMFactory.getLockObject())
		{
			for (String path : project().allFiles())
			{
				IFileNode fileNode = project().fileNode(path);
				if (fileNode == null)
					continue;
				for (int i = 0; i < fileNode.getChildCount(); i++)
				{
					IASNode child = fileNode.getChild(i);
					if (child instanceof IPackageNode && ((IDefinitionNode) child).getDefinition() instanceof IPackageDefinition)
						result.add((IPackageDefinition) ((IDefinitionNode) child).getDefinition());
				}
			}
		}
		return result;
	}

	private final IFunctionNameIndex fFunctionIndex = new IFunctionNameIndex()
	{
		@Override
		public IFunctionDefinition getByQualifiedName(String qualifiedName)
		{
			return first(IFunctionDefinition.class, qualifiedName);
		}

		@Override
		public IFunctionDefinition[] getByShortName(String shortName)
		{
			return find(IFunctionDefinition.class, null, shortName).toArray(new IFunctionDefinition[0]);
		}
	};

	private final IVariableNameIndex fVariableIndex = new IVariableNameIndex()
	{
		@Override
		public IVariableDefinition getByQualifiedName(String qualifiedName)
		{
			return first(IVariableDefinition.class, qualifiedName);
		}

		@Override
		public IVariableDefinition[] getByShortName(String shortName)
		{
			return find(IVariableDefinition.class, null, shortName).toArray(new IVariableDefinition[0]);
		}
	};

	private final INamespaceNameIndex fNamespaceIndex = new INamespaceNameIndex()
	{
		@Override
		public INamespaceDefinition getByQualifiedName(String qualifiedName)
		{
			return first(INamespaceDefinition.class, qualifiedName);
		}

		@Override
		public INamespaceDefinition[] getByShortName(String shortName)
		{
			return find(INamespaceDefinition.class, null, shortName).toArray(new INamespaceDefinition[0]);
		}

		@Override
		public INamespaceDefinition[] getByURI(String uri)
		{
			List<INamespaceDefinition> result = new ArrayList<INamespaceDefinition>();
			for (INamespaceDefinition definition : find(INamespaceDefinition.class, null, null))
			{
				if (uri != null && uri.equals(definition.getURI()))
					result.add(definition);
			}
			return result.toArray(new INamespaceDefinition[result.size()]);
		}
	};

	private final IQualifiedNameIndex fQualifiedNameIndex = qualifiedName -> first(IDefinition.class, qualifiedName);

	private final IVisibleComponentIndex fVisibleComponentIndex = () -> {
		List<IClassDefinition> result = new ArrayList<IClassDefinition>();
		for (IClassDefinition definition : find(IClassDefinition.class, null, null))
		{
			if (definition.isInstanceOf("flash.display.DisplayObject", project().getCompilerProject())) //$NON-NLS-1$
				result.add(definition);
		}
		return result.toArray(new IClassDefinition[result.size()]);
	};

	/**
	 * The MXML tags: a tag in the namespace "a.b.*" (or "*") names the class a.b.Tag (or Tag); a tag in
	 * any other namespace names the component a SWC of the project lists for that namespace and name.
	 * A tag's attributes are its class's events and styles (its and its base classes' [Event] and [Style]
	 * tags).
	 */
	private final ITagInformationIndex fTagIndex = new ITagInformationIndex()
	{
		@Override
		public ITagInformation getTagInformation(XMLName tagName, DefaultMXMLProvider provider)
		{
			IClassDefinition classDefinition = fProject.findClassForTag(tagName);
			return classDefinition == null ? null : new TagInformation(classDefinition);
		}

		@Override
		public XMLName[] getTagsForClass(IClassDefinition classDefinition)
		{
			if (classDefinition == null)
				return new XMLName[0];
			String packageName = classDefinition.getPackageName();
			String namespace = packageName == null || packageName.isEmpty() ? "*" : packageName + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
			return new XMLName[] { new XMLName(namespace, classDefinition.getBaseName()) };
		}

		@Override
		public ITagInformation getTagInformationForClass(XMLName tagName, IClassDefinition classDefinition, DefaultMXMLProvider provider)
		{
			return classDefinition == null ? null : new TagInformation(classDefinition);
		}
	};

	/**
	 * The styles: the [Style] metadata of all the classes (with their base classes'), the first class's
	 * where several declare a name.
	 */
	private final IStyleAttributeIndex fStyleIndex = new IStyleAttributeIndex()
	{
		private Map<String, IStyleDefinition> styles()
		{
			Map<String, IStyleDefinition> byName = new TreeMap<String, IStyleDefinition>();
			for (IClassDefinition definition : find(IClassDefinition.class, null, null))
			{
				for (IStyleDefinition style : definition.findStyleDefinitions(fProject.getCompilerProject()))
				{
					if (style.getBaseName() != null)
						byName.putIfAbsent(style.getBaseName(), style);
				}
			}
			return byName;
		}

		@Override
		public IStyleDefinition[] getAllStyles()
		{
			return styles().values().toArray(new IStyleDefinition[0]);
		}

		@Override
		public IStyleDefinition getStyleMetaTag(String styleName)
		{
			if (styleName == null)
				return null;
			Map<String, IStyleDefinition> styles = styles();
			IStyleDefinition style = styles.get(styleName);
			return style != null ? style : styles.get(camelCase(styleName));
		}

		@Override
		public String[] getStyleValues(String styleName)
		{
			IStyleDefinition style = getStyleMetaTag(styleName);
			if (style == null)
				return new String[0];
			String enumeration = style.getValue("enumeration"); //$NON-NLS-1$
			if (enumeration != null && !enumeration.trim().isEmpty())
			{
				List<String> values = new ArrayList<String>();
				for (String value : enumeration.split(",")) //$NON-NLS-1$
				{
					if (!value.trim().isEmpty())
						values.add(value.trim());
				}
				return values.toArray(new String[values.size()]);
			}
			if ("Boolean".equals(style.getTypeAsDisplayString())) //$NON-NLS-1$
				return new String[] { "true", "false" }; //$NON-NLS-1$ //$NON-NLS-2$
			return new String[0];
		}
	};

	/** A CSS name ("font-size") as an ActionScript one ("fontSize"). */
	private static String camelCase(String name)
	{
		StringBuilder result = new StringBuilder();
		boolean upper = false;
		for (char c : name.toCharArray())
		{
			if (c == '-')
				upper = result.length() > 0;
			else
			{
				result.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return result.toString();
	}

	/** What a tag of a class knows: the class, and its events and styles as attributes. */
	private final class TagInformation implements ITagInformation
	{
		private final IClassDefinition fClass;

		TagInformation(IClassDefinition classDefinition)
		{
			fClass = classDefinition;
		}

		@Override
		public IClassDefinition getClassForTag()
		{
			return fClass;
		}

		@Override
		public ITagAttribute[] getTagAttributes()
		{
			List<ITagAttribute> result = new ArrayList<ITagAttribute>();
			IEventDefinition[] events = fClass.findEventDefinitions(fProject.getCompilerProject());
			if (events != null)
			{
				for (final IEventDefinition event : events)
				{
					result.add(new ITagEventAttribute()
					{
						@Override
						public String getName()
						{
							return event.getBaseName();
						}

						@Override
						public IEventDefinition getEventTag()
						{
							return event;
						}
					});
				}
			}
			for (final IStyleDefinition style : fClass.findStyleDefinitions(fProject.getCompilerProject()))
			{
				result.add(new ITagStyleAttribute()
				{
					@Override
					public String getName()
					{
						return style.getBaseName();
					}

					@Override
					public IStyleDefinition getStyleTag()
					{
						return style;
					}
				});
			}
			return result.toArray(new ITagAttribute[result.size()]);
		}
	}
}
