package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.projects.ICompilerProject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): an [Event], [Style] or [Effect]
 * tag on a class, which is both a definition and the tag. Its base name is the tag's name attribute, its
 * type the type attribute, its offsets those of the tag; it is not in any scope.
 */
abstract class MetadataDefinition extends Definition implements IMetadataDefinition, IMetaTag
{
	final IMetaTag fTag;

	MetadataDefinition(IMetaTag tag, ClassDefinition owner)
	{
		super(null, attribute(tag, "name"), owner.fPackageName, owner.fPath); //$NON-NLS-1$
		fTag = tag;
		fParent = owner;
		fContainingScope = owner.fScope;
	}

	/** The attribute's value; null when the tag does not have it or it is empty. */
	static String attribute(IMetaTag tag, String key)
	{
		String value = tag.getAttributeValue(key);
		return value == null || value.isEmpty() ? null : value;
	}

	@Override
	public String getTagName()
	{
		return fTag.getTagName();
	}

	@Override
	public String getAttributeValue(String key)
	{
		return fTag.getAttributeValue(key);
	}

	@Override
	public IMetaTagAttribute[] getAllAttributes()
	{
		return fTag.getAllAttributes();
	}

	@Override
	public String getValue()
	{
		return fTag.getValue();
	}

	/** The class the tag is on. */
	@Override
	public IDefinition getDecoratedDefinition()
	{
		return fParent;
	}

	@Override
	public String getDeprecatedSince()
	{
		return attribute(fTag, "deprecatedSince"); //$NON-NLS-1$
	}

	@Override
	public String getDeprecatedReplacement()
	{
		return attribute(fTag, "deprecatedReplacement"); //$NON-NLS-1$
	}

	@Override
	public String getTypeAsDisplayString()
	{
		String type = attribute(fTag, "type"); //$NON-NLS-1$
		return type == null ? "" : type; //$NON-NLS-1$
	}

	@Override
	public int getStart()
	{
		return fTag.getStart();
	}

	@Override
	public int getEnd()
	{
		return fTag.getEnd();
	}

	@Override
	public int getNameStart()
	{
		return fTag.getStart();
	}

	@Override
	public int getNameEnd()
	{
		return fTag.getEnd();
	}

	/** Metadata definitions are public. */
	@Override
	public boolean isPublic()
	{
		return true;
	}

	@Override
	public boolean hasExplicitComment()
	{
		return false;
	}

	@Override
	boolean isPackageLevel()
	{
		return false;
	}
}

/**
 * Part of the stand-in compiler's definitions: an [Event(name="...", type="...")] tag.
 */
final class EventDefinition extends MetadataDefinition implements IEventDefinition
{
	EventDefinition(IMetaTag tag, ClassDefinition owner)
	{
		super(tag, owner);
	}

	/** An event without a type attribute is a flash.events.Event. */
	@Override
	public String getTypeAsDisplayString()
	{
		String type = super.getTypeAsDisplayString();
		return type.isEmpty() ? "flash.events.Event" : type; //$NON-NLS-1$
	}
}

/**
 * Part of the stand-in compiler's definitions: a [Style(name="...", type="...", format="...",
 * theme="...")] tag.
 */
final class StyleDefinition extends MetadataDefinition implements IStyleDefinition
{
	StyleDefinition(IMetaTag tag, ClassDefinition owner)
	{
		super(tag, owner);
	}

	@Override
	public String getFormat()
	{
		return attribute(fTag, "format"); //$NON-NLS-1$
	}

	/** The tag's attribute of that key; null if it has none or it is empty. */
	@Override
	public String getValue(String key)
	{
		return attribute(fTag, key);
	}

	@Override
	public String[] getThemes()
	{
		String themes = attribute(fTag, "theme"); //$NON-NLS-1$
		if (themes == null)
			return new String[0];
		List<String> list = new ArrayList<String>();
		for (String theme : themes.split("[,\\s]+")) //$NON-NLS-1$
		{
			if (!theme.isEmpty())
				list.add(theme);
		}
		return list.toArray(new String[0]);
	}
}

/**
 * Part of the stand-in compiler's definitions: an [Effect(name="...", event="...")] tag.
 */
final class EffectDefinition extends MetadataDefinition implements IEffectDefinition
{
	EffectDefinition(IMetaTag tag, ClassDefinition owner)
	{
		super(tag, owner);
	}

	@Override
	public String getEvent()
	{
		return attribute(fTag, "event"); //$NON-NLS-1$
	}

	/** Looks through the events of the class and its base classes. */
	@Override
	public IEventDefinition resolveEvent(ICompilerProject project)
	{
		String event = getEvent();
		if (event == null)
			return null;
		for (IEventDefinition definition : ((ClassDefinition) fParent).findEventDefinitions(project))
		{
			if (definition.getBaseName().equals(event))
				return definition;
		}
		return null;
	}
}
