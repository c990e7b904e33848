package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import com.adobe.flash.compiler.parsing.ASLexer;
import com.adobe.flash.compiler.parsing.MXMLToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's MXML partition scanner: the MXML tokens of the text (see MXMLToken for
 * their types): tag starts with their names, attribute names, "=", quoted values, tag ends, text, comment
 * and CDATA markers with their contents, processing instructions. Blanks inside tags give no token. Text
 * cut off (a value without its closing quote, an unclosed comment or CDATA section) still gives tokens.
 * Offsets count from the start of the scanned text.
 */
public class MXMLPartitionScanner implements IPartitionScanner
{
	public List<MXMLToken> parseTokens(Reader reader, IDocument document, int offset)
	{
		return scan(ASLexer.readAll(reader));
	}

	/** The tokens of the text. */
	public static List<MXMLToken> scan(String text)
	{
		List<MXMLToken> tokens = new ArrayList<MXMLToken>();
		int n = text.length();
		int p = 0;
		while (p < n)
		{
			if (text.startsWith("<!--", p)) //$NON-NLS-1$
				p = marked(text, p, "<!--", "-->", MXMLToken.TYPE_COMMENT_START, MXMLToken.TYPE_COMMENT_END, tokens); //$NON-NLS-1$ //$NON-NLS-2$
			else if (text.startsWith("<![CDATA[", p)) //$NON-NLS-1$
				p = marked(text, p, "<![CDATA[", "]]>", MXMLToken.TYPE_CDATA_START, MXMLToken.TYPE_CDATA_END, tokens); //$NON-NLS-1$ //$NON-NLS-2$
			else if (text.startsWith("<?", p) || text.startsWith("<!", p)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				String close = text.startsWith("<?", p) ? "?>" : ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				int end = text.indexOf(close, p + 2);
				end = end < 0 ? n : end + close.length();
				tokens.add(new MXMLToken(MXMLToken.TYPE_PROCESSING_INSTRUCTION, text.substring(p, end), p));
				p = end;
			}
			else if (text.charAt(p) == '<')
				p = tag(text, p, tokens);
			else
			{
				int end = text.indexOf('<', p);
				if (end < 0)
					end = n;
				tokens.add(new MXMLToken(MXMLToken.TYPE_TEXT, text.substring(p, end), p));
				p = end;
			}
		}
		return tokens;
	}

	private static int marked(String text, int p, String open, String close, int openType, int closeType, List<MXMLToken> tokens)
	{
		tokens.add(new MXMLToken(openType, open, p));
		int contentsStart = p + open.length();
		int contentsEnd = text.indexOf(close, contentsStart);
		if (contentsEnd < 0)
			contentsEnd = text.length();
		if (contentsEnd > contentsStart)
			tokens.add(new MXMLToken(MXMLToken.TYPE_TEXT, text.substring(contentsStart, contentsEnd), contentsStart));
		if (contentsEnd == text.length())
			return contentsEnd;
		tokens.add(new MXMLToken(closeType, close, contentsEnd));
		return contentsEnd + close.length();
	}

	private static boolean isNameChar(char c)
	{
		return !Character.isWhitespace(c) && c != '<' && c != '>' && c != '/' && c != '=' && c != '"' && c != '\'';
	}

	private static int tag(String text, int start, List<MXMLToken> tokens)
	{
		int n = text.length();
		boolean close = start + 1 < n && text.charAt(start + 1) == '/';
		int p = start + (close ? 2 : 1);
		while (p < n && isNameChar(text.charAt(p)))
			p++;
		tokens.add(new MXMLToken(close ? MXMLToken.TYPE_CLOSE_TAG_START : MXMLToken.TYPE_OPEN_TAG_START, text.substring(start, p), start));
		while (p < n)
		{
			char c = text.charAt(p);
			if (Character.isWhitespace(c))
				p++;
			else if (c == '<')
				return p;
			else if (c == '>')
			{
				tokens.add(new MXMLToken(MXMLToken.TYPE_TAG_END, ">", p)); //$NON-NLS-1$
				return p + 1;
			}
			else if (c == '/' && p + 1 < n && text.charAt(p + 1) == '>')
			{
				tokens.add(new MXMLToken(MXMLToken.TYPE_EMPTY_TAG_END, "/>", p)); //$NON-NLS-1$
				return p + 2;
			}
			else if (c == '=')
			{
				tokens.add(new MXMLToken(MXMLToken.TYPE_EQUALS, "=", p)); //$NON-NLS-1$
				p++;
			}
			else if (c == '"' || c == '\'')
			{
				int end = text.indexOf(c, p + 1);
				if (end < 0)
				{
					end = text.indexOf('<', p + 1);
					if (end < 0)
						end = n;
				}
				else
					end++;
				tokens.add(new MXMLToken(MXMLToken.TYPE_VALUE, text.substring(p, end), p));
				p = end;
			}
			else if (isNameChar(c))
			{
				int nameStart = p;
				while (p < n && isNameChar(text.charAt(p)))
					p++;
				tokens.add(new MXMLToken(MXMLToken.TYPE_NAME, text.substring(nameStart, p), nameStart));
			}
			else
				p++;
		}
		return p;
	}
}
