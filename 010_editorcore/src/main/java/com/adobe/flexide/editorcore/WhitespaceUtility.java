package com.adobe.flexide.editorcore;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;

/**
 * Whitespace and indentation helpers. Columns follow the text editors' tab width, and indentation uses
 * spaces or tabs as the text editors' preference says.
 */
public class WhitespaceUtility
{
	private static IPreferenceStore getStore()
	{
		return EditorsUI.getPreferenceStore();
	}

	public static int getTabWidth()
	{
		return getStore().getInt(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_TAB_WIDTH);
	}

	/**
	 * @return the column reached after the text, a tab moving to the next tab stop.
	 */
	public static int convertWhitespaceToColumn(String whitespace)
	{
		int tabWidth = getTabWidth();
		int column = 0;
		for (int i = 0; i < whitespace.length(); i++)
		{
			column = whitespace.charAt(i) == '\t' && tabWidth > 0 ? (column / tabWidth + 1) * tabWidth : column + 1;
		}
		return column;
	}

	/**
	 * @return the whitespace that indents to the column.
	 */
	public static String convertColumnToWhitespace(int column)
	{
		int tabWidth = getTabWidth();
		StringBuilder whitespace = new StringBuilder();
		if (!getStore().getBoolean(AbstractDecoratedTextEditorPreferenceConstants.EDITOR_SPACES_FOR_TABS) && tabWidth > 0)
		{
			for (int i = 0; i < column / tabWidth; i++)
			{
				whitespace.append('\t');
			}
			column %= tabWidth;
		}
		for (int i = 0; i < column; i++)
		{
			whitespace.append(' ');
		}
		return whitespace.toString();
	}

	/**
	 * @return the whitespace that indents to the column plus a number of indents.
	 */
	public static String convertColumnPlusIndentsToWhitespace(int column, int indents)
	{
		return convertColumnToWhitespace(column + indents * getTabWidth());
	}

	/**
	 * @return the offset of the last non-whitespace character before the offset, or -1.
	 */
	public static int getPrecedingNonWhitespaceCharOffset(IFlexDocument document, int offset) throws BadLocationException
	{
		for (int i = offset - 1; i >= 0; i--)
		{
			if (!Character.isWhitespace(document.getChar(i)))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the last non-whitespace character before the offset, or null.
	 */
	public static Character getPrecedingNonWhitespaceChar(IFlexDocument document, int offset) throws BadLocationException
	{
		int found = getPrecedingNonWhitespaceCharOffset(document, offset);
		return found < 0 ? null : Character.valueOf(document.getChar(found));
	}

	/**
	 * @return true if the text is one of the document's line delimiters.
	 */
	public static boolean isLineDelimiter(IDocument document, String text)
	{
		return TextUtilities.equals(document.getLegalLineDelimiters(), text) > -1;
	}

	/**
	 * @return true if only whitespace stands between the start of the offset's line and the offset.
	 */
	public static boolean isPrecededOnlyByWhitespace(IDocument document, int offset) throws BadLocationException
	{
		int lineStart = document.getLineInformationOfOffset(offset).getOffset();
		return document.get(lineStart, offset - lineStart).trim().length() == 0;
	}

	/**
	 * @return the text with the prefix put before each of its lines.
	 */
	public static String precedeEachLineWith(String text, String prefix)
	{
		return prefix + text.replaceAll("(\r\n|\r|\n)(?!$)", "$1" + prefix.replace("\\", "\\\\").replace("$", "\\$")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
