package com.adobe.flash.compiler.definitions;

import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.tree.metadata.MetaTagNode;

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
		return fNode.getAttributeValue(key);
	}

	@Override
	public IMetaTagAttribute[] getAllAttributes()
	{
		return fNode.getAllAttributes();
	}

	@Override
	public String getValue()
	{
		return fNode.getValue();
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
