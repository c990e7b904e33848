package com.adobe.flexide.editorcore.document;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;
import com.adobe.flexide.editorcore.format.ScratchFlexDocument;

import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * A document of a Flex editor: the text, the file it comes from, the document providers that share
 * it, sequential position categories (such as the partitions) and whitespace queries.
 */
public interface IFlexDocument extends IDocument, IDocumentExtension4, IDocumentSpecification, IElementStateListener, IAdaptable
{
	void setIFile(IFile file);

	IFile getIFile();

	/**
	 * @return the file system location of the document's file, or null if it has none.
	 */
	IPath getLocation();

	/**
	 * @return the OS path of the document's file, or "" if it has none.
	 */
	String getPath();

	/**
	 * @return the code model project the document belongs to: the project of its file, the external
	 *         project for a document without a file, or null.
	 */
	IProject getProject();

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

	/**
	 * @return a new empty document of the same kind, with no file. Language documents give their own
	 *         kind; by default it is a plain Flex document.
	 */
	default IFlexDocument createInstance()
	{
		return new ScratchFlexDocument(""); //$NON-NLS-1$
	}

	/**
	 * @return a new document of the same kind holding the text, with no file
	 */
	default IFlexDocument createInstance(String content)
	{
		IFlexDocument document = createInstance();
		document.set(content);
		return document;
	}
}
