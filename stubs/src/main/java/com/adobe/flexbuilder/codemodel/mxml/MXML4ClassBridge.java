package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.mxml.IStateDefinition;
import com.adobe.flash.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the code model's bridge of an MXML 2009 document: besides MXMLClassBridge's, the
 * states the document declares (its State tags: &lt;s:State name="..." stateGroups="..."/&gt;) and the
 * definitions of its Library tag (&lt;fx:Definition name="..."&gt; with one component tag inside), read
 * from the document's current text on each question.
 */
public class MXML4ClassBridge extends MXMLClassBridge
{
	private static final Pattern XMLNS = Pattern.compile("xmlns(?::([\\w.-]+))?\\s*=\\s*[\"']([^\"']*)[\"']"); //$NON-NLS-1$
	private static final Pattern STATE = Pattern.compile("<(?:[\\w.-]+:)?State\\b([^>]*)>"); //$NON-NLS-1$
	private static final Pattern DEFINITION = Pattern.compile("<(?:[\\w.-]+:)?Definition\\b([^>]*?)/?>\\s*(?:<([\\w.:-]+))?"); //$NON-NLS-1$

	public MXML4ClassBridge(IPath path, IProject project)
	{
		super(path, project);
	}

	/** The bridge of the document at that location, in the code model project of its file. */
	public MXML4ClassBridge(IPath path)
	{
		this(path, path == null ? null : CMFactory.getManager().getProjectForFile(path));
	}

	/** The document's text with its comments masked; null if none. */
	private String text()
	{
		String text = getPath() == null ? null : SourceText.current(getPath().toOSString());
		return text == null ? null : SourceText.maskComments(text, true);
	}

	private static String attribute(String attributes, String name)
	{
		Matcher matcher = Pattern.compile("(?:^|\\s)" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(attributes); //$NON-NLS-1$ //$NON-NLS-2$
		if (!matcher.find())
			return null;
		return matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
	}

	/** The states the document declares, in order; empty if none. */
	public IStateDefinitionBase[] getStates()
	{
		String text = text();
		List<IStateDefinitionBase> states = new ArrayList<IStateDefinitionBase>();
		if (text == null)
			return new IStateDefinitionBase[0];
		Matcher matcher = STATE.matcher(text);
		while (matcher.find())
		{
			String name = attribute(matcher.group(1), "name"); //$NON-NLS-1$
			if (name == null || name.isEmpty())
				continue;
			String groups = attribute(matcher.group(1), "stateGroups"); //$NON-NLS-1$
			List<String> groupList = new ArrayList<String>();
			if (groups != null)
			{
				for (String group : groups.split("[,\\s]+")) //$NON-NLS-1$
				{
					if (!group.isEmpty())
						groupList.add(group);
				}
			}
			Matcher nameValue = Pattern.compile("(?:^|\\s)name\\s*=\\s*[\"'](" + Pattern.quote(name) + ")[\"']").matcher(matcher.group(1)); //$NON-NLS-1$ //$NON-NLS-2$
			int nameStart = nameValue.find() ? matcher.start(1) + nameValue.start(1) : matcher.start();
			int nameEnd = nameStart == matcher.start() ? matcher.end() : nameStart + name.length();
			states.add(state(name, groupList.toArray(new String[0]), matcher.start(), matcher.end(), nameStart, nameEnd,
					getPath() == null ? null : getPath().toOSString()));
		}
		return states.toArray(new IStateDefinitionBase[0]);
	}

	/** The state of that name; null if the document declares none. */
	public IStateDefinitionBase getStateByName(String name)
	{
		for (IStateDefinitionBase state : getStates())
		{
			if (state.getBaseName().equals(name))
				return state;
		}
		return null;
	}

	/** The tag information of the Library's definitions: a tag named as the definition, of its tag's class. */
	public ITagInformation[] getLibraryDefinitionsTagInformation()
	{
		List<ITagInformation> result = new ArrayList<ITagInformation>();
		String text = text();
		if (text == null)
			return new ITagInformation[0];
		Map<String, String> prefixes = new HashMap<String, String>();
		Matcher xmlns = XMLNS.matcher(text);
		while (xmlns.find())
			prefixes.putIfAbsent(xmlns.group(1) == null ? "" : xmlns.group(1), xmlns.group(2)); //$NON-NLS-1$
		IProject project = getIProject();
		ITagInformationIndex index = project == null ? null : (ITagInformationIndex) project.getIndex("tagInfo"); //$NON-NLS-1$
		Matcher matcher = DEFINITION.matcher(text);
		while (matcher.find())
		{
			String name = attribute(matcher.group(1), "name"); //$NON-NLS-1$
			if (name == null || name.isEmpty())
				continue;
			IClassDefinition classDefinition = null;
			String child = matcher.group(2);
			if (child != null && index != null && !matcher.group(0).contains("/>")) //$NON-NLS-1$
			{
				int colon = child.indexOf(':');
				String namespace = prefixes.get(colon == -1 ? "" : child.substring(0, colon)); //$NON-NLS-1$
				ITagInformation information = namespace == null ? null : index.getTagInformation(new XMLName(namespace, child.substring(colon + 1)), new DefaultMXMLProvider((IProject) null));
				classDefinition = information == null ? null : information.getClassForTag();
			}
			result.add(new DefinitionTag(new XMLName(MXMLCoreLanguage.MXML_2009_URI, name), classDefinition));
		}
		return result.toArray(new ITagInformation[0]);
	}

	/** The Library definition of that tag name (in the language namespace); null if none. */
	public ITagInformation getDefinitionTagInformation(XMLName tagName)
	{
		return getDefinitionTagInformation(tagName, false);
	}

	/**
	 * The Library definition of that tag name (in the language namespace); null if none.
	 *
	 * @param requireClass whether only a definition whose class is known is given
	 */
	public ITagInformation getDefinitionTagInformation(XMLName tagName, boolean requireClass)
	{
		if (tagName == null || !MXMLCoreLanguage.MXML_2009_URI.equals(tagName.getXMLNamespace()))
			return null;
		for (ITagInformation information : getLibraryDefinitionsTagInformation())
		{
			if (information.getName().equals(tagName) && (!requireClass || information.getClassForTag() != null))
				return information;
		}
		return null;
	}

	/** A state of the document, as a definition whose base name is the state's name. */
	private static IStateDefinition state(String name, String[] groups, int start, int end, int nameStart, int nameEnd, String path)
	{
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("getBaseName", name); //$NON-NLS-1$
		values.put("getQualifiedName", name); //$NON-NLS-1$
		values.put("getStateGroups", groups); //$NON-NLS-1$
		values.put("getStart", start); //$NON-NLS-1$
		values.put("getEnd", end); //$NON-NLS-1$
		values.put("getNameStart", nameStart); //$NON-NLS-1$
		values.put("getNameEnd", nameEnd); //$NON-NLS-1$
		values.put("getContainingFilePath", path); //$NON-NLS-1$
		values.put("getSourcePath", path); //$NON-NLS-1$
		values.put("getPackageName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		values.put("getTypeAsDisplayString", ""); //$NON-NLS-1$ //$NON-NLS-2$
		values.put("toString", name); //$NON-NLS-1$
		return (IStateDefinition) Proxy.newProxyInstance(MXML4ClassBridge.class.getClassLoader(), new Class<?>[] { IStateDefinition.class }, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "equals": //$NON-NLS-1$
					return proxy == args[0];
				case "hashCode": //$NON-NLS-1$
					return System.identityHashCode(proxy);
				default:
					break;
			}
			if (values.containsKey(method.getName()))
				return values.get(method.getName());
			if (method.getReturnType() == boolean.class)
				return Boolean.valueOf("isPublic".equals(method.getName())); //$NON-NLS-1$
			if (method.getReturnType() == int.class)
				return Integer.valueOf(-1);
			if (method.getReturnType().isArray())
				return java.lang.reflect.Array.newInstance(method.getReturnType().getComponentType(), 0);
			return null;
		});
	}

	/** A Library definition as a tag: its name, and its tag's class. */
	private static final class DefinitionTag implements ITagInformation
	{
		private final XMLName fName;
		private final IClassDefinition fClass;

		DefinitionTag(XMLName name, IClassDefinition classDefinition)
		{
			fName = name;
			fClass = classDefinition;
		}

		@Override
		public String getTagName(String prefix)
		{
			return prefix + fName.getName();
		}

		@Override
		public XMLName getName()
		{
			return fName;
		}

		@Override
		public IClassDefinition getClassForTag()
		{
			return fClass;
		}

		@Override
		public ITagAttribute[] getTagAttributes()
		{
			return new ITagAttribute[0];
		}

		@Override
		public ITagAttribute[] getTagAttributes(boolean isRootTag)
		{
			return new ITagAttribute[0];
		}

		@Override
		public ITagAttribute getTagAttribute(String name)
		{
			return null;
		}

		@Override
		public ITagAttribute getTagAttribute(String name, boolean isRootTag, boolean includeLanguageAttrs)
		{
			return null;
		}

		@Override
		public ITagAdapter[] getChildTags()
		{
			return new ITagAdapter[0];
		}

		@Override
		public boolean isActionScriptBuiltin()
		{
			return false;
		}

		@Override
		public boolean isFlexBuiltin()
		{
			return false;
		}
	}
}
