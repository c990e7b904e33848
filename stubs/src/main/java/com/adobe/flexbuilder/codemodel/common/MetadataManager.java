package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the code model's manager of metadata tags (CMFactory.getMetadataManager()): every
 * project knows the metadata tags of the ActionScript language and the Flex framework, with their
 * attributes and where they can stand. The table below is the stand-in's description of them.
 */
public class MetadataManager
{
	private static final Set<ContextType> CLASS = EnumSet.of(ContextType.CLASS, ContextType.APPLICATION);
	private static final Set<ContextType> MEMBER = EnumSet.of(ContextType.GETTER, ContextType.SETTER, ContextType.VARIABLE);
	private static final Set<ContextType> CLASS_OR_MEMBER = EnumSet.of(ContextType.CLASS, ContextType.APPLICATION,
			ContextType.GETTER, ContextType.SETTER, ContextType.VARIABLE, ContextType.METHOD);

	private final Map<String, Item> fItems = new LinkedHashMap<String, Item>();

	MetadataManager()
	{
		add("ArrayElementType", "The type of an Array's elements.", MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute(null, true, null, null, "classes", null, "The element type.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Bindable", "Makes a property, or all public properties of a class, a source of data binding.", CLASS_OR_MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("event", false, "propertyChange", null, "events", null, "The event dispatched when the value changes.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		add("DefaultProperty", "The property MXML child tags of the class set.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute(null, true, null, null, "properties", null, "The property's name.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Deprecated", "Marks a class or member as deprecated.", CLASS_OR_MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("replacement", false, null, null, null, null, "What to use instead."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("since", false, null, null, null, null, "The version it was deprecated in."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("message", false, null, null, null, null, "The message shown.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Effect", "An effect of the class, set in MXML.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("name", true, null, null, null, null, "The effect's name."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("event", true, null, null, "events", null, "The event that triggers it.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		add("Embed", "Embeds an asset in the application.", MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("source", true, null, null, null, null, "The asset's file."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("mimeType", false, null, null, null, null, "The asset's MIME type.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Event", "An event the class dispatches.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("name", true, null, null, null, null, "The event's type."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("type", true, "flash.events.Event", null, "classes", "flash.events.Event", "The event's class.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		add("Exclude", "Hides a member of the class from code hints.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("name", true, null, null, null, null, "The member's name."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("kind", true, "property", new String[] { "property", "method", "event", "style", "effect" }, null, null, "The member's kind.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		add("ExcludeClass", "Hides the class from code hints.", CLASS); //$NON-NLS-1$ //$NON-NLS-2$
		add("HostComponent", "The component a skin is for.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute(null, true, null, null, "classes", null, "The component's class.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("IconFile", "The icon of the component.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute(null, true, null, null, null, null, "The icon's file.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Inspectable", "How a property is edited in design tools.", MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("category", false, null, null, null, null, "The property's category."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("defaultValue", false, null, null, null, null, "The property's default value."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("enumeration", false, null, null, null, null, "The values it can take, separated by commas.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("RemoteClass", "Maps the class to a remote class for serialization.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("alias", false, null, null, null, null, "The remote class's name.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("SkinPart", "A part of the component's skin.", MEMBER, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("required", false, "false", new String[] { "true", "false" }, "boolean", null, "Whether the skin must have it.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		add("SkinState", "A state of the component's skin.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute(null, true, null, null, null, null, "The state's name.")); //$NON-NLS-1$ //$NON-NLS-2$
		add("Style", "A style of the class, set in MXML or CSS.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("name", true, null, null, null, null, "The style's name."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("type", true, "String", null, "classes", null, "The style's type."), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				new Attribute("inherit", false, "no", new String[] { "yes", "no" }, null, null, "Whether children inherit it.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		add("SWF", "The settings of the application's SWF.", CLASS, //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("width", false, null, null, null, null, "The stage's width."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("height", false, null, null, null, null, "The stage's height."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("frameRate", false, null, null, null, null, "The frame rate."), //$NON-NLS-1$ //$NON-NLS-2$
				new Attribute("backgroundColor", false, null, null, null, null, "The background color.")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void add(String name, String help, Set<ContextType> contexts, Attribute... attributes)
	{
		fItems.put(name, new Item(name, help, contexts, attributes));
	}

	/** The metadata tags the project knows; null for no project. */
	public IProjectMetaTags getMetadataInfo(final IProject project)
	{
		if (project == null)
			return null;
		return new IProjectMetaTags()
		{
			@Override
			public IProject getProject()
			{
				return project;
			}

			@Override
			public IMetadataItem getTagInfoByName(String name)
			{
				return fItems.get(name);
			}

			@Override
			public IMetadataItem[] getTagInfoForContext(ContextType context, IDefinitionNode definitionNode)
			{
				List<IMetadataItem> result = new ArrayList<IMetadataItem>();
				for (Item item : fItems.values())
				{
					if (context == ContextType.UNKNOWN || item.fContexts.contains(context))
						result.add(item);
				}
				return result.toArray(new IMetadataItem[result.size()]);
			}
		};
	}

	/** A metadata tag of the table. */
	private static final class Item implements IMetadataItem
	{
		final String fName;
		final String fHelp;
		final Set<ContextType> fContexts;
		final Attribute[] fAttributes;

		Item(String name, String help, Set<ContextType> contexts, Attribute[] attributes)
		{
			fName = name;
			fHelp = help;
			fContexts = contexts;
			fAttributes = attributes;
		}

		@Override
		public String getName()
		{
			return fName;
		}

		@Override
		public String getHelp()
		{
			return fHelp;
		}

		@Override
		public IAttributeInfo[] getAttributes(ContextType context)
		{
			return fAttributes.clone();
		}

		@Override
		public IAttributeInfo getAttributeInfo(String name)
		{
			for (Attribute attribute : fAttributes)
			{
				if (name == null ? attribute.fName == null : name.equals(attribute.fName))
					return attribute;
			}
			return null;
		}
	}

	/** An attribute of a metadata tag of the table. */
	private static final class Attribute implements IAttributeInfo
	{
		final String fName;
		final boolean fMandatory;
		final String fDefaultValue;
		final String[] fValues;
		final String fHintKind;
		final String fHintValueType;
		final String fHelp;

		Attribute(String name, boolean mandatory, String defaultValue, String[] values, String hintKind, String hintValueType, String help)
		{
			fName = name;
			fMandatory = mandatory;
			fDefaultValue = defaultValue;
			fValues = values;
			fHintKind = hintKind;
			fHintValueType = hintValueType;
			fHelp = help;
		}

		@Override
		public String getName()
		{
			return fName;
		}

		@Override
		public boolean getMandatory()
		{
			return fMandatory;
		}

		@Override
		public String getDefaultValue()
		{
			return fDefaultValue;
		}

		@Override
		public String[] getValues()
		{
			return fValues;
		}

		@Override
		public String getHintKind()
		{
			return fHintKind;
		}

		@Override
		public String getHintValueType()
		{
			return fHintValueType;
		}

		@Override
		public String getHelp()
		{
			return fHelp;
		}
	}
}
