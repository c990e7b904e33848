package com.adobe.flash.compiler.tree.metadata;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.tree.ASTNodeID;
import com.adobe.flash.compiler.tree.as.ASNode;
import com.adobe.flash.compiler.tree.as.DefinitionNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's metadata tag node: [Name(key="value", "bare value", ...)]. It is
 * a child of the block it stands in, before the definition it decorates; its child is the name's
 * identifier. As a tag (IMetaTag) it answers from its source: an attribute it does not have is "".
 */
public class MetaTagNode extends ASNode implements IMetaTagNode, IMetaTag
{
	private IdentifierNode fName;
	private final List<String> fKeys = new ArrayList<String>();
	private final List<String> fValues = new ArrayList<String>();
	private DefinitionNode fDecorated;

	public MetaTagNode()
	{
		super(ASTNodeID.MetaTagID);
	}

	public String getTagName()
	{
		return fName != null ? fName.getName() : ""; //$NON-NLS-1$
	}

	public IDefinitionNode getDecoratedDefinitionNode()
	{
		return fDecorated;
	}

	/** The keys of the attributes in order; null for a bare value. */
	public List<String> getAttributeKeys()
	{
		return fKeys;
	}

	/** The values of the attributes in order, without quotes. */
	public List<String> getAttributeValues()
	{
		return fValues;
	}

	/** The value of the attribute of that key; "" if the tag does not have it. */
	public String getAttributeValue(String key)
	{
		int index = fKeys.indexOf(key);
		return index != -1 ? fValues.get(index) : ""; //$NON-NLS-1$
	}

	public IMetaTagAttribute[] getAllAttributes()
	{
		IMetaTagAttribute[] attributes = new IMetaTagAttribute[Math.min(fKeys.size(), fValues.size())];
		for (int i = 0; i < attributes.length; i++)
		{
			String key = fKeys.get(i);
			String value = fValues.get(i);
			attributes[i] = new IMetaTagAttribute()
			{
				public String getKey()
				{
					return key;
				}

				public String getValue()
				{
					return value;
				}
			};
		}
		return attributes;
	}

	/** The value of the first keyless attribute; null if none. */
	public String getValue()
	{
		int index = fKeys.indexOf(null);
		return index != -1 && index < fValues.size() ? fValues.get(index) : null;
	}

	public IDefinition getDecoratedDefinition()
	{
		return fDecorated != null ? fDecorated.getDefinition() : null;
	}

	public void setNameNode(IdentifierNode name)
	{
		fName = name;
		addChild(name);
	}

	public void addAttribute(String key, String value)
	{
		fKeys.add(key);
		fValues.add(value);
	}

	public void setDecoratedDefinitionNode(DefinitionNode node)
	{
		fDecorated = node;
	}
}
