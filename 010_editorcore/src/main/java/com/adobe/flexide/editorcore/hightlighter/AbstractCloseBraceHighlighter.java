package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * AbstractCloseBraceHighlighter is responsible for matching the braces 
 * and let subclasses provide the logic about the legality of the
 * braces.
 */
public abstract class AbstractCloseBraceHighlighter implements IHighlighter
{
	public class BracePair
	{
		public int start;
		public int end;
		
		public BracePair(int start, int end)
		{
			this.start = start;
			this.end = end;
		}
	}
	
	/*
	 * @see com.adobe.flexide.editorcore.hightlighter.IHighlighter#run(com.adobe.flexide.editorcore.document.IFlexDocument, int, char)
	 */
	public IRegion run(IFlexDocument document, int offset, char c) 
	{
		if(canHighlight(document, offset, c))
		{
			// A '{' passes the position after itself, while a '}' passes its own offset.
			BracePair p = getBracePair(document, c == '}' ? offset : offset + 1, c);
			if(p != null)
			{
				try
				{
					// The pair bounds may include or exclude the braces, so both the bound and its
					// neighbour are checked. Only the matching brace is highlighted.
					if(c == '}')
					{
						char prevChar = document.getChar(p.start - 1);
						if(prevChar == '{')
						{
							return new Region(p.start - 1, 1);
						}
						else if(document.getChar(p.start) == '{')
						{
							return new Region(p.start, 1);
						}
						else
						{
							return null;
						}
					}
					else if(c == '{')
					{
						if(document.getChar(p.end) == '}')
						{
							return new Region(p.end, 1);
						}
						else if(document.getChar(p.end + 1) == '}')
						{
							return new Region(p.end + 1, 1);
						}
						else
						{
							return null;
						}
					}
				}
				catch(BadLocationException e)
				{
					// Out-of-range reads, such as p.start of 0, give no highlight.
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		
		// Reached only when canHighlight accepts a character other than a brace.
		return null;
	}

	/*
	 * @see com.adobe.flexide.editorcore.hightlighter.IHighlighter#getTriggerCharacters()
	 */
	public char[] getTriggerCharacters() 
	{
		return new char[] { '}', '{' };
	}

	/*
	 * @see com.adobe.flexide.editorcore.hightlighter.IHighlighter#getAnchor()
	 */
	public int getAnchor() 
	{
		return 0;
	}

	/**
	 * Find the bracket pair that matches the brace. The parameter offset is in 
	 * relation to the character that triggered the action. 
	 */
	public abstract BracePair getBracePair(IFlexDocument document, int offset, char c);
	public abstract boolean canHighlight(IFlexDocument document, int offset, char c);
}
