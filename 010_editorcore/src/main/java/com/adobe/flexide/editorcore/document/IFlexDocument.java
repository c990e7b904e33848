package com.adobe.flexide.editorcore.document;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * A document of a Flex editor: the text, the file it comes from, the document providers that share
 * it, sequential position categories (such as the partitions) and whitespace queries.
 */
public interface IFlexDocument extends IDocument, IDocumentSpecification, IElementStateListener, IAdaptable
{
	void setIFile(IFile file);

	IFile getIFile();

	/**
	 * Counts one more provider that uses this document.
	 */
	void reference(AbstractFlexDocumentProvider provider) throws Exception;

	void dereference(AbstractFlexDocumentProvider provider) throws Exception;

	int getReferenceCount();

	void dispose();

	void addPositionAtEnd(String category, Position position) throws BadPositionCategoryException, BadLocationException;

	void addPositionAtEnd(String category, Position position, boolean combine)
			throws BadPositionCategoryException, BadLocationException;

	int addSafePosition(String category, Position position)
			throws BadPositionCategoryException, PositionOverlapException, BadLocationException;

	void addSequentialPosition(String category, Position position, int index)
			throws BadPositionCategoryException, PositionOverlapException, BadLocationException;

	int getNumberOfPositions(String category) throws BadPositionCategoryException;

	void removePosition(String category, int index) throws BadPositionCategoryException;

	void removePositions(String category, int startIndex, int endIndex) throws BadPositionCategoryException;

	void removeAllPositions(String category) throws BadPositionCategoryException;

	int findEndOfWhitespace(int start, int stop) throws BadLocationException;

	int findEndOfWhitespace(int start, int stop, boolean noTabs) throws BadLocationException;

	int findEndOfWhitespaceReverse(int start, int stop) throws BadLocationException;

	String getLineWhitespace(int pos) throws BadLocationException;

	boolean isPrecededByBlankLine(int pos) throws BadLocationException;

	boolean isFollowedByBlankLine(int pos) throws BadLocationException;

	int findStartOfLineIfAllWhitespaceBetween(int pos) throws BadLocationException;

	int findStartOfNextLineIfAllWhitespaceBetween(int pos) throws BadLocationException;

	int findSemicolonsAndOrEndOfLine(int pos) throws BadLocationException;

	int getStartColumnForLine(int lineIndex) throws BadLocationException;

	int getStartColumnForLineAtOffset(int documentOffset) throws BadLocationException;

	int getColumnForOffset(int offset) throws BadLocationException;
}
