package com.adobe.flexide.as.core.format;

import com.adobe.flash.compiler.parsing.IASToken;
import com.adobe.flash.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * The ActionScript indenter: works out the column of each line from the braces, parentheses and
 * brackets open before it, walking the tokens of the ActionScript scanner.
 * <ul>
 * <li>The contents of a block are one indent in from the line that opened it (the start of the
 * statement the '{' ends, so a '{' on a line of its own lines up with its statement); a line starting
 * with '}' lines up with that line. The contents of a package block are indented only when the
 * preference indentPackageContents is on.</li>
 * <li>In a switch block, the case and default labels are one indent in when indentSwitchContents is
 * on (else at the switch's column), the statements under a label one indent in from it.</li>
 * <li>A line inside parentheses lines up after the '(' with the first argument when
 * indentAlignFunctionParams is on and an argument follows the '(' on its line, else one indent in from
 * the line of the '('; a line starting with ')' or ']' lines up with the line of the opener.</li>
 * <li>A line continuing a statement (after an operator or '.', or the one statement of an if, for,
 * while, with, else or do without braces) is one indent further in.</li>
 * <li>The lines inside a block comment line up with the comment's first line, one column further in
 * when they start with '*'. Lines inside a string are left as they are.</li>
 * </ul>
 * Lines before the range re-indented are read as they stand: the column of their code becomes the
 * column of the lines after them at the same level.
 */
public class ASAutoIndent extends BaseAutoIndent
{
	private enum Kind
	{
		BRACE, PAREN, BRACKET, CASE
	}

	/**
	 * An open brace, parenthesis, bracket or case label.
	 */
	private static class Item
	{
		final Kind kind;

		/** the column a line starting with the closer lines up with */
		int column;

		/** the column of the lines inside */
		int contentsColumn;

		/** the line the opener is on */
		final int line;

		boolean isSwitch;

		/** the column of the first line of the current statement inside a brace or label */
		int statementColumn;

		Item(Kind kind, int line, int column, int contentsColumn)
		{
			this.kind = kind;
			this.line = line;
			this.column = column;
			this.contentsColumn = contentsColumn;
			this.statementColumn = contentsColumn;
		}

		public String toString()
		{
			return "[" + kind + " line " + (line + 1) + " " + column + "/" + contentsColumn + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
	}

	/**
	 * Re-indents against the whole document, with the top level at column 0.
	 */
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine)
			throws BadLocationException
	{
		return buildIndentInfo(doc, startLine, endLine, 0, doc.getLength(), 0);
	}

	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine,
			int startBoundary, int endBoundary, int baseColumn) throws BadLocationException
	{
		HashMap<Integer, ReindentInfo> emitInfo = new HashMap<Integer, ReindentInfo>();
		if (endLine < startLine || startLine >= doc.getNumberOfLines())
		{
			return emitInfo;
		}
		endLine = Math.min(endLine, doc.getNumberOfLines() - 1);

		int indentSize = getIndentSize();
		boolean indentPackage = getBoolean("indentPackageContents"); //$NON-NLS-1$
		boolean indentSwitch = getBoolean("indentSwitchContents"); //$NON-NLS-1$
		boolean alignParams = getBoolean("indentAlignFunctionParams"); //$NON-NLS-1$

		int endOfEndLine = getOffsetForEndOfLine(doc, doc.getLineOffset(endLine));
		endBoundary = Math.min(endBoundary, endOfEndLine);
		startBoundary = Math.max(0, Math.min(startBoundary, endBoundary));
		String text = doc.get(startBoundary, endBoundary - startBoundary);
		IASToken[] tokens = ScannerFactory.getRepairingScanner(true, "").getTokens(text); //$NON-NLS-1$

		Stack<Item> stack = new Stack<Item>();
		int firstLine = doc.getLineOfOffset(startBoundary);
		int curLine = firstLine - 1;
		// the line's column once re-indented, and the offset its code starts at
		int lineColumn = baseColumn;
		int topStatementColumn = baseColumn;
		boolean atStatementStart = true;
		boolean continuation = false;
		boolean pendingSwitch = false;
		boolean pendingPackage = false;
		// the last token that is not a comment, and the one before it
		IASToken previous = null;
		// a ')' that closed the parentheses of if, for, while or with
		boolean previousClosedControl = false;
		Stack<Boolean> controlParens = new Stack<Boolean>();

		for (int t = 0; t < tokens.length; t++)
		{
			IASToken token = tokens[t];
			ASTokenKind kind = token.getTokenKind();
			int tokenStart = startBoundary + token.getStart();
			int tokenLine = doc.getLineOfOffset(tokenStart);
			int tokenEndLine = doc.getLineOfOffset(startBoundary + Math.max(token.getStart(), token.getEnd() - 1));
			boolean isComment = kind == ASTokenKind.COMMENT;

			if (tokenLine != curLine)
			{
				// lines without a token of their own: blank lines, or inside a comment or string
				// (those were handled with their token)
				for (int i = curLine + 1; i < tokenLine; i++)
				{
					if (i >= startLine && i <= endLine)
					{
						emitToColumn(emitInfo, doc, i, contentsColumn(stack, baseColumn), "emit (blank)"); //$NON-NLS-1$
					}
				}

				Item top = stack.isEmpty() ? null : stack.peek();
				boolean closer = kind == ASTokenKind.SCOPE_CLOSE || kind == ASTokenKind.PAREN_CLOSE
						|| kind == ASTokenKind.BRACKET_CLOSE;
				boolean label = !isComment && (isWord(token, "case") || isWord(token, "default")) //$NON-NLS-1$ //$NON-NLS-2$
						&& switchBrace(stack) != null && isLabel(tokens, t);
				boolean continues = !closer && !label && kind != ASTokenKind.SCOPE_OPEN && !isComment
						&& (continuation || previousClosedControl) && (top == null || top.kind == Kind.BRACE
						|| top.kind == Kind.CASE);

				int column;
				if (closer)
				{
					Item opener = findOpener(stack, kind);
					column = opener != null ? opener.column : contentsColumn(stack, baseColumn);
				}
				else if (label)
				{
					Item sw = switchBrace(stack);
					column = sw.column + (indentSwitch ? indentSize : 0);
				}
				else
				{
					column = contentsColumn(stack, baseColumn) + (continues ? indentSize : 0);
				}

				if (tokenLine >= startLine && tokenLine <= endLine)
				{
					emitToColumn(emitInfo, doc, tokenLine, column, null);
				}
				else if (tokenLine < startLine)
				{
					// a line left as it stands: its code sets the column of its level
					int actual = doc.getStartColumnForLine(tokenLine);
					if (!closer && !label && !continues && !isComment && top != null)
					{
						top.contentsColumn = actual;
					}
					column = actual;
				}
				lineColumn = column;

				if (label)
				{
					if (!stack.isEmpty() && stack.peek().kind == Kind.CASE)
					{
						stack.pop();
					}
					stack.push(new Item(Kind.CASE, tokenLine, column, column + indentSize));
				}
				if (atStatementStart || closer || label)
				{
					if (stack.isEmpty())
					{
						topStatementColumn = column;
					}
					else
					{
						stack.peek().statementColumn = column;
					}
				}

				// the lines inside a block comment or string token
				if (tokenEndLine > tokenLine)
				{
					boolean blockComment = isComment && token.getText().startsWith("/*"); //$NON-NLS-1$
					int commentColumn = column;
					if (isComment && tokenStart > doc.getLineOffset(tokenLine) + leadingWhitespace(doc, tokenLine))
					{
						// the comment follows code on its line
						commentColumn = contentsColumn(stack, baseColumn);
					}
					for (int i = tokenLine + 1; i <= tokenEndLine && blockComment; i++)
					{
						IRegion lineInfo = doc.getLineInformation(i);
						String lineText = doc.get(lineInfo.getOffset(), lineInfo.getLength()).trim();
						if (i >= startLine && i <= endLine)
						{
							emitToColumn(emitInfo, doc, i, commentColumn + (lineText.startsWith("*") ? 1 : 0), //$NON-NLS-1$
									"emit (comment)"); //$NON-NLS-1$
						}
						else if (i < startLine)
						{
							int actual = doc.getStartColumnForLine(i);
							commentColumn = lineText.startsWith("*") ? Math.max(0, actual - 1) : actual; //$NON-NLS-1$
						}
					}
				}
				curLine = tokenEndLine;
				if (fDoDebug)
				{
					Debug("line " + (tokenLine + 1) + " column " + column + " " + stack); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			else if (tokenEndLine > curLine)
			{
				curLine = tokenEndLine;
			}

			if (isComment)
			{
				continue;
			}

			// --- the token's effect on the open items
			boolean closedControl = false;
			switch (kind)
			{
				case SCOPE_OPEN:
				{
					int column = braceColumn(stack, tokenLine, lineColumn, topStatementColumn);
					int contents = column + (pendingPackage && !indentPackage ? 0 : indentSize);
					Item item = new Item(Kind.BRACE, tokenLine, column, contents);
					item.isSwitch = pendingSwitch;
					stack.push(item);
					pendingSwitch = false;
					pendingPackage = false;
					atStatementStart = true;
					break;
				}
				case SCOPE_CLOSE:
				{
					popTo(stack, Kind.BRACE);
					atStatementStart = true;
					break;
				}
				case PAREN_OPEN:
				case BRACKET_OPEN:
				{
					int contents = lineColumn + indentSize;
					if (kind == ASTokenKind.PAREN_OPEN && alignParams && t + 1 < tokens.length)
					{
						IASToken next = tokens[t + 1];
						int nextOffset = startBoundary + next.getStart();
						if (next.getTokenKind() != ASTokenKind.COMMENT && doc.getLineOfOffset(nextOffset) == tokenLine
								&& next.getTokenKind() != ASTokenKind.PAREN_CLOSE)
						{
							contents = lineColumn + doc.getColumnForOffset(nextOffset)
									- doc.getStartColumnForLine(tokenLine);
						}
					}
					Item item = new Item(kind == ASTokenKind.PAREN_OPEN ? Kind.PAREN : Kind.BRACKET, tokenLine,
							lineColumn, contents);
					stack.push(item);
					if (kind == ASTokenKind.PAREN_OPEN)
					{
						controlParens.push(previous != null && (isWord(previous, "if") || isWord(previous, "for") //$NON-NLS-1$ //$NON-NLS-2$
								|| isWord(previous, "while") || isWord(previous, "with") //$NON-NLS-1$ //$NON-NLS-2$
								|| isWord(previous, "each"))); //$NON-NLS-1$
					}
					atStatementStart = false;
					break;
				}
				case PAREN_CLOSE:
				{
					if (popTo(stack, Kind.PAREN) && !controlParens.isEmpty())
					{
						closedControl = controlParens.pop();
					}
					atStatementStart = false;
					break;
				}
				case BRACKET_CLOSE:
				{
					popTo(stack, Kind.BRACKET);
					atStatementStart = false;
					break;
				}
				case SEMICOLON:
				{
					if (stack.isEmpty() || stack.peek().kind != Kind.PAREN)
					{
						atStatementStart = true;
						pendingSwitch = false;
						pendingPackage = false;
					}
					break;
				}
				case COLON:
				{
					// the colon ending a case label starts the statements under it
					atStatementStart = !stack.isEmpty() && stack.peek().kind == Kind.CASE
							&& stack.peek().line == tokenLine && isLabelColon(tokens, t);
					break;
				}
				default:
				{
					if (isWord(token, "switch")) //$NON-NLS-1$
					{
						pendingSwitch = true;
					}
					else if (isWord(token, "package")) //$NON-NLS-1$
					{
						pendingPackage = true;
					}
					atStatementStart = false;
					break;
				}
			}
			// a control header without braces, or else / do, makes the next line continue the statement
			previousClosedControl = closedControl || isWord(token, "else") || isWord(token, "do"); //$NON-NLS-1$ //$NON-NLS-2$
			continuation = (kind == ASTokenKind.OPERATOR && !"++".equals(token.getText()) //$NON-NLS-1$
					&& !"--".equals(token.getText())) || kind == ASTokenKind.DOT; //$NON-NLS-1$
			previous = token;
		}

		// the lines after the last token
		for (int i = curLine + 1; i <= endLine; i++)
		{
			if (i >= startLine)
			{
				Item top = stack.isEmpty() ? null : stack.peek();
				boolean continues = (continuation || previousClosedControl)
						&& (top == null || top.kind == Kind.BRACE || top.kind == Kind.CASE);
				emitToColumn(emitInfo, doc, i, contentsColumn(stack, baseColumn) + (continues ? indentSize : 0),
						"emit (post)"); //$NON-NLS-1$
			}
		}
		return emitInfo;
	}

	/**
	 * @return the column of the lines inside the innermost open item, or the base column
	 */
	private static int contentsColumn(Stack<Item> stack, int baseColumn)
	{
		return stack.isEmpty() ? baseColumn : stack.peek().contentsColumn;
	}

	/**
	 * The column a '{' opens its block at: the column of the line that opened the innermost parenthesis
	 * or bracket when the '{' is on that line (a function passed as an argument), the column of the
	 * '{' line when such an opener is on an earlier line, else the start of the statement it ends.
	 */
	private static int braceColumn(Stack<Item> stack, int line, int lineColumn, int topStatementColumn)
	{
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			Item item = stack.get(i);
			if (item.kind == Kind.PAREN || item.kind == Kind.BRACKET)
			{
				return item.line == line ? item.column : lineColumn;
			}
			if (item.kind == Kind.BRACE || item.kind == Kind.CASE)
			{
				return Math.min(item.statementColumn, lineColumn);
			}
		}
		return Math.min(topStatementColumn, lineColumn);
	}

	/**
	 * @return the open item a closer of this kind closes, or null
	 */
	private static Item findOpener(Stack<Item> stack, ASTokenKind closer)
	{
		Kind wanted = closer == ASTokenKind.SCOPE_CLOSE ? Kind.BRACE : closer == ASTokenKind.PAREN_CLOSE ? Kind.PAREN
				: Kind.BRACKET;
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			Item item = stack.get(i);
			if (item.kind == wanted)
			{
				return item;
			}
			if (item.kind != Kind.CASE && wanted != Kind.BRACE)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Closes the innermost open item of the kind and what is open inside it (case labels, unclosed
	 * parentheses of a brace).
	 * 
	 * @return false if no such item is open (the closer is then ignored)
	 */
	private static boolean popTo(Stack<Item> stack, Kind kind)
	{
		int index = -1;
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			if (stack.get(i).kind == kind)
			{
				index = i;
				break;
			}
			if (kind != Kind.BRACE && stack.get(i).kind == Kind.BRACE)
			{
				break;
			}
		}
		if (index == -1)
		{
			return false;
		}
		while (stack.size() > index)
		{
			stack.pop();
		}
		return true;
	}

	/**
	 * @return the innermost open brace when it is a switch's (a case label may be open above it)
	 */
	private static Item switchBrace(Stack<Item> stack)
	{
		int i = stack.size() - 1;
		if (i >= 0 && stack.get(i).kind == Kind.CASE)
		{
			i--;
		}
		return i >= 0 && stack.get(i).kind == Kind.BRACE && stack.get(i).isSwitch ? stack.get(i) : null;
	}

	/**
	 * @return true if the case or default at the index is a label: a ':' follows before any ';' or
	 *         brace
	 */
	private static boolean isLabel(IASToken[] tokens, int index)
	{
		for (int i = index + 1; i < tokens.length; i++)
		{
			ASTokenKind kind = tokens[i].getTokenKind();
			if (kind == ASTokenKind.COLON)
			{
				return true;
			}
			if (kind == ASTokenKind.SEMICOLON || kind == ASTokenKind.SCOPE_OPEN || kind == ASTokenKind.SCOPE_CLOSE)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * @return true if the ':' at the index is the first one after the case or default starting its
	 *         line
	 */
	private static boolean isLabelColon(IASToken[] tokens, int index)
	{
		for (int i = index - 1; i >= 0; i--)
		{
			if (isWord(tokens[i], "case") || isWord(tokens[i], "default")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return true;
			}
			ASTokenKind kind = tokens[i].getTokenKind();
			if (kind == ASTokenKind.COLON || kind == ASTokenKind.SEMICOLON || kind == ASTokenKind.SCOPE_OPEN
					|| kind == ASTokenKind.SCOPE_CLOSE)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * @return true if the token is the word (a keyword or a name)
	 */
	private static boolean isWord(IASToken token, String word)
	{
		if (token == null || !word.equals(token.getText()))
		{
			return false;
		}
		ASTokenKind kind = token.getTokenKind();
		return kind == ASTokenKind.KEYWORD || kind == ASTokenKind.IDENTIFIER;
	}

	/**
	 * @return the number of whitespace characters starting the line
	 */
	private static int leadingWhitespace(IFlexDocument doc, int line) throws BadLocationException
	{
		IRegion region = doc.getLineInformation(line);
		return doc.findEndOfWhitespace(region.getOffset(), region.getOffset() + region.getLength())
				- region.getOffset();
	}

	/**
	 * @return the ActionScript preference, true when it cannot be read
	 */
	private static boolean getBoolean(String key)
	{
		ASCorePlugin plugin = ASCorePlugin.getDefault();
		if (plugin == null)
		{
			return true;
		}
		IPreferenceStore store = plugin.getPreferenceStore();
		return store == null || !store.contains(key) ? true : store.getBoolean(key);
	}
}
