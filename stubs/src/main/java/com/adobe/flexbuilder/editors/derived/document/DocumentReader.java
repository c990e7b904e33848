package com.adobe.flexbuilder.editors.derived.document;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the editors' document reader: reads a document's text from its start, as the text is at
 * the time of each read.
 */
public class DocumentReader extends Reader
{
	private final IDocument fDocument;
	private int fOffset;
	private boolean fClosed;

	public DocumentReader(IDocument document)
	{
		fDocument = document;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException
	{
		if (fClosed)
			throw new IOException("Reader closed"); //$NON-NLS-1$
		if (offset < 0 || length < 0 || offset + length > buffer.length)
			throw new IndexOutOfBoundsException();
		if (length == 0)
			return 0;
		int available = fDocument.getLength() - fOffset;
		if (available <= 0)
			return -1;
		int count = Math.min(length, available);
		try
		{
			fDocument.get(fOffset, count).getChars(0, count, buffer, offset);
		}
		catch (BadLocationException e)
		{
			throw new IOException(e);
		}
		fOffset += count;
		return count;
	}

	@Override
	public void close() throws IOException
	{
		fClosed = true;
	}
}
