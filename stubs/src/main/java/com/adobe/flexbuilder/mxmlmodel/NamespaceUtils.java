package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the MXML model's namespace helpers: the usual prefixes of the framework namespaces and
 * which namespaces are MXML language namespaces.
 */
public class NamespaceUtils
{
	private NamespaceUtils()
	{
	}

	/** Whether the namespace is an MXML language namespace (MXML 2006 or 2009). */
	public static boolean isLanguageNamespace(String namespace)
	{
		return "http://ns.adobe.com/mxml/2009".equals(namespace) || "http://www.adobe.com/2006/mxml".equals(namespace); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The usual prefix of the namespace: fx for MXML 2009, mx for MXML 2006 and the MX components, s for
	 * the Spark components, the package's last part for "a.b.*", local for "*", else the last word of the
	 * namespace.
	 */
	public static String getSuggestedPrefixForNamespace(String namespace)
	{
		if (namespace == null)
			return null;
		switch (namespace)
		{
			case "http://ns.adobe.com/mxml/2009": //$NON-NLS-1$
				return "fx"; //$NON-NLS-1$
			case "http://www.adobe.com/2006/mxml": //$NON-NLS-1$
			case "library://ns.adobe.com/flex/mx": //$NON-NLS-1$
				return "mx"; //$NON-NLS-1$
			case "library://ns.adobe.com/flex/spark": //$NON-NLS-1$
				return "s"; //$NON-NLS-1$
			case "*": //$NON-NLS-1$
				return "local"; //$NON-NLS-1$
			default:
				break;
		}
		String name = namespace.endsWith(".*") ? namespace.substring(0, namespace.length() - 2) : namespace; //$NON-NLS-1$
		String[] words = name.split("[^A-Za-z0-9_]+"); //$NON-NLS-1$
		for (int i = words.length - 1; i >= 0; i--)
		{
			if (!words[i].isEmpty() && Character.isLetter(words[i].charAt(0)))
				return words[i];
		}
		return "ns"; //$NON-NLS-1$
	}

	/**
	 * The namespace helper of the project: it finds a class through the project's class index and its
	 * tags through the project's tag index, a framework namespace's before the package's.
	 */
	public static INamespaceHelper createHelper(final IProject project)
	{
		return qualifiedName -> {
			if (qualifiedName == null || qualifiedName.isEmpty())
				return null;
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = project == null ? null : CMFactory.getManager().getProjectFor(project);
			if (cmProject == null)
				return null;
			IClassNameIndex classIndex = (IClassNameIndex) cmProject.getIndex("className"); //$NON-NLS-1$
			IClassDefinition definition = classIndex == null ? null : classIndex.getByQualifiedName(qualifiedName);
			if (definition == null)
				return null;
			ITagInformationIndex tagIndex = (ITagInformationIndex) cmProject.getIndex("tagInfo"); //$NON-NLS-1$
			XMLName[] tags = tagIndex == null ? new XMLName[0] : tagIndex.getTagsForClass(definition);
			for (XMLName tag : tags)
			{
				if (!tag.getXMLNamespace().endsWith("*")) //$NON-NLS-1$
					return tag;
			}
			return tags.length > 0 ? tags[0] : null;
		};
	}
}
