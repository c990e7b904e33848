package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's literal node: a string, number, boolean, null or regular
 * expression, or an array literal (its elements as children).
 */
public class LiteralNode extends ExpressionNode implements ILiteralNode
{
	private final LiteralType fType;
	private final String fText;

	public LiteralNode(LiteralType type, String text)
	{
		super(ASTNodeID.LiteralID);
		fType = type;
		fText = text;
	}

	public String getValue()
	{
		return fType == LiteralType.STRING ? unquote(fText) : fText;
	}

	public LiteralType getLiteralType()
	{
		return fType;
	}

	/** The text of a string literal without its quotes, with its escapes applied. */
	private static String unquote(String text)
	{
		if (text.length() == 0)
			return text;
		char quote = text.charAt(0);
		int end = text.length() > 1 && text.charAt(text.length() - 1) == quote ? text.length() - 1 : text.length();
		StringBuilder value = new StringBuilder();
		for (int i = 1; i < end; i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < end)
			{
				char e = text.charAt(++i);
				switch (e)
				{
					case 'n':
						value.append('\n');
						break;
					case 't':
						value.append('\t');
						break;
					case 'r':
						value.append('\r');
						break;
					case 'b':
						value.append('\b');
						break;
					case 'f':
						value.append('\f');
						break;
					case 'u':
						if (i + 4 < end)
						{
							try
							{
								value.append((char)Integer.parseInt(text.substring(i + 1, i + 5), 16));
								i += 4;
								break;
							}
							catch (NumberFormatException ex)
							{
								// not an escape: keep the letter
							}
						}
						value.append(e);
						break;
					default:
						value.append(e);
						break;
				}
			}
			else
			{
				value.append(c);
			}
		}
		return value.toString();
	}
}
