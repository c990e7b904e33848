package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.css.ICSSToken.CSSTokenKind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for the code model's CSS scanner and parser: one pass over CSS text that gives its tokens
 * (ScannerFactory.getCSSScanner) and its rule sets, declarations, @media and @namespace rules
 * (CSSOffsetInformation.getCSSData). It never fails: text being written parses as far as it goes, and
 * blocks the text leaves open get an implicit "}" at its end. The "css" partition scanner uses
 * scanCommentsAndStrings.
 */
public final class CSSParser implements ICSSData
{
	private enum Mode
	{
		TOP, SELECTOR, MEDIA_QUERY, AT_PRELUDE, DECLARATIONS
	}

	private final String fText;
	private final int fBase;
	private int fPos;
	private int fLine;
	private Mode fMode = Mode.TOP;

	final List<CSSToken> fTokens = new ArrayList<CSSToken>();
	final List<RuleSet> fRuleSets = new ArrayList<RuleSet>();
	final List<Media> fMediaRules = new ArrayList<Media>();
	final List<Namespace> fNamespaces = new ArrayList<Namespace>();
	final List<CSSToken> fUnknownAts = new ArrayList<CSSToken>();

	/** The open blocks, innermost first: RuleSet or Media. */
	private final Deque<Object> fBlocks = new ArrayDeque<Object>();
	private RuleSet fPendingRule;
	private Media fPendingMedia;
	private boolean fInRound;
	private boolean fAfterFeatureColon;
	private Namespace fPendingNamespace;
	private int fPreludeStart;
	private int fPreludeLine;
	private Declaration fDeclaration;
	private boolean fInValue;

	private CSSParser(String text, int base)
	{
		fText = text == null ? "" : text; //$NON-NLS-1$
		fBase = base;
	}

	/** The tokens of the text, offsets and lines counted from its start; no implicit tokens. */
	public static ICSSToken[] scan(String text)
	{
		CSSParser parser = parse(text, 0);
		return parser.fTokens.toArray(new ICSSToken[parser.fTokens.size()]);
	}

	/** The comments and quoted strings of the text, offsets counted from its start. */
	public static List<ICSSToken> scanCommentsAndStrings(String text)
	{
		List<ICSSToken> result = new ArrayList<ICSSToken>();
		int line = 0;
		int i = 0;
		int length = text.length();
		while (i < length)
		{
			char c = text.charAt(i);
			int end;
			CSSTokenKind kind;
			if (c == '/' && i + 1 < length && text.charAt(i + 1) == '*')
			{
				int close = text.indexOf("*/", i + 2); //$NON-NLS-1$
				end = close < 0 ? length : close + 2;
				kind = CSSTokenKind.COMMENT;
			}
			else if (c == '"' || c == '\'')
			{
				end = stringEnd(text, i);
				kind = CSSTokenKind.STRING_LITERAL;
			}
			else
			{
				if (c == '\n')
					line++;
				i++;
				continue;
			}
			String tokenText = text.substring(i, end);
			result.add(new CSSToken(kind, i, end, line, tokenText, false));
			line += count(tokenText, '\n');
			i = end;
		}
		return result;
	}

	/** Parses the text, which stands at that offset of its document. */
	static CSSParser parse(String text, int base)
	{
		CSSParser parser = new CSSParser(text, base);
		parser.run();
		return parser;
	}

	// ---- the parse as ICSSData

	public ICSSRuleSetData[] getRuleSets()
	{
		return fRuleSets.toArray(new ICSSRuleSetData[fRuleSets.size()]);
	}

	public ICSSMediaData[] getMediaRules()
	{
		return fMediaRules.toArray(new ICSSMediaData[fMediaRules.size()]);
	}

	public ICSSNamespaceData[] getNamespaces()
	{
		return fNamespaces.toArray(new ICSSNamespaceData[fNamespaces.size()]);
	}

	public ICSSToken findClosestUnknownAtToken(int offset)
	{
		for (CSSToken token : fUnknownAts)
		{
			if (token.getStart() < offset && offset <= token.getEnd())
				return token;
		}
		return null;
	}

	// ---- the scan

	private void run()
	{
		int length = fText.length();
		while (true)
		{
			skipBlanks();
			if (fPos >= length)
				break;
			char c = fText.charAt(fPos);
			if (c == '/' && fPos + 1 < length && fText.charAt(fPos + 1) == '*')
			{
				int close = fText.indexOf("*/", fPos + 2); //$NON-NLS-1$
				add(CSSTokenKind.COMMENT, close < 0 ? length : close + 2);
				continue;
			}
			switch (fMode)
			{
				case TOP:
					top(c);
					break;
				case SELECTOR:
					selector(c);
					break;
				case MEDIA_QUERY:
					mediaQuery(c);
					break;
				case AT_PRELUDE:
					prelude(c);
					break;
				case DECLARATIONS:
					declarations(c);
					break;
			}
		}
		finish();
	}

	private void top(char c)
	{
		int start = fPos;
		if (c == '@')
		{
			int end = start + 1;
			while (end < fText.length() && isNameChar(fText.charAt(end)))
				end++;
			CSSToken token = add(CSSTokenKind.AT_RULE, end);
			String keyword = token.getText().toLowerCase();
			if (keyword.equals("@media")) //$NON-NLS-1$
			{
				fPendingMedia = new Media(doc(start));
				fMediaRules.add(fPendingMedia);
				fInRound = false;
				fAfterFeatureColon = false;
				fMode = Mode.MEDIA_QUERY;
			}
			else if (keyword.equals("@font-face")) //$NON-NLS-1$
			{
				startRule(start);
			}
			else
			{
				if (keyword.equals("@namespace")) //$NON-NLS-1$
					fPendingNamespace = new Namespace(doc(end - 1));
				else if (!keyword.equals("@import")) //$NON-NLS-1$
					fUnknownAts.add(token);
				fPreludeStart = start;
				fPreludeLine = fLine;
				fMode = Mode.AT_PRELUDE;
			}
		}
		else if (c == '{')
		{
			startRule(start);
			openRule();
		}
		else if (c == '}')
		{
			CSSToken token = add(CSSTokenKind.CLOSE_BRACE, start + 1);
			if (!fBlocks.isEmpty() && fBlocks.peek() instanceof Media)
			{
				Media media = (Media) fBlocks.pop();
				media.fRBrace = token;
				media.fEnd = token.getEnd();
			}
		}
		else if (c == ';')
		{
			add(CSSTokenKind.SEMICOLON, start + 1);
		}
		else
		{
			startRule(start);
			add(CSSTokenKind.SELECTOR, selectorWordEnd());
		}
	}

	private void startRule(int start)
	{
		fPendingRule = new RuleSet(doc(start));
		fRuleSets.add(fPendingRule);
		fMode = Mode.SELECTOR;
	}

	private void selector(char c)
	{
		if (c == '{')
		{
			openRule();
		}
		else if (c == '}' || c == ';')
		{
			endPendingRule(fPos);
			fMode = Mode.TOP;
		}
		else if (c == ',')
		{
			fPos++;
		}
		else
		{
			add(CSSTokenKind.SELECTOR, selectorWordEnd());
		}
	}

	/** The "{" at fPos opens the pending rule set's block. */
	private void openRule()
	{
		RuleSet rule = fPendingRule;
		rule.fSelector = fText.substring(rule.fStart - fBase, fPos).trim();
		rule.fLBrace = add(CSSTokenKind.OPEN_BRACE, fPos + 1);
		fPendingRule = null;
		fBlocks.push(rule);
		fDeclaration = null;
		fInValue = false;
		fMode = Mode.DECLARATIONS;
	}

	/** The pending rule set ends before that place of the text without a block. */
	private void endPendingRule(int at)
	{
		fPendingRule.fSelector = fText.substring(fPendingRule.fStart - fBase, at).trim();
		fPendingRule.fEnd = doc(at);
		fPendingRule = null;
	}

	private void mediaQuery(char c)
	{
		int start = fPos;
		switch (c)
		{
			case '{':
				fPendingMedia.fLBrace = add(CSSTokenKind.OPEN_BRACE, start + 1);
				fBlocks.push(fPendingMedia);
				fPendingMedia = null;
				fMode = Mode.TOP;
				return;
			case '}':
			case ';':
				fPendingMedia.fEnd = doc(start);
				fPendingMedia = null;
				fMode = Mode.TOP;
				return;
			case '(':
				add(CSSTokenKind.OPEN_ROUND_BRACE, start + 1);
				fInRound = true;
				fAfterFeatureColon = false;
				return;
			case ')':
				add(CSSTokenKind.CLOSE_ROUND_BRACE, start + 1);
				fInRound = false;
				return;
			case ':':
				add(CSSTokenKind.COLON, start + 1);
				fAfterFeatureColon = fInRound;
				return;
			case ',':
				add(CSSTokenKind.OR, start + 1);
				return;
		}
		int end = start;
		while (end < fText.length() && "(){};:,\"'".indexOf(fText.charAt(end)) < 0 && !Character.isWhitespace(fText.charAt(end))) //$NON-NLS-1$
			end++;
		if (end == start)
			end = c == '"' || c == '\'' ? stringEnd(fText, start) : start + 1;
		CSSTokenKind kind;
		String word = fText.substring(start, end).toLowerCase();
		if (fInRound)
			kind = fAfterFeatureColon ? CSSTokenKind.MEDIA_FEATURE_VALUE : CSSTokenKind.MEDIA_FEATURE_NAME;
		else if (word.equals("and")) //$NON-NLS-1$
			kind = CSSTokenKind.AND;
		else if (word.equals("not")) //$NON-NLS-1$
			kind = CSSTokenKind.NOT;
		else if (word.equals("only")) //$NON-NLS-1$
			kind = CSSTokenKind.ONLY;
		else if (word.equals("or")) //$NON-NLS-1$
			kind = CSSTokenKind.OR;
		else
			kind = CSSTokenKind.MEDIA_TYPE;
		add(kind, end);
	}

	private void prelude(char c)
	{
		int start = fPos;
		if (c == '{')
		{
			// an at-rule with a block (@page and the like) is a rule set named by its prelude
			endPrelude();
			fPendingRule = new RuleSet(doc(fPreludeStart));
			fRuleSets.add(fPendingRule);
			openRule();
			return;
		}
		if (c == '}' || (fLine > fPreludeLine && (fPendingNamespace == null || fPendingNamespace.fUri != null)))
		{
			// a prelude without ";" ends where the next line goes on with other rules
			endPrelude();
			fMode = Mode.TOP;
			return;
		}
		if (c == ';')
		{
			CSSToken token = add(CSSTokenKind.SEMICOLON, start + 1);
			if (fPendingNamespace != null)
				fPendingNamespace.fEnd = token.getStart();
			endPrelude();
			fMode = Mode.TOP;
			return;
		}
		fPreludeLine = fLine;
		CSSToken token;
		if (c == '"' || c == '\'')
			token = add(CSSTokenKind.STRING_LITERAL, stringEnd(fText, start));
		else
			token = add(CSSTokenKind.VALUE, valueWordEnd());
		Namespace namespace = fPendingNamespace;
		if (namespace != null)
		{
			String text = token.getText();
			if (token.getTokenKind() == CSSTokenKind.STRING_LITERAL)
				namespace.fUri = unquote(text);
			else if (text.toLowerCase().startsWith("url(")) //$NON-NLS-1$
				namespace.fUri = unquote(text.substring(4, text.endsWith(")") ? text.length() - 1 : text.length()).trim()); //$NON-NLS-1$
			else if (namespace.fUri == null && namespace.fPrefix.length() == 0)
				namespace.fPrefix = text;
			namespace.fEnd = token.getEnd() - 1;
		}
	}

	private void endPrelude()
	{
		if (fPendingNamespace != null && fPendingNamespace.fUri != null)
			fNamespaces.add(fPendingNamespace);
		fPendingNamespace = null;
	}

	private void declarations(char c)
	{
		int start = fPos;
		RuleSet rule = (RuleSet) fBlocks.peek();
		if (c == '}')
		{
			endDeclaration(start);
			CSSToken token = add(CSSTokenKind.CLOSE_BRACE, start + 1);
			rule.fRBrace = token;
			rule.fEnd = token.getEnd();
			fBlocks.pop();
			if (!fBlocks.isEmpty() && fBlocks.peek() instanceof RuleSet)
			{
				// back in the block the nested rule set was written in
				fDeclaration = null;
				fInValue = false;
			}
			else
			{
				fMode = Mode.TOP;
			}
		}
		else if (c == ';')
		{
			if (fDeclaration != null)
				fDeclaration.fEnd = doc(start);
			fDeclaration = null;
			fInValue = false;
			add(CSSTokenKind.SEMICOLON, start + 1);
		}
		else if (c == '{')
		{
			// a block inside a block: what was taken for a declaration is the selector of a nested rule set
			int ruleStart = start;
			if (fDeclaration != null)
			{
				ruleStart = fDeclaration.fName.getStart() - fBase;
				rule.fDeclarations.remove(fDeclaration);
				fDeclaration = null;
			}
			fPendingRule = new RuleSet(doc(ruleStart));
			fRuleSets.add(fPendingRule);
			openRule();
		}
		else if (c == ':' && fDeclaration != null && !fInValue)
		{
			fDeclaration.fLastEnd = add(CSSTokenKind.COLON, start + 1).getEnd() - fBase;
			fInValue = true;
		}
		else if (c == ':')
		{
			add(CSSTokenKind.COLON, start + 1);
		}
		else if (c == ',')
		{
			fPos++;
		}
		else if (fDeclaration == null || (fLine > fDeclaration.fLastLine
			&& (!fInValue || (fDeclaration.fValue != null && !afterComma(start)) || nameEnd(start) < 0)))
		{
			// a name starts a declaration; so does a word on a later line than the last declaration's,
			// after a complete value or when a ":" follows it. That declaration then ends with its line.
			if (fDeclaration != null)
			{
				int lineEnd = fText.indexOf('\n', fDeclaration.fLastEnd);
				endDeclaration(lineEnd < 0 || lineEnd > start ? start : lineEnd);
			}
			int end = Math.abs(nameEnd(start));
			if (end == start)
				end = stringEnd(fText, start);
			fDeclaration = new Declaration(add(CSSTokenKind.NAME, end));
			fDeclaration.fLastLine = fLine;
			fDeclaration.fLastEnd = end;
			rule.fDeclarations.add(fDeclaration);
			fInValue = false;
		}
		else
		{
			CSSToken token = add(CSSTokenKind.VALUE, c == '"' || c == '\'' ? stringEnd(fText, start) : valueWordEnd());
			if (fDeclaration.fValue == null)
				fDeclaration.fValue = token;
			fDeclaration.fLastLine = fLine;
			fDeclaration.fLastEnd = token.getEnd() - fBase;
		}
	}

	/**
	 * The end of a property name at start: up to a blank, ":", ";", a brace or a quote. Negative (minus
	 * the end) if a ":" follows it (blanks between).
	 */
	private int nameEnd(int start)
	{
		int end = start;
		while (end < fText.length() && ":;{}\"'".indexOf(fText.charAt(end)) < 0 && !Character.isWhitespace(fText.charAt(end))) //$NON-NLS-1$
			end++;
		int i = end;
		while (i < fText.length() && (fText.charAt(i) == ' ' || fText.charAt(i) == '\t'))
			i++;
		return i < fText.length() && fText.charAt(i) == ':' ? -end : end;
	}

	/** The current declaration, which has no ";", ends at that place of the text. */
	private void endDeclaration(int at)
	{
		if (fDeclaration != null)
			fDeclaration.fEnd = doc(at);
		fDeclaration = null;
		fInValue = false;
	}

	private boolean afterComma(int at)
	{
		int i = at - 1;
		while (i >= 0 && Character.isWhitespace(fText.charAt(i)))
			i--;
		return i >= 0 && fText.charAt(i) == ',';
	}

	/** Where the text ends, every open thing ends; open blocks get an implicit "}". */
	private void finish()
	{
		int length = fText.length();
		if (fPendingRule != null)
			endPendingRule(length);
		if (fPendingMedia != null)
			fPendingMedia.fEnd = doc(length);
		endPrelude();
		endDeclaration(length);
		while (!fBlocks.isEmpty())
		{
			Object block = fBlocks.pop();
			CSSToken brace = new CSSToken(CSSTokenKind.CLOSE_BRACE, doc(length), doc(length), fLine, "", true); //$NON-NLS-1$
			if (block instanceof RuleSet)
			{
				((RuleSet) block).fRBrace = brace;
				((RuleSet) block).fEnd = doc(length);
			}
			else
			{
				((Media) block).fRBrace = brace;
				((Media) block).fEnd = doc(length);
			}
		}
	}

	// ---- characters

	private void skipBlanks()
	{
		while (fPos < fText.length() && Character.isWhitespace(fText.charAt(fPos)))
		{
			if (fText.charAt(fPos) == '\n')
				fLine++;
			fPos++;
		}
	}

	/** Adds the token from fPos to end (text offsets) and moves past it. */
	private CSSToken add(CSSTokenKind kind, int end)
	{
		String text = fText.substring(fPos, end);
		CSSToken token = new CSSToken(kind, doc(fPos), doc(end), fLine, text, false);
		fTokens.add(token);
		fLine += count(text, '\n');
		fPos = end;
		return token;
	}

	private int doc(int textOffset)
	{
		return fBase + textOffset;
	}

	/** The end of a selector part at fPos: up to a blank, ",", "{", "}", ";" or a comment. */
	private int selectorWordEnd()
	{
		int end = fPos;
		while (end < fText.length())
		{
			char c = fText.charAt(end);
			if (Character.isWhitespace(c) || c == ',' || c == '{' || c == '}' || c == ';'
				|| (c == '/' && end + 1 < fText.length() && fText.charAt(end + 1) == '*'))
				break;
			end = c == '"' || c == '\'' ? stringEnd(fText, end) : end + 1;
		}
		return end == fPos ? fPos + 1 : end;
	}

	/**
	 * The end of a value word at fPos: up to a blank, ",", ";", "{", "}" or a comment; a function call
	 * such as ClassReference("a.B") or url(a/b.png) is one word up to its ")" (or the line's end).
	 */
	private int valueWordEnd()
	{
		int end = fPos;
		int length = fText.length();
		while (end < length)
		{
			char c = fText.charAt(end);
			if (Character.isWhitespace(c) || c == ',' || c == ';' || c == '{' || c == '}'
				|| (c == '/' && end + 1 < length && fText.charAt(end + 1) == '*'))
				break;
			if (c == '"' || c == '\'')
			{
				end = stringEnd(fText, end);
			}
			else if (c == '(')
			{
				end++;
				while (end < length)
				{
					char d = fText.charAt(end);
					if (d == ')')
					{
						end++;
						break;
					}
					if (d == '\n' || d == '\r' || d == ';' || d == '}')
						break;
					end = d == '"' || d == '\'' ? stringEnd(fText, end) : end + 1;
				}
			}
			else
			{
				end++;
			}
		}
		return end == fPos ? fPos + 1 : end;
	}

	/** The end of the quoted string at start: past its closing quote, or at the line's (text's) end. */
	static int stringEnd(String text, int start)
	{
		char quote = text.charAt(start);
		int i = start + 1;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) != '\n')
				i += 2;
			else if (c == quote)
				return i + 1;
			else if (c == '\n' || c == '\r')
				return i;
			else
				i++;
		}
		return text.length();
	}

	static String unquote(String text)
	{
		if (text.length() > 0 && (text.charAt(0) == '"' || text.charAt(0) == '\''))
		{
			int end = text.length() > 1 && text.charAt(text.length() - 1) == text.charAt(0) ? text.length() - 1 : text.length();
			return text.substring(1, end);
		}
		return text;
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	private static int count(String text, char c)
	{
		int n = 0;
		for (int i = 0; i < text.length(); i++)
		{
			if (text.charAt(i) == c)
				n++;
		}
		return n;
	}

	// ---- what the parse finds

	static final class RuleSet implements ICSSRuleSetData
	{
		final int fStart;
		int fEnd;
		String fSelector = ""; //$NON-NLS-1$
		CSSToken fLBrace;
		CSSToken fRBrace;
		final List<Declaration> fDeclarations = new ArrayList<Declaration>();

		RuleSet(int start)
		{
			fStart = start;
		}

		public String getSelector()
		{
			return fSelector;
		}

		public String getNamespacePrefix()
		{
			int bar = fSelector.indexOf('|');
			int comma = fSelector.indexOf(',');
			if (bar < 0 || (comma >= 0 && comma < bar))
				return null;
			return fSelector.substring(0, bar).trim();
		}

		public int getStart()
		{
			return fStart;
		}

		public int getEnd()
		{
			return fEnd;
		}

		public ICSSToken getLBraceToken()
		{
			return fLBrace;
		}

		public ICSSToken getRBraceToken()
		{
			return fRBrace;
		}

		/** Whether the offset is in the rule set: from its start up to its "}" (or its end). */
		boolean contains(int offset)
		{
			return fStart <= offset && offset <= (fRBrace != null ? fRBrace.getStart() : fEnd);
		}
	}

	static final class Declaration implements ICSSDeclarationData
	{
		final CSSToken fName;
		CSSToken fValue;
		int fEnd;
		int fLastLine;
		/** The text offset past the declaration's last token. */
		int fLastEnd;

		Declaration(CSSToken name)
		{
			fName = name;
		}

		public String getName()
		{
			return fName.getText();
		}

		public ICSSToken getNameToken()
		{
			return fName;
		}

		public ICSSToken getFirstValueToken()
		{
			return fValue;
		}

		/** Whether the offset is in the declaration: from its name up to its ";" (or what follows it). */
		boolean contains(int offset)
		{
			return fName.getStart() <= offset && offset <= fEnd;
		}
	}

	static final class Media implements ICSSMediaData
	{
		final int fStart;
		int fEnd;
		CSSToken fLBrace;
		CSSToken fRBrace;

		Media(int start)
		{
			fStart = start;
		}

		public int getStart()
		{
			return fStart;
		}

		public ICSSToken getLBraceToken()
		{
			return fLBrace;
		}

		public ICSSToken getRBraceToken()
		{
			return fRBrace;
		}

		boolean contains(int offset)
		{
			return fStart <= offset && offset <= (fRBrace != null ? fRBrace.getStart() : fEnd);
		}
	}

	static final class Namespace implements ICSSNamespaceData
	{
		String fPrefix = ""; //$NON-NLS-1$
		String fUri;
		int fEnd;

		Namespace(int end)
		{
			fEnd = end;
		}

		public String getPrefix()
		{
			return fPrefix;
		}

		public String getNamespace()
		{
			return fUri;
		}

		public int getEnd()
		{
			return fEnd;
		}
	}
}
