package com.adobe.flash.compiler.parsing;

import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ActionScript compiler's lexer: splits ActionScript text into tokens (ASToken) with their
 * offsets, lines and columns. It never fails: an unterminated string ends at the end of its line, an
 * unterminated comment at the end of the text, and an unknown character is a token of its own.
 * <p>
 * A slash starts a regular expression where an operand is expected (at the start, after an operator, an
 * opening bracket, a comma, a colon, a semicolon, a brace or a keyword other than this, super, true, false
 * and null), and when the expression closes on its line; otherwise it is the division operator.
 */
public class ASLexer
{
	/** The reserved words, which give KEYWORD tokens. */
	public static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
			"as", "break", "case", "catch", "class", "const", "continue", "default", "delete", "do", "else", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"extends", "false", "finally", "for", "function", "if", "implements", "import", "in", "instanceof", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"interface", "internal", "is", "new", "null", "package", "private", "protected", "public", "return", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"super", "switch", "this", "throw", "true", "try", "typeof", "use", "var", "void", "while", "with")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$

	/** Keywords after which a slash is the division operator. */
	private static final Set<String> OPERAND_KEYWORDS = new HashSet<String>(Arrays.asList(
			"this", "super", "true", "false", "null")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** The punctuators, longest first. */
	private static final String[] PUNCTUATORS = {
			">>>=", //$NON-NLS-1$
			"===", "!==", ">>>", "<<=", ">>=", "&&=", "||=", "...", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			"==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$
			"::", "..", //$NON-NLS-1$ //$NON-NLS-2$
			"{", "}", "(", ")", "[", "]", ";", ",", ":", ".", "=", "<", ">", "+", "-", "*", "/", "%", "&", "|", "^", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$
			"!", "~", "?", "@", "#"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final String fText;
	private final int fLength;
	private int fPos;
	private int fLine;
	private int fLineStart;
	/** The last token that is not a comment, for telling a regular expression from a division. */
	private ASToken fLastSignificant;

	public ASLexer(String text)
	{
		fText = text;
		fLength = text.length();
	}

	/** Reads all of the reader's text; a failing reader gives the text read so far. */
	public static String readAll(Reader reader)
	{
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		try
		{
			int count;
			while ((count = reader.read(buffer)) != -1)
				builder.append(buffer, 0, count);
		}
		catch (IOException e)
		{
			// keep what was read
		}
		return builder.toString();
	}

	/** All tokens of the text, comments included. */
	public List<ASToken> getAllTokens()
	{
		List<ASToken> tokens = new ArrayList<ASToken>();
		ASToken token;
		while ((token = nextToken()) != null)
			tokens.add(token);
		return tokens;
	}

	/** The next token, comments included; null at the end of the text. */
	public ASToken nextToken()
	{
		skipWhitespace();
		if (fPos >= fLength)
			return null;

		int start = fPos;
		int line = fLine;
		int column = fPos - fLineStart;
		char c = fText.charAt(fPos);
		char next = fPos + 1 < fLength ? fText.charAt(fPos + 1) : 0;
		ASToken token;

		if (c == '/' && next == '/')
		{
			while (fPos < fLength && !isLineEnd(fText.charAt(fPos)))
				fPos++;
			return make(ASToken.TYPE_LINE_COMMENT, ASTokenKind.COMMENT, start, line, column);
		}
		if (c == '/' && next == '*')
		{
			// "/**" opens an ASDoc comment, unless it is the empty comment "/**/"
			boolean asdoc = fPos + 2 < fLength && fText.charAt(fPos + 2) == '*'
					&& !(fPos + 3 < fLength && fText.charAt(fPos + 3) == '/');
			int close = fText.indexOf("*/", fPos + 2); //$NON-NLS-1$
			int end = close == -1 ? fLength : close + 2;
			advanceTo(end);
			return make(asdoc ? ASToken.TYPE_ASDOC : ASToken.TYPE_BLOCK_COMMENT, ASTokenKind.COMMENT, start, line, column);
		}
		if (c == '"' || c == '\'')
		{
			fPos++;
			while (fPos < fLength)
			{
				char s = fText.charAt(fPos);
				if (s == '\\' && fPos + 1 < fLength && !isLineEnd(fText.charAt(fPos + 1)))
				{
					fPos += 2;
					continue;
				}
				if (isLineEnd(s))
					break;
				fPos++;
				if (s == c)
					break;
			}
			token = make(ASToken.TYPE_STRING, ASTokenKind.STRING_LITERAL, start, line, column);
			fLastSignificant = token;
			return token;
		}
		if (c == '/' && regexAllowed())
		{
			int end = scanRegex(fPos);
			if (end != -1)
			{
				fPos = end;
				token = make(ASToken.TYPE_REGEXP, ASTokenKind.REGEX_LITERAL, start, line, column);
				fLastSignificant = token;
				return token;
			}
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(next)))
		{
			scanNumber();
			token = make(ASToken.TYPE_OTHER, ASTokenKind.NUMBER_LITERAL, start, line, column);
			fLastSignificant = token;
			return token;
		}
		if (isIdentifierStart(c))
		{
			fPos++;
			while (fPos < fLength && isIdentifierPart(fText.charAt(fPos)))
				fPos++;
			String word = fText.substring(start, fPos);
			token = make(ASToken.TYPE_OTHER, KEYWORDS.contains(word) ? ASTokenKind.KEYWORD : ASTokenKind.IDENTIFIER, start, line, column);
			fLastSignificant = token;
			return token;
		}
		for (String punctuator : PUNCTUATORS)
		{
			if (fText.startsWith(punctuator, fPos))
			{
				fPos += punctuator.length();
				token = make(ASToken.TYPE_OTHER, kindOf(punctuator), start, line, column);
				fLastSignificant = token;
				return token;
			}
		}
		fPos++;
		token = make(ASToken.TYPE_OTHER, ASTokenKind.UNKNOWN, start, line, column);
		fLastSignificant = token;
		return token;
	}

	private static ASTokenKind kindOf(String punctuator)
	{
		switch (punctuator.charAt(0))
		{
			case '{':
				return ASTokenKind.SCOPE_OPEN;
			case '}':
				return ASTokenKind.SCOPE_CLOSE;
			case '(':
				return ASTokenKind.PAREN_OPEN;
			case ')':
				return ASTokenKind.PAREN_CLOSE;
			case '[':
				return ASTokenKind.BRACKET_OPEN;
			case ']':
				return ASTokenKind.BRACKET_CLOSE;
			case ';':
				return ASTokenKind.SEMICOLON;
			case ',':
				return ASTokenKind.COMMA;
			default:
				break;
		}
		if (punctuator.equals(":")) //$NON-NLS-1$
			return ASTokenKind.COLON;
		if (punctuator.equals(".")) //$NON-NLS-1$
			return ASTokenKind.DOT;
		return ASTokenKind.OPERATOR;
	}

	private ASToken make(int type, ASTokenKind kind, int start, int line, int column)
	{
		return new ASToken(type, kind, fText.substring(start, fPos), start, fPos, line, column);
	}

	private boolean regexAllowed()
	{
		if (fLastSignificant == null)
			return true;
		switch (fLastSignificant.getTokenKind())
		{
			case IDENTIFIER:
			case NUMBER_LITERAL:
			case STRING_LITERAL:
			case REGEX_LITERAL:
			case PAREN_CLOSE:
			case BRACKET_CLOSE:
			case UNKNOWN:
				return false;
			case KEYWORD:
				return !OPERAND_KEYWORDS.contains(fLastSignificant.getText());
			case OPERATOR:
				// a++ / b: after a postfix operator a slash divides
				return !fLastSignificant.getText().equals("++") && !fLastSignificant.getText().equals("--"); //$NON-NLS-1$ //$NON-NLS-2$
			default:
				return true;
		}
	}

	/** The end (after the flags) of a regular expression starting at that slash; -1 if none closes on the line. */
	private int scanRegex(int start)
	{
		int pos = start + 1;
		if (pos < fLength && (fText.charAt(pos) == '/' || fText.charAt(pos) == '*'))
			return -1;
		boolean inClass = false;
		while (pos < fLength)
		{
			char c = fText.charAt(pos);
			if (isLineEnd(c))
				return -1;
			if (c == '\\')
			{
				pos += 2;
				continue;
			}
			if (c == '[')
				inClass = true;
			else if (c == ']')
				inClass = false;
			else if (c == '/' && !inClass)
			{
				pos++;
				while (pos < fLength && Character.isLetter(fText.charAt(pos)))
					pos++;
				return pos;
			}
			pos++;
		}
		return -1;
	}

	private void scanNumber()
	{
		if (fText.charAt(fPos) == '0' && fPos + 1 < fLength && (fText.charAt(fPos + 1) == 'x' || fText.charAt(fPos + 1) == 'X'))
		{
			fPos += 2;
			while (fPos < fLength && Character.digit(fText.charAt(fPos), 16) != -1)
				fPos++;
			return;
		}
		while (fPos < fLength && Character.isDigit(fText.charAt(fPos)))
			fPos++;
		if (fPos + 1 < fLength && fText.charAt(fPos) == '.' && Character.isDigit(fText.charAt(fPos + 1)))
			fPos++;
		else if (fPos < fLength && fText.charAt(fPos) == '.' && !(fPos + 1 < fLength && fText.charAt(fPos + 1) == '.'))
			fPos++;
		while (fPos < fLength && Character.isDigit(fText.charAt(fPos)))
			fPos++;
		if (fPos < fLength && (fText.charAt(fPos) == 'e' || fText.charAt(fPos) == 'E'))
		{
			int save = fPos;
			fPos++;
			if (fPos < fLength && (fText.charAt(fPos) == '+' || fText.charAt(fPos) == '-'))
				fPos++;
			if (fPos < fLength && Character.isDigit(fText.charAt(fPos)))
			{
				while (fPos < fLength && Character.isDigit(fText.charAt(fPos)))
					fPos++;
			}
			else
			{
				fPos = save;
			}
		}
	}

	private void skipWhitespace()
	{
		while (fPos < fLength)
		{
			char c = fText.charAt(fPos);
			if (c == '\n' || c == '\r')
			{
				newLine();
			}
			else if (Character.isWhitespace(c) || c == '\u00a0' || c == '\ufeff')
			{
				fPos++;
			}
			else
			{
				return;
			}
		}
	}

	/** Moves over the line end at the position ("\r\n", "\n" or "\r"). */
	private void newLine()
	{
		if (fText.charAt(fPos) == '\r' && fPos + 1 < fLength && fText.charAt(fPos + 1) == '\n')
			fPos++;
		fPos++;
		fLine++;
		fLineStart = fPos;
	}

	/** Moves to the offset, counting the lines passed. */
	private void advanceTo(int end)
	{
		while (fPos < end)
		{
			char c = fText.charAt(fPos);
			if (c == '\n' || c == '\r')
			{
				newLine();
			}
			else
			{
				fPos++;
			}
		}
		fPos = end;
	}

	private static boolean isLineEnd(char c)
	{
		return c == '\n' || c == '\r';
	}

	public static boolean isIdentifierStart(char c)
	{
		return Character.isLetter(c) || c == '_' || c == '$';
	}

	public static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}
}
