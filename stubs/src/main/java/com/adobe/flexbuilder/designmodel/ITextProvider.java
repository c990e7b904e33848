package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's text provider: the source text behind a design model. Only the members
 * the plug-ins call.
 */
public interface ITextProvider
{
	/** The name of the file the text comes from. */
	String getFileName();

	/** Where the offset lies in the text (its line); throws when the offset is outside the text. */
	IDocumentLocation getDocumentLocation(int offset) throws UnresolvedOffsetException;

	/** A place in the text. */
	interface IDocumentLocation
	{
		/** The 1-based number of the line (as markers count lines). */
		int getLineNumber();
	}

	/** Thrown for an offset that is not in the text. */
	class UnresolvedOffsetException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public UnresolvedOffsetException(String message)
		{
			super(message);
		}
	}
}
