package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flash.compiler.parsing.ASToken;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flash.compiler.parsing.ICMToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.adobe.flash.compiler.parsing.ASLexer;

/**
 * Stand-in for the code model's tokenizer of a metadata tag's text, such as
 * [Event(name="change", type="flash.events.Event")]. Its tokens are "[", "]", "(", ")", ",", names (dotted
 * names in one token) and values. A value token starts at its "=" and runs to the end of the value (a
 * quoted string, or a bare word), so the key's token comes right before its value's token; a keyless value
 * is a quoted string. Offsets count from the start of the text.
 */
public class MetadataSimpleTokenizer
{
	/** Token type of "[", "]", "(", ")" and ",". */
	public static final int TYPE_PUNCTUATION = 1;

	/** Token type of a name. */
	public static final int TYPE_NAME = 2;

	/** Token type of a value, "=" included. */
	public static final int TYPE_ASSIGNED_VALUE = 3;

	/** Token type of a keyless quoted value. */
	public static final int TYPE_VALUE = 18;

	public static MetadataSimpleTokenizer getTokenizer()
	{
		return new MetadataSimpleTokenizer();
	}

	/** The tokens of the reader's text. */
	public List<? extends ICMToken> parseTokens(Reader reader)
	{
		String text = ASLexer.readAll(reader);
		List<ASToken> tokens = new ArrayList<ASToken>();
		int length = text.length();
		int pos = 0;
		while (pos < length)
		{
			char c = text.charAt(pos);
			int start = pos;
			if (Character.isWhitespace(c))
			{
				pos++;
				continue;
			}
			if (c == '[' || c == ']' || c == '(' || c == ')' || c == ',')
			{
				pos++;
				tokens.add(token(text, TYPE_PUNCTUATION, ASTokenKind.OPERATOR, start, pos));
			}
			else if (c == '"' || c == '\'')
			{
				pos = endOfString(text, pos);
				tokens.add(token(text, TYPE_VALUE, ASTokenKind.STRING_LITERAL, start, pos));
			}
			else if (c == '=')
			{
				pos++;
				while (pos < length && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t'))
					pos++;
				if (pos < length && (text.charAt(pos) == '"' || text.charAt(pos) == '\''))
				{
					pos = endOfString(text, pos);
				}
				else
				{
					while (pos < length && isWordPart(text.charAt(pos)))
						pos++;
				}
				tokens.add(token(text, TYPE_ASSIGNED_VALUE, ASTokenKind.STRING_LITERAL, start, pos));
			}
			else if (isWordPart(c))
			{
				while (pos < length && isWordPart(text.charAt(pos)))
					pos++;
				tokens.add(token(text, TYPE_NAME, ASTokenKind.IDENTIFIER, start, pos));
			}
			else
			{
				pos++;
				tokens.add(token(text, TYPE_PUNCTUATION, ASTokenKind.UNKNOWN, start, pos));
			}
		}
		return tokens;
	}

	private static boolean isWordPart(char c)
	{
		return ASLexer.isIdentifierPart(c) || c == '.' || c == '-' || c == ':' || c == '*' || c == '<' || c == '>';
	}

	/** The end of the quoted string at that offset, after its closing quote (or at the text's end). */
	private static int endOfString(String text, int pos)
	{
		char quote = text.charAt(pos);
		pos++;
		while (pos < text.length())
		{
			char c = text.charAt(pos);
			if (c == '\\')
			{
				pos += 2;
				continue;
			}
			pos++;
			if (c == quote)
				break;
		}
		return Math.min(pos, text.length());
	}

	private static ASToken token(String text, int type, ASTokenKind kind, int start, int end)
	{
		int line = 0;
		int lineStart = 0;
		for (int i = 0; i < start; i++)
		{
			if (text.charAt(i) == '\n')
			{
				line++;
				lineStart = i + 1;
			}
		}
		return new ASToken(type, kind, text.substring(start, end), start, end, line, start - lineStart);
	}
}
