package com.adobe.flexide.editorcore.strategies;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.format.BaseAutoIndent.ReindentInfo;
import com.adobe.flexide.editorcore.format.ScratchFlexDocument;

import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * The base of the auto-edit strategies of the Flex editors: what they do on Enter, on a brace or
 * keyword typed at the start of a line, on Tab and on paste, each with the indenter of the language.
 * The indenter reads the text the change would give (a scratch copy of the document up to the change)
 * and the command is changed so that its result is indented as the indenter says.
 */
public abstract class FlexAbstractAutoEditStrategy implements IAutoEditStrategy
{
    /**
     * Enter after an opening brace: the new line is indented one level in, and the closing brace is
     * added on the line after it, lined up with the code that opened the block. The caret goes on the
     * new inner line.
     */
    protected void autoAddCloseBraceAfterNewline(IFlexDocument document, DocumentCommand command,
            BaseAutoIndent indenter) throws BadLocationException
    {
        String delimiter = command.text;
        int line = document.getLineOfOffset(command.offset);
        String before = document.get(0, command.offset);
        IFlexDocument scratch = new ScratchFlexDocument(before + delimiter + delimiter + "}"); //$NON-NLS-1$
        HashMap<Integer, ReindentInfo> info = indenter.buildIndentInfo(scratch, line + 1, line + 2);
        int outer = info.containsKey(line + 2) ? info.get(line + 2).column : document.getStartColumnForLine(line);
        int inner = info.containsKey(line + 1) ? info.get(line + 1).column : outer + indenter.getIndentSize();

        String innerIndent = indenter.getIndentString(inner);
        command.text = delimiter + innerIndent + delimiter + indenter.getIndentString(outer) + "}"; //$NON-NLS-1$
        command.caretOffset = command.offset + delimiter.length() + innerIndent.length();
        command.shiftsCaret = false;
    }

    /**
     * Enter: the new line is indented as the indenter says for the code before it; the whitespace after
     * the caret is dropped, so the text moved to the new line starts at that column.
     */
    protected void autoIndentAfterNewline(IFlexDocument document, DocumentCommand command, BaseAutoIndent indenter)
            throws BadLocationException
    {
        int line = document.getLineOfOffset(command.offset);
        IRegion region = document.getLineInformation(document.getLineOfOffset(command.offset + command.length));
        int lineEnd = region.getOffset() + region.getLength();
        int afterStart = Math.min(command.offset + command.length, lineEnd);
        int afterWhitespace = document.findEndOfWhitespace(afterStart, lineEnd, true);
        String rest = document.get(afterWhitespace, lineEnd - afterWhitespace);

        IFlexDocument scratch = new ScratchFlexDocument(document.get(0, command.offset) + command.text + rest);
        HashMap<Integer, ReindentInfo> info = indenter.buildIndentInfo(scratch, line + 1, line + 1);
        int column = info.containsKey(line + 1) ? info.get(line + 1).column : document.getStartColumnForLine(line);

        command.length = afterWhitespace - command.offset;
        command.text = command.text + indenter.getIndentString(column);
    }

    /**
     * Enter without the language's indenter: the new line starts with the whitespace that starts the
     * line of the caret (up to the caret).
     */
    protected void smartIndentAfterNewlineGeneric(IDocument document, DocumentCommand command)
    {
        if (command.offset == -1 || document.getLength() == 0)
        {
            return;
        }
        try
        {
            int offset = command.offset == document.getLength() ? command.offset - 1 : command.offset;
            IRegion region = document.getLineInformationOfOffset(offset);
            int start = region.getOffset();
            int end = Math.min(start + region.getLength(), command.offset);
            int whitespaceEnd = start;
            while (whitespaceEnd < end)
            {
                char c = document.getChar(whitespaceEnd);
                if (c != ' ' && c != '\t')
                {
                    break;
                }
                whitespaceEnd++;
            }
            command.text = command.text + document.get(start, whitespaceEnd - start);
        }
        catch (BadLocationException e)
        {
            // leave the command as it is
        }
    }

    /**
     * A character typed on a line where only whitespace (or the start of the keyword it completes, as
     * "els" for "else") precedes it: the line is re-indented as the indenter says for the line with the
     * character, within the same change.
     */
    protected void autoIndentLineContainingNewCharacter(IFlexDocument document, DocumentCommand command,
            BaseAutoIndent indenter) throws BadLocationException
    {
        int line = document.getLineOfOffset(command.offset);
        IRegion region = document.getLineInformation(line);
        int lineStart = region.getOffset();
        int lineEnd = lineStart + region.getLength();
        int afterStart = Math.min(command.offset + command.length, lineEnd);

        String changedLine = document.get(lineStart, command.offset - lineStart) + command.text
                + document.get(afterStart, lineEnd - afterStart);
        IFlexDocument scratch = new ScratchFlexDocument(document.get(0, lineStart) + changedLine);
        HashMap<Integer, ReindentInfo> info = indenter.buildIndentInfo(scratch, line, line);
        if (!info.containsKey(line))
        {
            return;
        }

        int whitespaceEnd = document.findEndOfWhitespace(lineStart, command.offset, true);
        String indent = indenter.getIndentString(info.get(line).column);
        if (indent.equals(document.get(lineStart, whitespaceEnd - lineStart)))
        {
            return;
        }
        command.text = indent + document.get(whitespaceEnd, command.offset - whitespaceEnd) + command.text;
        command.length = command.offset + command.length - lineStart;
        command.offset = lineStart;
    }

    /**
     * Tab: when an indent is made of spaces in the Flex preferences, the tab becomes the spaces that
     * reach the next indent column.
     */
    protected void handleTabKey(IFlexDocument document, DocumentCommand command) throws BadLocationException
    {
        BaseAutoIndent sizes = new BaseAutoIndent()
        {
            public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine)
            {
                return new HashMap<Integer, ReindentInfo>();
            }

            public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine,
                    int startBoundary, int endBoundary, int baseColumn)
            {
                return new HashMap<Integer, ReindentInfo>();
            }
        };
        if (sizes.getIndentString(sizes.getIndentSize()).indexOf('\t') != -1)
        {
            // indents are tabs: a tab is what the user wants
            return;
        }
        int column = document.getColumnForOffset(command.offset);
        int size = sizes.getIndentSize();
        int next = (column / size + 1) * size;
        StringBuilder spaces = new StringBuilder();
        for (int i = column; i < next; i++)
        {
            spaces.append(' ');
        }
        command.text = spaces.toString();
    }

    /**
     * Paste of several lines: the pasted block is moved as a whole to the column the indenter gives its
     * first line (the first line that starts a line of the document), keeping the indentation of its
     * lines relative to one another.
     */
    protected void smartPaste(IFlexDocument document, DocumentCommand command, BaseAutoIndent indenter)
            throws BadLocationException
    {
        String text = command.text;
        String[] delimiters = document.getLegalLineDelimiters();
        int line = document.getLineOfOffset(command.offset);
        IRegion region = document.getLineInformation(line);
        int lineStart = region.getOffset();
        boolean startsLine = document.get(lineStart, command.offset - lineStart).trim().length() == 0;

        // the pasted lines
        java.util.List<String> lines = new java.util.ArrayList<String>();
        java.util.List<String> lineDelimiters = new java.util.ArrayList<String>();
        int position = 0;
        while (true)
        {
            int[] found = TextUtilities.indexOf(delimiters, text, position);
            if (found[0] == -1)
            {
                lines.add(text.substring(position));
                lineDelimiters.add(""); //$NON-NLS-1$
                break;
            }
            lines.add(text.substring(position, found[0]));
            lineDelimiters.add(delimiters[found[1]]);
            position = found[0] + delimiters[found[1]].length();
        }

        int first = startsLine ? 0 : 1;
        while (first < lines.size() && lines.get(first).trim().length() == 0)
        {
            first++;
        }
        if (first >= lines.size())
        {
            return;
        }

        // the text as pasted, the whitespace before the caret dropped when the paste starts the line
        int replaceStart = startsLine ? lineStart : command.offset;
        String before = document.get(0, replaceStart);
        StringBuilder pasted = new StringBuilder();
        for (int i = 0; i < lines.size(); i++)
        {
            pasted.append(lines.get(i)).append(lineDelimiters.get(i));
        }
        int afterStart = command.offset + command.length;
        IFlexDocument scratch = new ScratchFlexDocument(before + pasted
                + document.get(afterStart, document.getLength() - afterStart));
        HashMap<Integer, ReindentInfo> info = indenter.buildIndentInfo(scratch, line + first, line + first);
        if (!info.containsKey(line + first))
        {
            return;
        }
        int delta = info.get(line + first).column - scratch.getStartColumnForLine(line + first);
        if (delta == 0 && !startsLine)
        {
            return;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.size(); i++)
        {
            String pastedLine = lines.get(i);
            if (i >= first && pastedLine.trim().length() > 0)
            {
                int whitespaceEnd = 0;
                while (whitespaceEnd < pastedLine.length()
                        && (pastedLine.charAt(whitespaceEnd) == ' ' || pastedLine.charAt(whitespaceEnd) == '\t'))
                {
                    whitespaceEnd++;
                }
                int column = scratch.getStartColumnForLine(line + i) + delta;
                pastedLine = indenter.getIndentString(column) + pastedLine.substring(whitespaceEnd);
            }
            result.append(pastedLine).append(lineDelimiters.get(i));
        }
        command.length = command.offset + command.length - replaceStart;
        command.offset = replaceStart;
        command.text = result.toString();
    }
}
