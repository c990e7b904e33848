package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in code model: the two MXML languages (see MXMLVersion.getCoreLanguage), MXML 2006
 * (MXML_2006) and MXML 2009 (MXML_2009, an IMXML4Language), with their own tags and the resolver of
 * what a tag may hold, which asks the project's tag index for the classes of the tags.
 */
public class MXMLCoreLanguage implements IMXMLCoreLanguage
{
	/** The MXML 2006 language namespace. */
	public static final String MXML_2006_URI = "http://www.adobe.com/2006/mxml"; //$NON-NLS-1$

	/** The MXML 2009 language namespace. */
	public static final String MXML_2009_URI = "http://ns.adobe.com/mxml/2009"; //$NON-NLS-1$

	public static final IMXMLCoreLanguage MXML_2006 = new MXMLCoreLanguage(MXML_2006_URI);

	public static final IMXML4Language MXML_2009 = new MXML4Language();

	/** The language tags only the root tag may hold. */
	private static final List<String> ROOT_ONLY = Arrays.asList("Script", "Style", "Metadata", "Binding", "Declarations", "Library", "Private"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private static final String[] TAGS_2006 = { "Script", "Style", "Metadata", "Binding", "Component", "Model", "XML", "XMLList", "Array", "Object", "String", "Number", "Boolean", "int", "uint" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$

	private static final String[] TAGS_2009 = { "Script", "Style", "Metadata", "Binding", "Component", "Declarations", "Library", "Definition", "Private", "Model", "XML", "XMLList", "Array", "Vector", "Object", "String", "Number", "Boolean", "int", "uint", "Function", "Class", "Reparent" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$ //$NON-NLS-22$ //$NON-NLS-23$

	/** The classes whose tags hold visual children. */
	private static final String[] CONTAINERS = { "mx.core.IVisualElementContainer", "mx.core.Container", "spark.components.supportClasses.GroupBase", "spark.components.SkinnableContainer" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private static final String[] VISUALS = { "mx.core.IVisualElement", "mx.core.UIComponent", "flash.display.DisplayObject" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] APPLICATIONS = { "spark.components.Application", "mx.core.Application" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final String fURI;

	private MXMLCoreLanguage(String uri)
	{
		fURI = uri;
	}

	private boolean is2009()
	{
		return MXML_2009_URI.equals(fURI);
	}

	@Override
	public String getCoreLanguageURI()
	{
		return fURI;
	}

	@Override
	public boolean isCompatible(String namespace)
	{
		if (namespace == null)
			return false;
		if (namespace.equals("*") || namespace.endsWith(".*")) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		if (is2009())
			return namespace.startsWith("library://ns.adobe.com/flex/") || namespace.equals(MXML_2009_URI); //$NON-NLS-1$
		return namespace.equals(MXML_2006_URI);
	}

	/** The tag of that local name in the language namespace. */
	protected XMLName tag(String name)
	{
		return new XMLName(fURI, name);
	}

	@Override
	public XMLName[] getAllLanguageElements()
	{
		String[] names = is2009() ? TAGS_2009 : TAGS_2006;
		XMLName[] result = new XMLName[names.length];
		for (int i = 0; i < names.length; i++)
			result[i] = tag(names[i]);
		return result;
	}

	@Override
	public boolean isLanguageTag(XMLName tagName)
	{
		return tagName != null && fURI.equals(tagName.getXMLNamespace()) && Arrays.asList(is2009() ? TAGS_2009 : TAGS_2006).contains(tagName.getName());
	}

	@Override
	public XMLName resolveScript()
	{
		return tag("Script"); //$NON-NLS-1$
	}

	@Override
	public XMLName resolveStyle()
	{
		return tag("Style"); //$NON-NLS-1$
	}

	@Override
	public XMLName resolveMetadata()
	{
		return tag("Metadata"); //$NON-NLS-1$
	}

	@Override
	public XMLName resolveBinding()
	{
		return tag("Binding"); //$NON-NLS-1$
	}

	@Override
	public XMLName resolveComponent()
	{
		return tag("Component"); //$NON-NLS-1$
	}

	@Override
	public XMLName resolveArray()
	{
		return tag("Array"); //$NON-NLS-1$
	}

	@Override
	public IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName tagName, IProject project)
	{
		return new Resolver(provider, tagName, null, project);
	}

	@Override
	public IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName tagName, XMLName parentTagName, IProject project)
	{
		return new Resolver(provider, tagName, parentTagName, project);
	}

	@Override
	public String toString()
	{
		return fURI;
	}

	/** The MXML 2009 language. */
	private static final class MXML4Language extends MXMLCoreLanguage implements IMXML4Language
	{
		MXML4Language()
		{
			super(MXML_2009_URI);
		}

		@Override
		public XMLName resolveDeclarations()
		{
			return tag("Declarations"); //$NON-NLS-1$
		}

		@Override
		public XMLName resolveLibrary()
		{
			return tag("Library"); //$NON-NLS-1$
		}

		@Override
		public XMLName resolveDefinition()
		{
			return tag("Definition"); //$NON-NLS-1$
		}

		@Override
		public XMLName resolvePrivate()
		{
			return tag("Private"); //$NON-NLS-1$
		}

		@Override
		public XMLName resolveVector()
		{
			return tag("Vector"); //$NON-NLS-1$
		}
	}

	/** What a tag may hold, from its class (the tag index's) and the language's rules. */
	private final class Resolver implements IMXMLChildTagResolver
	{
		private final IMXMLDataProvider fProvider;
		private final XMLName fTag;
		private XMLName fParent;
		private final IProject fProject;

		Resolver(IMXMLDataProvider provider, XMLName tag, XMLName parent, IProject project)
		{
			fProvider = provider;
			fTag = tag;
			fParent = parent;
			fProject = project;
		}

		@Override
		public IMXMLDataProvider getIMXMLDataProvider()
		{
			return fProvider;
		}

		@Override
		public IProject getIProject()
		{
			return fProject;
		}

		@Override
		public void setParent(XMLName parentTagName)
		{
			fParent = parentTagName;
		}

		private ICompilerProject compilerProject()
		{
			return fProject == null ? null : fProject.getCompilerProject();
		}

		/** The class of a tag through the project's tag index; null if none. */
		private IClassDefinition classOf(XMLName name)
		{
			if (fProject == null || name == null)
				return null;
			ITagInformationIndex index = (ITagInformationIndex) fProject.getIndex("tagInfo"); //$NON-NLS-1$
			ITagInformation information = index == null ? null : index.getTagInformation(name, fProvider);
			return information == null ? null : information.getClassForTag();
		}

		private boolean isInstanceOf(IClassDefinition type, String[] names)
		{
			if (type == null || names == null)
				return false;
			for (String name : names)
			{
				if (name != null && type.isInstanceOf(name, compilerProject()))
					return true;
			}
			return false;
		}

		@Override
		public boolean isDerivedFrom(String[] qualifiedNames)
		{
			return isInstanceOf(classOf(fTag), qualifiedNames);
		}

		@Override
		public boolean isApplication()
		{
			return isInstanceOf(classOf(fTag), APPLICATIONS);
		}

		@Override
		public boolean isFlexContainer()
		{
			return isInstanceOf(classOf(fTag), CONTAINERS);
		}

		/**
		 * Root-only language tags (Script, Style, Declarations...) in the root tag; Definition in
		 * Library; any tag in Declarations, Private, Definition, Array and Vector; in MXML 2009 the root
		 * tag holds visual components only; a component's tag holds visual components if its class is a
		 * container; a tag of an unknown class holds anything.
		 */
		@Override
		public boolean isValidChildTag(XMLName childTagName, boolean isRoot)
		{
			if (childTagName == null)
				return false;
			if (isLanguageTag(childTagName))
			{
				String name = childTagName.getName();
				if (ROOT_ONLY.contains(name))
					return isRoot;
				if (name.equals("Definition")) //$NON-NLS-1$
					return fTag != null && isLanguageTag(fTag) && fTag.getName().equals("Library"); //$NON-NLS-1$
				return !(isRoot && is2009());
			}
			if (fTag != null && isLanguageTag(fTag))
				return !ROOT_ONLY.contains(fTag.getName()) || Arrays.asList("Declarations", "Private").contains(fTag.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			IClassDefinition parent = classOf(fTag);
			if (parent == null)
				return true;
			IClassDefinition child = classOf(childTagName);
			boolean visual = child == null || isInstanceOf(child, VISUALS);
			if (isRoot && is2009() && !visual)
				return false;
			return visual && (isRoot || isInstanceOf(parent, CONTAINERS));
		}

		@Override
		public boolean attributeIsIFactory(String propertyName)
		{
			if (fProject == null)
				return false;
			ITagInformationIndex index = (ITagInformationIndex) fProject.getIndex("tagInfo"); //$NON-NLS-1$
			ITagInformation information = index == null ? null : index.getTagInformation(fTag, fProvider);
			ITagAttribute attribute = information == null ? null : information.getTagAttribute(propertyName, false, false);
			if (!(attribute instanceof ITagInspectableAttribute))
				return false;
			IDefinition property = ((ITagInspectableAttribute) attribute).getInspectable();
			String type = property == null ? null : property.getTypeAsDisplayString();
			return "IFactory".equals(type) || "mx.core.IFactory".equals(type); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
