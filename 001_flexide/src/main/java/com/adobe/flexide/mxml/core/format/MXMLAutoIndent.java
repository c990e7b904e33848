package com.adobe.flexide.mxml.core.format;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * Computes per-line indentation for MXML by walking the tags with a stack of the columns of the
 * open elements: the content of an element goes one indent past the line its start tag is on, its
 * end tag back at that column, and the continued attribute lines of a start tag one indent past
 * it. The script of a CDATA section goes one indent past its start, one more inside each pair of
 * braces, and the end of the section lines up with its start. Lines inside comments and processing
 * instructions are left as they are.
 */
public class MXMLAutoIndent extends BaseAutoIndent
{
	private static final int NORMAL = 0;
	private static final int IN_TAG = 1;
	private static final int IN_COMMENT = 2;
	private static final int IN_CDATA = 3;
	private static final int IN_DECLARATION = 4;

	/**
	 * Reindents against the whole document, with top-level lines at column 0.
	 */
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine)
			throws BadLocationException
	{
		return buildIndentInfo(doc, startLine, endLine, 0, doc.getLength(), 0);
	}

	/**
	 * Returns reindent info keyed by document line, only for lines startLine through endLine. Lines
	 * read outside that range emit nothing; their own indentation is the base for those after them.
	 */
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine,
			int startBoundary, int endBoundary, int baseColumn) throws BadLocationException
	{
		HashMap<Integer, ReindentInfo> emitInfo = new HashMap<Integer, ReindentInfo>();
		int indentSize = getIndentSize();
		endLine = Math.min(endLine, doc.getNumberOfLines() - 1);
		endBoundary = Math.min(endBoundary, doc.getLength());
		Stack<Integer> openColumns = new Stack<Integer>();
		int mode = NORMAL;
		int tagColumn = 0;
		int cdataColumn = 0;
		int braceDepth = 0;
		char quote = 0;

		int firstLine = doc.getLineOfOffset(startBoundary);
		for (int line = firstLine; line <= endLine; line++)
		{
			IRegion region = doc.getLineInformation(line);
			int lineStart = Math.max(region.getOffset(), startBoundary);
			int lineEnd = Math.min(region.getOffset() + region.getLength(), endBoundary);
			if (lineEnd < lineStart)
				break;
			String text = doc.get(lineStart, lineEnd - lineStart);
			String trimmed = text.trim();

			// the column of this line
			int column = -1;
			if (lineStart == region.getOffset())
			{
				if (mode == IN_TAG)
				{
					column = trimmed.startsWith(">") || trimmed.startsWith("/>") ? tagColumn : tagColumn + indentSize; //$NON-NLS-1$ //$NON-NLS-2$
				}
				else if (mode == IN_CDATA && trimmed.startsWith("]]>")) //$NON-NLS-1$
				{
					// the end of a CDATA section lines up with its start
					column = cdataColumn;
				}
				else if (mode == IN_CDATA)
				{
					int depth = trimmed.startsWith("}") ? braceDepth - 1 : braceDepth; //$NON-NLS-1$
					column = cdataColumn + indentSize * (1 + Math.max(depth, 0));
				}
				else if (mode == NORMAL)
				{
					if (trimmed.startsWith("</")) //$NON-NLS-1$
						column = openColumns.isEmpty() ? baseColumn : openColumns.peek();
					else
						column = openColumns.isEmpty() ? baseColumn : openColumns.peek() + indentSize;
				}
			}
			if (column != -1 && line >= startLine)
				emitToColumn(emitInfo, doc, line, column, null);
			int lineColumn = getAdjustedColumnForLine(doc, emitInfo, line);

			// follow the markup of the line
			int i = 0;
			int length = text.length();
			while (i < length)
			{
				char c = text.charAt(i);
				switch (mode)
				{
					case IN_COMMENT:
						if (text.startsWith("-->", i)) //$NON-NLS-1$
						{
							mode = NORMAL;
							i += 3;
							continue;
						}
						break;
					case IN_CDATA:
						if (text.startsWith("]]>", i)) //$NON-NLS-1$
						{
							mode = NORMAL;
							i += 3;
							continue;
						}
						if (c == '{')
							braceDepth++;
						else if (c == '}' && braceDepth > 0)
							braceDepth--;
						break;
					case IN_DECLARATION:
						if (c == '>')
							mode = NORMAL;
						break;
					case IN_TAG:
						if (quote != 0)
						{
							if (c == quote)
								quote = 0;
						}
						else if (c == '"' || c == '\'')
						{
							quote = c;
						}
						else if (text.startsWith("/>", i)) //$NON-NLS-1$
						{
							mode = NORMAL;
							i += 2;
							continue;
						}
						else if (c == '>')
						{
							openColumns.push(tagColumn);
							mode = NORMAL;
						}
						break;
					default:
						if (c != '<')
							break;
						if (text.startsWith("<!--", i)) //$NON-NLS-1$
						{
							mode = IN_COMMENT;
							i += 4;
							continue;
						}
						if (text.startsWith("<![CDATA[", i)) //$NON-NLS-1$
						{
							mode = IN_CDATA;
							cdataColumn = lineColumn;
							braceDepth = 0;
							i += 9;
							continue;
						}
						if (text.startsWith("<?", i) || text.startsWith("<!", i)) //$NON-NLS-1$ //$NON-NLS-2$
						{
							mode = IN_DECLARATION;
							i += 2;
							continue;
						}
						if (text.startsWith("</", i)) //$NON-NLS-1$
						{
							if (!openColumns.isEmpty())
								openColumns.pop();
							// the end tag runs to its '>'
							int close = text.indexOf('>', i);
							i = close == -1 ? length : close + 1;
							continue;
						}
						if (i + 1 < length && (Character.isLetter(text.charAt(i + 1)) || text.charAt(i + 1) == '_'))
						{
							mode = IN_TAG;
							quote = 0;
							tagColumn = lineColumn;
						}
						break;
				}
				i++;
			}
		}
		return emitInfo;
	}
}
