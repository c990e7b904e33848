package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.common.PrefixMap;
import com.adobe.flash.compiler.definitions.IEffectDefinition;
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
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ILanguageAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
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
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLCoreLanguage;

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
 * first where both define a name, looked at anew when a file or a document changed (see
 * CMRegistrar.state; a file's tree is parsed again only when its text changed, see FileUnit).
 */
public final class ProjectIndices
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
			case "eventAttributes": //$NON-NLS-1$
				return fEventIndex;
			default:
				return null;
		}
	}

	/** What all() found, and the registrar's state it found it in. */
	private List<IDefinition> fAll;
	private List<Object> fAllState;

	/**
	 * The package-level definitions of all the files, by qualified name and kind: the first file (the
	 * project's before the SDK's) that defines a name wins.
	 */
	List<IDefinition> all()
	{
		synchronized (CMFactory.getLockObject())
		{
			List<Object> state = CMFactory.getRegistrar().state();
			if (state.equals(fAllState))
				return fAll;
			Map<String, IDefinition> byName = new LinkedHashMap<String, IDefinition>();
			for (String path : fProject.allFiles())
			{
				for (IDefinition definition : fProject.topLevelDefinitions(path))
					byName.putIfAbsent(definition.getClass().getName() + ':' + definition.getQualifiedName(), definition);
			}
			fAllState = state;
			return fAll = new ArrayList<IDefinition>(byName.values());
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
	 * a framework namespace names the component that namespace's manifest of the SDK lists (see
	 * manifest), or a SWC of the project lists. A tag written with a prefix is resolved through the
	 * provider's root tag prefixes. A tag's attributes are its class's public properties, events,
	 * styles and effects (with its base classes'), then the language attributes.
	 */
	private final ITagInformationIndex fTagIndex = new ITagInformationIndex()
	{
		private final List<ITagInformationIndexListener> fListeners = new ArrayList<ITagInformationIndexListener>();

		@Override
		public ITagInformation getTagInformation(XMLName tagName, IMXMLDataProvider provider)
		{
			if (tagName == null)
				return null;
			IClassDefinition classDefinition = classForTag(tagName);
			return classDefinition == null ? null : new TagInformation(tagName, classDefinition, builtin(tagName, provider));
		}

		@Override
		public ITagInformation getTagInformation(String tagName, IMXMLDataProvider provider)
		{
			return getTagInformation(resolve(tagName, provider), provider);
		}

		@Override
		public ITagInformation getTagInformation(String tagName, String parentTagName, IMXMLDataProvider provider)
		{
			ITagInformation information = getTagInformation(tagName, provider);
			if (information != null || parentTagName == null)
				return information;
			ITagInformation parent = getTagInformation(parentTagName, provider);
			XMLName name = resolve(tagName, provider);
			if (parent == null || name == null)
				return null;
			ITagAttribute attribute = parent.getTagAttribute(name.getName(), false, false);
			if (!(attribute instanceof ITagInspectableAttribute))
				return null;
			// A property tag: the information of the property's type.
			IDefinition property = ((ITagInspectableAttribute) attribute).getInspectable();
			String type = property == null ? null : property.getTypeAsDisplayString();
			com.adobe.flash.compiler.definitions.ITypeDefinition resolved = property == null ? null : property.resolveType(fProject.getCompilerProject());
			if (resolved instanceof IClassDefinition)
				return new TagInformation(name, (IClassDefinition) resolved, false);
			return type == null ? null : null;
		}

		@Override
		public XMLName[] getTagsForClass(IClassDefinition classDefinition)
		{
			if (classDefinition == null)
				return new XMLName[0];
			List<XMLName> result = new ArrayList<XMLName>();
			for (Map.Entry<String, Map<String, String>> manifest : manifests().entrySet())
			{
				for (Map.Entry<String, String> component : manifest.getValue().entrySet())
				{
					if (component.getValue().equals(classDefinition.getQualifiedName()))
						result.add(new XMLName(manifest.getKey(), component.getKey()));
				}
			}
			String packageName = classDefinition.getPackageName();
			String namespace = packageName == null || packageName.isEmpty() ? "*" : packageName + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
			result.add(new XMLName(namespace, classDefinition.getBaseName()));
			return result.toArray(new XMLName[result.size()]);
		}

		@Override
		public XMLName getTagForClass(IClassDefinition classDefinition, IMXMLDataProvider provider)
		{
			PrefixMap map = provider == null ? null : provider.getRootTagNamespaceMap();
			if (map == null)
				return null;
			for (XMLName tag : getTagsForClass(classDefinition))
			{
				if (map.getPrefixesForNamespace(tag.getXMLNamespace()).length > 0)
					return tag;
			}
			return null;
		}

		@Override
		public ITagInformation getTagInformationForClass(XMLName tagName, IClassDefinition classDefinition, IMXMLDataProvider provider)
		{
			return classDefinition == null ? null : new TagInformation(tagName, classDefinition, false);
		}

		@Override
		public String[] getTagNames(IMXMLDataProvider provider, boolean includeNonVisual)
		{
			Set<String> result = new TreeSet<String>();
			PrefixMap map = provider == null ? null : provider.getRootTagNamespaceMap();
			if (map == null)
				return new String[0];
			Map<String, Map<String, String>> manifests = manifests();
			for (String prefix : map.getAllPrefixes())
			{
				String namespace = map.getNamespaceForPrefix(prefix);
				String written = prefix.isEmpty() ? "" : prefix + ':'; //$NON-NLS-1$
				for (Map.Entry<String, IClassDefinition> tag : tagsOf(namespace, manifests).entrySet())
				{
					if (includeNonVisual || tag.getValue().isInstanceOf("flash.display.DisplayObject", fProject.getCompilerProject())) //$NON-NLS-1$
						result.add(written + tag.getKey());
				}
			}
			return result.toArray(new String[result.size()]);
		}

		@Override
		public XMLName[] getUnmappedTagNames(IMXMLDataProvider provider)
		{
			PrefixMap map = provider == null ? null : provider.getRootTagNamespaceMap();
			List<XMLName> result = new ArrayList<XMLName>();
			Map<String, Map<String, String>> manifests = manifests();
			Set<String> namespaces = new TreeSet<String>(manifests.keySet());
			for (IClassDefinition definition : find(IClassDefinition.class, null, null))
			{
				if (!CMProject.isSDKFile(definition.getContainingFilePath() == null ? "" : definition.getContainingFilePath())) //$NON-NLS-1$
				{
					String packageName = definition.getPackageName();
					namespaces.add(packageName == null || packageName.isEmpty() ? "*" : packageName + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			for (String namespace : namespaces)
			{
				if (map != null && map.getPrefixesForNamespace(namespace).length > 0)
					continue;
				for (String name : tagsOf(namespace, manifests).keySet())
					result.add(new XMLName(namespace, name));
			}
			return result.toArray(new XMLName[result.size()]);
		}

		@Override
		public void addListener(ITagInformationIndexListener listener)
		{
			if (listener != null && !fListeners.contains(listener))
				fListeners.add(listener);
		}

		@Override
		public void removeListener(ITagInformationIndexListener listener)
		{
			fListeners.remove(listener);
		}
	};

	/** The tag name written so ("s:Button") through the provider's root tag prefixes; null if unknown. */
	private static XMLName resolve(String tagName, IMXMLDataProvider provider)
	{
		if (tagName == null)
			return null;
		int colon = tagName.indexOf(':');
		String prefix = colon == -1 ? "" : tagName.substring(0, colon); //$NON-NLS-1$
		PrefixMap map = provider == null ? null : provider.getRootTagNamespaceMap();
		String namespace = map == null ? null : map.getNamespaceForPrefix(prefix);
		return namespace == null ? null : new XMLName(namespace, tagName.substring(colon + 1));
	}

	/** Whether the tag is one of the language's own tags (in the provider's language namespace). */
	private static boolean builtin(XMLName tagName, IMXMLDataProvider provider)
	{
		IMXMLCoreLanguage language = provider == null ? null : provider.getCoreMXMLLanguage();
		return language != null && language.isLanguageTag(tagName);
	}

	/** The class the tag names: a language tag's ActionScript type, a manifest's, or the code model's. */
	private IClassDefinition classForTag(XMLName tagName)
	{
		String namespace = tagName.getXMLNamespace();
		if (MXMLCoreLanguage.MXML_2009_URI.equals(namespace) || MXMLCoreLanguage.MXML_2006_URI.equals(namespace))
			return fProject.findClass(tagName.getName());
		Map<String, String> manifest = manifests().get(namespace);
		if (manifest != null)
			return fProject.findClass(manifest.get(tagName.getName()));
		return fProject.findClassForTag(tagName);
	}

	/** The tags of a namespace, by name: a manifest's components, or a package's classes. */
	private Map<String, IClassDefinition> tagsOf(String namespace, Map<String, Map<String, String>> manifests)
	{
		Map<String, IClassDefinition> result = new TreeMap<String, IClassDefinition>();
		if (namespace == null)
			return result;
		Map<String, String> manifest = manifests.get(namespace);
		if (manifest != null)
		{
			for (Map.Entry<String, String> component : manifest.entrySet())
			{
				IClassDefinition definition = fProject.findClass(component.getValue());
				if (definition != null)
					result.put(component.getKey(), definition);
			}
		}
		else if (namespace.equals("*") || namespace.endsWith(".*")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String packageName = namespace.equals("*") ? "" : namespace.substring(0, namespace.length() - 2); //$NON-NLS-1$ //$NON-NLS-2$
			for (IClassDefinition definition : find(IClassDefinition.class, null, null))
			{
				if (packageName.equals(definition.getPackageName() == null ? "" : definition.getPackageName()) && !isExcluded(definition)) //$NON-NLS-1$
					result.put(definition.getBaseName(), definition);
			}
		}
		return result;
	}

	/**
	 * The SDK's component manifests, by namespace: frameworks/NAME-manifest.xml lists the components
	 * (&lt;component id="Button" class="spark.components.Button"/&gt;) of the namespace
	 * library://ns.adobe.com/flex/NAME.
	 */
	public static Map<String, Map<String, String>> manifests()
	{
		Map<String, Map<String, String>> result = new TreeMap<String, Map<String, String>>();
		java.io.File sources = CMProject.sdkSources();
		java.io.File[] files = sources == null ? null : sources.listFiles((folder, name) -> name.endsWith("-manifest.xml")); //$NON-NLS-1$
		if (files == null)
			return result;
		for (java.io.File file : files)
		{
			String text = com.adobe.flexbuilder.codemodel.internal.common.SourceText.read(file.getPath());
			if (text == null)
				continue;
			Map<String, String> components = new TreeMap<String, String>();
			java.util.regex.Matcher m = MANIFEST_COMPONENT.matcher(text);
			while (m.find())
				components.put(m.group(1), m.group(2));
			String name = file.getName().substring(0, file.getName().length() - "-manifest.xml".length()); //$NON-NLS-1$
			result.put("library://ns.adobe.com/flex/" + name, components); //$NON-NLS-1$
		}
		return result;
	}

	private static final java.util.regex.Pattern MANIFEST_COMPONENT = java.util.regex.Pattern.compile("<component\\s+id\\s*=\\s*\"([^\"]+)\"\\s+class\\s*=\\s*\"([^\"]+)\""); //$NON-NLS-1$

	/** The events of all the classes, for the event index. */
	private final IEventAttributeIndex fEventIndex = eventName -> {
		if (eventName == null)
			return false;
		for (IClassDefinition definition : find(IClassDefinition.class, null, null))
		{
			IEventDefinition[] events = definition.findEventDefinitions(project().getCompilerProject());
			for (IEventDefinition event : events == null ? new IEventDefinition[0] : events)
			{
				if (eventName.equals(event.getBaseName()))
					return true;
			}
		}
		return false;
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

	/** The attributes every tag has (language attributes), and those only the root tag has. */
	private static final String[] LANGUAGE_ATTRIBUTES = { "id", "includeIn", "excludeFrom", "itemCreationPolicy", "itemDestructionPolicy" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final String[] ROOT_LANGUAGE_ATTRIBUTES = { "implements", "frameRate", "pageTitle", "preloader", "scriptRecursionLimit", "scriptTimeLimit", "usePreloader" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/** An attribute of a tag. */
	private abstract static class Attribute implements ITagAttribute
	{
		private final String fName;

		Attribute(String name)
		{
			fName = name;
		}

		@Override
		public String getName()
		{
			return fName;
		}

		@Override
		public String getTagName(String prefix)
		{
			return (prefix == null ? "" : prefix) + fName; //$NON-NLS-1$
		}

		@Override
		public String[] getDefaultValues()
		{
			return new String[0];
		}

		/** The values of an enumeration ("a,b") or of a type: true and false for a Boolean. */
		static String[] values(String enumeration, String type)
		{
			List<String> values = new ArrayList<String>();
			if (enumeration != null)
			{
				for (String value : enumeration.split(",")) //$NON-NLS-1$
				{
					if (!value.trim().isEmpty())
						values.add(value.trim());
				}
			}
			else if ("Boolean".equals(type)) //$NON-NLS-1$
			{
				values.add("true"); //$NON-NLS-1$
				values.add("false"); //$NON-NLS-1$
			}
			return values.toArray(new String[values.size()]);
		}
	}

	private static final class LanguageAttribute extends Attribute implements ILanguageAttribute
	{
		LanguageAttribute(String name)
		{
			super(name);
		}
	}

	/**
	 * What a tag of a class knows: the class; its public variables and setters (ITagInspectableAttribute,
	 * values from their [Inspectable(enumeration="...")]), events, styles and effects as attributes,
	 * the class's own before its base classes'; the language attributes. The class's attributes are
	 * kept with the registrar's state they were found in.
	 */
	private final class TagInformation implements ITagInformation
	{
		private final XMLName fName;
		private final IClassDefinition fClass;
		private final boolean fBuiltin;
		private volatile Map.Entry<List<Object>, Map<String, ITagAttribute>> fAttributes;

		TagInformation(XMLName name, IClassDefinition classDefinition, boolean builtin)
		{
			fName = name;
			fClass = classDefinition;
			fBuiltin = builtin;
		}

		@Override
		public XMLName getName()
		{
			return fName;
		}

		@Override
		public String getTagName(String prefix)
		{
			return (prefix == null ? "" : prefix) + (fName == null ? fClass.getBaseName() : fName.getName()); //$NON-NLS-1$
		}

		@Override
		public IClassDefinition getClassForTag()
		{
			return fClass;
		}

		@Override
		public boolean isActionScriptBuiltin()
		{
			return fBuiltin && (fClass.getPackageName() == null || fClass.getPackageName().isEmpty());
		}

		@Override
		public boolean isFlexBuiltin()
		{
			return fBuiltin && !isActionScriptBuiltin();
		}

		/** The class's own attributes (not the language's), by name, first declared first. */
		private Map<String, ITagAttribute> classAttributes()
		{
			List<Object> state = CMFactory.getRegistrar().state();
			Map.Entry<List<Object>, Map<String, ITagAttribute>> kept = fAttributes;
			if (kept != null && kept.getKey().equals(state))
				return kept.getValue();
			Map<String, ITagAttribute> result = new LinkedHashMap<String, ITagAttribute>();
			Set<String> seen = new java.util.HashSet<String>();
			for (IClassDefinition type = fClass; type != null && seen.add(type.getQualifiedName()); type = type.resolveBaseClass(fProject.getCompilerProject()))
			{
				if (!(type instanceof com.adobe.flash.compiler.definitions.IScopedDefinition))
					continue;
				com.adobe.flash.compiler.scopes.IASScope scope = ((com.adobe.flash.compiler.definitions.IScopedDefinition) type).getContainedScope();
				if (scope == null)
					continue;
				for (final IDefinition member : scope.getAllLocalDefinitions())
				{
					boolean property = member instanceof IVariableDefinition || member instanceof com.adobe.flash.compiler.definitions.ISetterDefinition;
					if (!property || !member.isPublic() || member.hasModifier(com.adobe.flash.compiler.common.ASModifier.STATIC) || result.containsKey(member.getBaseName()))
						continue;
					final com.adobe.flash.compiler.definitions.metadata.IMetaTag inspectable = member.getMetaTagByName("Inspectable"); //$NON-NLS-1$
					result.put(member.getBaseName(), new InspectableAttribute(member, inspectable));
				}
			}
			IEventDefinition[] events = fClass.findEventDefinitions(fProject.getCompilerProject());
			for (final IEventDefinition event : events == null ? new IEventDefinition[0] : events)
			{
				result.putIfAbsent(event.getBaseName(), new EventAttribute(event));
			}
			for (final IStyleDefinition style : fClass.findStyleDefinitions(fProject.getCompilerProject()))
			{
				result.putIfAbsent(style.getBaseName(), new StyleAttribute(style));
			}
			for (final IEffectDefinition effect : fClass.findEffectDefinitions(fProject.getCompilerProject()))
			{
				result.putIfAbsent(effect.getBaseName(), new EffectAttribute(effect));
			}
			fAttributes = Map.entry(state, result);
			return result;
		}

		@Override
		public ITagAttribute[] getTagAttributes()
		{
			return getTagAttributes(false);
		}

		@Override
		public ITagAttribute[] getTagAttributes(boolean isRootTag)
		{
			List<ITagAttribute> result = new ArrayList<ITagAttribute>(classAttributes().values());
			for (String name : isRootTag ? ROOT_LANGUAGE_ATTRIBUTES : LANGUAGE_ATTRIBUTES)
				result.add(new LanguageAttribute(name));
			return result.toArray(new ITagAttribute[result.size()]);
		}

		@Override
		public ITagAttribute getTagAttribute(String name)
		{
			ITagAttribute attribute = getTagAttribute(name, false, true);
			return attribute != null ? attribute : getTagAttribute(name, true, true);
		}

		@Override
		public ITagAttribute getTagAttribute(String name, boolean isRootTag, boolean includeLanguageAttrs)
		{
			if (name == null)
				return null;
			ITagAttribute attribute = classAttributes().get(name);
			if (attribute != null || !includeLanguageAttrs)
				return attribute;
			for (String language : isRootTag ? ROOT_LANGUAGE_ATTRIBUTES : LANGUAGE_ATTRIBUTES)
			{
				if (language.equals(name))
					return new LanguageAttribute(name);
			}
			return null;
		}

		@Override
		public ITagAdapter[] getChildTags()
		{
			return classAttributes().values().toArray(new ITagAdapter[0]);
		}
	}

	private static final class InspectableAttribute extends Attribute implements ITagInspectableAttribute
	{
		private final IDefinition fMember;
		private final com.adobe.flash.compiler.definitions.metadata.IMetaTag fInspectable;

		InspectableAttribute(IDefinition member, com.adobe.flash.compiler.definitions.metadata.IMetaTag inspectable)
		{
			super(member.getBaseName());
			fMember = member;
			fInspectable = inspectable;
		}

		@Override
		public IDefinition getInspectable()
		{
			return fMember;
		}

		@Override
		public String[] getDefaultValues()
		{
			String enumeration = fInspectable == null ? null : fInspectable.getAttributeValue("enumeration"); //$NON-NLS-1$
			String type = fMember.getTypeAsDisplayString();
			if (fMember instanceof com.adobe.flash.compiler.definitions.ISetterDefinition)
			{
				com.adobe.flash.compiler.definitions.IParameterDefinition[] parameters = ((com.adobe.flash.compiler.definitions.ISetterDefinition) fMember).getParameters();
				type = parameters.length > 0 ? parameters[0].getTypeAsDisplayString() : type;
			}
			return values(enumeration, type);
		}
	}

	private static final class EventAttribute extends Attribute implements ITagEventAttribute
	{
		private final IEventDefinition fEvent;

		EventAttribute(IEventDefinition event)
		{
			super(event.getBaseName());
			fEvent = event;
		}

		@Override
		public IEventDefinition getEventTag()
		{
			return fEvent;
		}
	}

	private static final class StyleAttribute extends Attribute implements ITagStyleAttribute
	{
		private final IStyleDefinition fStyle;

		StyleAttribute(IStyleDefinition style)
		{
			super(style.getBaseName());
			fStyle = style;
		}

		@Override
		public IStyleDefinition getStyleTag()
		{
			return fStyle;
		}

		@Override
		public String[] getDefaultValues()
		{
			return values(fStyle.getValue("enumeration"), fStyle.getTypeAsDisplayString()); //$NON-NLS-1$
		}
	}

	private static final class EffectAttribute extends Attribute implements ITagEffectAttribute
	{
		private final IEffectDefinition fEffect;

		EffectAttribute(IEffectDefinition effect)
		{
			super(effect.getBaseName());
			fEffect = effect;
		}

		@Override
		public IEffectDefinition getEffectTag()
		{
			return fEffect;
		}
	}
}
