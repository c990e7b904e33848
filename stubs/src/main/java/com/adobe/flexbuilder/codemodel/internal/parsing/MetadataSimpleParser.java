package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flash.compiler.definitions.metadata.IMetaTagAttribute;
import com.adobe.flash.compiler.parsing.GenericTokenStream;
import com.adobe.flash.compiler.parsing.ICMToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the code model's parser of a metadata tag's tokens (see MetadataSimpleTokenizer).
 */
public class MetadataSimpleParser
{
	private final GenericTokenStream fTokens;

	public MetadataSimpleParser(GenericTokenStream tokens)
	{
		fTokens = tokens;
	}

	/**
	 * The attributes between the parentheses of the tag, in order: key="value" pairs, and bare values with a
	 * null key. Empty when the tag has no parentheses.
	 */
	public IMetaTagAttribute[] parseMetaTagAttributes()
	{
		List<IMetaTagAttribute> attributes = new ArrayList<IMetaTagAttribute>();
		ICMToken token;
		// skip to the opening parenthesis
		while ((token = fTokens.nextToken()) != null && !"(".equals(token.getText())) //$NON-NLS-1$
		{
			// the tag name
		}
		String key = null;
		while ((token = fTokens.nextToken()) != null)
		{
			String text = token.getText();
			if (")".equals(text) || "]".equals(text)) //$NON-NLS-1$ //$NON-NLS-2$
				break;
			if (",".equals(text)) //$NON-NLS-1$
			{
				if (key != null)
					attributes.add(new Attribute(null, key));
				key = null;
			}
			else if (token.getType() == MetadataSimpleTokenizer.TYPE_NAME)
			{
				if (key != null)
					attributes.add(new Attribute(null, key));
				key = text;
			}
			else if (token.getType() == MetadataSimpleTokenizer.TYPE_ASSIGNED_VALUE)
			{
				attributes.add(new Attribute(key, unquote(text.substring(1).trim())));
				key = null;
			}
			else if (token.getType() == MetadataSimpleTokenizer.TYPE_VALUE)
			{
				attributes.add(new Attribute(null, unquote(text)));
				key = null;
			}
		}
		// a name with no value is a bare value
		if (key != null)
			attributes.add(new Attribute(null, key));
		return attributes.toArray(new IMetaTagAttribute[attributes.size()]);
	}

	private static String unquote(String value)
	{
		if (value.length() > 0 && (value.charAt(0) == '"' || value.charAt(0) == '\''))
		{
			char quote = value.charAt(0);
			int end = value.length() > 1 && value.charAt(value.length() - 1) == quote ? value.length() - 1 : value.length();
			return value.substring(1, end);
		}
		return value;
	}

	/** An attribute of the tag. */
	private static class Attribute implements IMetaTagAttribute
	{
		private final String fKey;
		private final String fValue;

		Attribute(String key, String value)
		{
			fKey = key;
			fValue = value;
		}

		public String getKey()
		{
			return fKey;
		}

		public String getValue()
		{
			return fValue;
		}
	}
}
