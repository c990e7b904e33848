package com.adobe.flexide.editorcore.format;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * The base of the indenters of the Flex languages. A language's indenter works out, from the
 * structure of the code, the column each line of a range should start at (buildIndentInfo, a
 * ReindentInfo per line); the base applies those columns to the document (correctIndentation) and
 * offers the helpers the indenters share.
 * <p>
 * Columns count a tab up to the next tab stop of the text editors; the whitespace written for a column
 * follows the text editors' tabs-or-spaces preference. One indent is as wide as the indent string of
 * the Flex preferences.
 */
public abstract class BaseAutoIndent
{
	/**
	 * Prints the indenter's reasoning to fConsoleStream when true.
	 */
	protected boolean fDoDebug = false;

	protected PrintStream fConsoleStream = System.out;

	/**
	 * The column a line is to start at.
	 */
	public static class ReindentInfo
	{
		public final int line;

		public final int column;

		public ReindentInfo(int line, int column)
		{
			this.line = line;
			this.column = column;
		}

		public String toString()
		{
			return "line " + (line + 1) + " -> column " + column; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Works out the columns of the lines startLine..endLine (0-based), reading the whole document.
	 * 
	 * @return the column of each line it decided, by line; a line it leaves as it is has no entry
	 */
	public abstract HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine)
			throws BadLocationException;

	/**
	 * Works out the columns of the lines startLine..endLine, reading only the text between
	 * startBoundary and endBoundary, where the code at the top level starts at baseColumn (for
	 * example a script block inside another language).
	 */
	public abstract HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine,
			int startBoundary, int endBoundary, int baseColumn) throws BadLocationException;

	/**
	 * Re-indents the lines startLine..endLine of the document.
	 */
	public void correctIndentation(IFlexDocument doc, int startLine, int endLine) throws BadLocationException
	{
		applyIndentInfo(doc, buildIndentInfo(doc, startLine, endLine));
	}

	/**
	 * Re-indents the lines startLine..endLine of a part of the document (see the six-argument
	 * buildIndentInfo).
	 */
	public void correctIndentation(IFlexDocument doc, int startLine, int endLine, int startBoundary,
			int endBoundary, int baseColumn) throws BadLocationException
	{
		applyIndentInfo(doc, buildIndentInfo(doc, startLine, endLine, startBoundary, endBoundary, baseColumn));
	}

	/**
	 * Replaces the leading whitespace of each line of the map with the whitespace of its column. Lines
	 * already right are not touched, and empty lines stay empty.
	 */
	public void applyIndentInfo(IFlexDocument doc, Map<Integer, ReindentInfo> info) throws BadLocationException
	{
		List<Integer> lines = new ArrayList<Integer>(info.keySet());
		// from the last line up, so the offsets of the lines still to do do not move
		Collections.sort(lines, Collections.reverseOrder());
		for (Integer line : lines)
		{
			if (line < 0 || line >= doc.getNumberOfLines())
			{
				continue;
			}
			IRegion region = doc.getLineInformation(line);
			if (region.getLength() == 0)
			{
				continue;
			}
			int start = region.getOffset();
			int end = doc.findEndOfWhitespace(start, start + region.getLength());
			String current = doc.get(start, end - start);
			String wanted = getIndentString(info.get(line).column);
			if (!current.equals(wanted))
			{
				doc.replace(start, end - start, wanted);
			}
		}
	}

	/**
	 * @return the whitespace that indents to the column: tabs then spaces when the indent string of the
	 *         Flex preferences is a tab, spaces otherwise
	 */
	public String getIndentString(int column)
	{
		column = Math.max(0, column);
		String indent = getFlexIndentString();
		int tabWidth = WhitespaceUtility.getTabWidth();
		StringBuilder whitespace = new StringBuilder();
		if (indent != null && indent.startsWith("\t") && tabWidth > 0) //$NON-NLS-1$
		{
			for (int i = 0; i < column / tabWidth; i++)
			{
				whitespace.append('\t');
			}
			column %= tabWidth;
		}
		else if (indent == null)
		{
			return WhitespaceUtility.convertColumnToWhitespace(column);
		}
		for (int i = 0; i < column; i++)
		{
			whitespace.append(' ');
		}
		return whitespace.toString();
	}

	/**
	 * @return the text of one indent of the Flex preferences, or null if they cannot be read
	 */
	private static String getFlexIndentString()
	{
		try
		{
			return FlexProjectCore.getDefault().getIndentString();
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * @return the width of one indent in columns
	 */
	public int getIndentSize()
	{
		String indent = getFlexIndentString();
		int size = indent == null ? 0 : WhitespaceUtility.convertWhitespaceToColumn(indent);
		if (size <= 0)
		{
			size = WhitespaceUtility.getTabWidth();
		}
		return size > 0 ? size : 4;
	}

	/**
	 * Records that the line is to start at the column (0 if negative).
	 */
	protected void emitToColumn(HashMap<Integer, ReindentInfo> emitInfo, IFlexDocument doc, int line, int column,
			String debugMessage) throws BadLocationException
	{
		column = Math.max(0, column);
		emitInfo.put(line, new ReindentInfo(line, column));
		if (fDoDebug)
		{
			Debug((debugMessage == null ? "emit" : debugMessage) + ": line " + (line + 1) + " -> column " + column //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " (was " + doc.getStartColumnForLine(line) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the offset of the end of the line holding the offset (before its delimiter)
	 */
	protected int getOffsetForEndOfLine(IFlexDocument doc, int offset) throws BadLocationException
	{
		IRegion region = doc.getLineInformationOfOffset(offset);
		return region.getOffset() + region.getLength();
	}

	/**
	 * @return the column the line starts at once re-indented: the column decided for it, or the column
	 *         it starts at now if none was
	 */
	protected int getAdjustedColumnForLine(IFlexDocument doc, HashMap<Integer, ReindentInfo> emitInfo, int line)
			throws BadLocationException
	{
		ReindentInfo info = emitInfo.get(line);
		return info != null ? info.column : doc.getStartColumnForLine(line);
	}

	protected void Debug()
	{
		Debug(""); //$NON-NLS-1$
	}

	protected void Debug(String message)
	{
		if (fDoDebug)
		{
			fConsoleStream.println(message);
		}
	}
}
