package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.tree.metadata.MetaTagNode;

import java.util.List;

/**
 * Part of the stand-in compiler's definitions (see DefinitionBuilder): a metadata tag on a definition,
 * read from its node in the syntax tree.
 */
final class MetaTag implements IMetaTag
{
	private final MetaTagNode fNode;
	private final Definition fDecorated;

	MetaTag(MetaTagNode node, Definition decorated)
	{
		fNode = node;
		fDecorated = decorated;
	}

	@Override
	public String getTagName()
	{
		return fNode.getTagName();
	}

	@Override
	public String getAttributeValue(String key)
	{
		String value = fNode.getAttributeValue(key);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	@Override
	public IMetaTagAttribute[] getAllAttributes()
	{
		List<String> keys = fNode.getAttributeKeys();
		List<String> values = fNode.getAttributeValues();
		IMetaTagAttribute[] attributes = new IMetaTagAttribute[Math.min(keys.size(), values.size())];
		for (int i = 0; i < attributes.length; i++)
		{
			String key = keys.get(i);
			String value = values.get(i);
			attributes[i] = new IMetaTagAttribute()
			{
				@Override
				public String getKey()
				{
					return key;
				}

				@Override
				public String getValue()
				{
					return value;
				}
			};
		}
		return attributes;
	}

	@Override
	public String getValue()
	{
		for (IMetaTagAttribute attribute : getAllAttributes())
		{
			if (attribute.getKey() == null)
				return attribute.getValue();
		}
		return null;
	}

	@Override
	public IDefinition getDecoratedDefinition()
	{
		return fDecorated;
	}

	@Override
	public int getStart()
	{
		return fNode.getStart();
	}

	@Override
	public int getEnd()
	{
		return fNode.getEnd();
	}

	@Override
	public String toString()
	{
		return "[" + getTagName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
