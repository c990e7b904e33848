package com.adobe.flexide.as.core;

import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * A double click strategy for AS3 documents.
 * 
 * It selects identifiers. Inside a string literal, if the clicked position is preceded by a space
 * it selects forward up to the next delimiter; otherwise it selects the word around the position,
 * bounded by delimiters on both sides.
 * 
 */
public class ActionScriptDoubleClickStrategy implements ITextDoubleClickStrategy {

	/**
	 * The state of the scanner.
	 */
	static protected class WordState
	{
		/**
		 * Instances are compared by identity; the int only tells the three states apart.
		 */
		private WordState(int state) {fState = state;}
		
	    public int state() {return fState;}
	    
	    private int fState = -1;
	    
	    public static WordState IN_IDENTIFIER	= new WordState(1);
	    public static WordState IN_START		= new WordState(2);
	    public static WordState UNKNOWN			= new WordState(3);
	}

	/** state for selecting adjacent word **/
	private WordState fState = WordState.UNKNOWN;

	/**
	 * Selects around the caret offset. A string literal in an IASDataProvider document is handled
	 * by the literal rules and returns early; everything else falls through to the identifier scan
	 * below.
	 */
	public void doubleClicked(ITextViewer text) 
	{
		int position = text.getSelectedRange().x;

		// A negative offset gives no caret position to expand from.
		if (position < 0)
		{
			return;
		}
		
		int start = position;
		int end = position;
		
		IDocument  document = text.getDocument();

		if (document instanceof IASDataProvider)
		{
			// Offset information and literal nodes come from the shared code model, so they are
			// read while holding its lock.
			synchronized (CMFactory.getLockObject())
			{
				ASOffsetInformation offsetInformation = ((IASDataProvider)document).getOffsetInformation(start);
				
				if (offsetInformation != null) {
					Object containingNode = offsetInformation.getContainingNode();
	
					if (containingNode instanceof ILiteralNode) {
						
						ILiteralNode literalNode = (ILiteralNode)containingNode;
						
						if (literalNode.getLiteralType() == ILiteralNode.LiteralType.STRING) {
							
							// Offsets of the literal's contents without the quotes; strIndex maps
							// a document offset to an index in the literal's text as written
							// (escapes included). For a literal starting at 10, docStart is 11 and
							// offset 14 gives strIndex 3.
							int docStart = literalNode.getStart() + 1;
							int docEnd = literalNode.getEnd() - 1;
							int strIndex = start - docStart;
							
							String source = document.get();
							String str = docEnd > docStart && docEnd <= source.length() ? source.substring(docStart, docEnd) : ""; //$NON-NLS-1$
							
							// An empty literal has nothing to select.
							if (str.length() == 0) return;
							
							if (start <= docStart) {// positioned at front
								start = docStart;
								end = docEnd;
							} else if (end >= docEnd) { // positioned at end
								start = docStart;
								end = docEnd;
							} else if (str.charAt(strIndex - 1) == ' ') { // if previous character is a space
								// select following identifier
								end = start;
								while (end < docEnd) {
									char ch = str.charAt(strIndex);
									if (isSpecialCharacterOrDelimiter(ch)) break;
									
									strIndex++;
									end++;
								}
								
								// If the caret sits on a delimiter, the forward scan stops at
								// once; this widens the selection to that one character unless it
								// is a space.
								if (end < docEnd && start == end && str.charAt(strIndex) != ' ') {// include a single leading delimiter
									strIndex++;
									end++;
								}
							} else {
								// select previous identifier
								int strIndex2 = strIndex;
								// Grow left, then right from the caret, stopping at a delimiter on
								// each side, so the word is selected without its surrounding
								// punctuation.
								while (start > docStart) {
									char ch = str.charAt(strIndex-1);
									if (isSpecialCharacterOrDelimiter(ch)) break;
									
									strIndex--;
									start--;
								}
								
								strIndex = strIndex2;
								while (end < docEnd) {
									char ch = str.charAt(strIndex);
									if (isSpecialCharacterOrDelimiter(ch)) break;
									
									strIndex++;
									end++;
								}
							}
							
							if (start != end) {
								text.setSelectedRange(start, end - start);
							}
							
							return;
						}
					}
				}
			}
		}
		
		// fState is carried from the backward scan into the forward scan and reset to UNKNOWN
		// whenever a scan stops. The loop leaves start on the first character outside the word, so
		// it is stepped forward by one.
		while (moveBackward(document, start) && start >= 0)
		{
			start--;
		}
		
		start++;
		
	    while (moveForward(document, end) && end < document.getLength())
		{
			end++;
		}
		
		if (start != end)
		{
			text.setSelectedRange(start, end - start);
		}
	}

	/**
	 * Returns whether the backward scan for an identifier should continue past the given offset,
	 * updating the scanner state from the character found there.
	 */
	private boolean moveBackward(IDocument document, int offset) 
	{
		try 
		{
			char ch = document.getChar(offset);
		
			boolean isValidIdentiferStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(ch);
			boolean isValidIdentifierPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(ch);
			
			// Going backward, after identifier-part characters a start-only character is still
			// taken, but from then on only start characters are accepted.
			if (fState == WordState.IN_IDENTIFIER)
			{
				if (isValidIdentifierPart)
					return true;
				if (isValidIdentiferStart)
				{
					fState = WordState.IN_START;
					return true;
				}
				
			}
			else if (fState == WordState.IN_START)
			{
				if (isValidIdentiferStart)
					return true;
			}
			else if (fState == WordState.UNKNOWN)
			{
				if (isValidIdentifierPart)
				{
					fState = WordState.IN_IDENTIFIER;
					return true;
				}
				else if (isValidIdentiferStart)
				{
					fState = WordState.IN_START;
					return true;
				}
			}
				
			
		}
		catch(BadLocationException x) { }
		fState = WordState.UNKNOWN;
		return false;
	}
	
	/**
	 * Forward counterpart of moveBackward: returns whether the character at offset extends the
	 * word and updates fState. In IN_IDENTIFIER, a character that can start but not continue an
	 * identifier ends the word. Any other character, or an offset the document rejects, resets the
	 * state to UNKNOWN.
	 */
	private boolean moveForward(IDocument document, int offset) 
	{
		try 
		{
			char ch = document.getChar(offset);
		
			boolean isValidIdentifierPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(ch);
			boolean isValidIdentiferStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(ch);
			
			if (fState == WordState.IN_START)
			{
				if (isValidIdentifierPart)
				{
					fState = WordState.IN_IDENTIFIER;
					return true;				
				}
				if (isValidIdentiferStart)
					return true;				
				
			}
			else if (fState == WordState.IN_IDENTIFIER)
			{		
				if (isValidIdentiferStart && !isValidIdentifierPart)
					return false;
				
				if (isValidIdentifierPart)
					return true;
			}
			else if (fState == WordState.UNKNOWN)
			{
				if (isValidIdentifierPart)
				{
					fState = WordState.IN_IDENTIFIER;
					return true;
				}
				else if (isValidIdentiferStart)
				{
					fState = WordState.IN_START;
					return true;
				}
			}
				
			
		}
		catch(BadLocationException x) { }
		fState = WordState.UNKNOWN;
		return false;
	}
	
	/**
	 * Space and ASCII punctuation, without the underscore; letters, digits and '_' never stop a
	 * string-literal scan.
	 */
	private boolean isSpecialCharacterOrDelimiter(char ch) {
		return ch == ' ' || ch == '!' || ch == '"' || ch == '#' || ch == '$' || ch == '%' || ch == '&' || ch == '\''
				|| ch == '(' || ch == ')' || ch == '*' || ch == '+' || ch == ',' || ch == '-' || ch == '.' || ch == '/'
				|| ch == ':' || ch == ';' || ch == '<' || ch == '=' || ch == '>' || ch == '?' || ch == '@' || ch == '['
				|| ch == '\\' || ch == ']' || ch == '^'
				|| ch == '`' || ch == '{' || ch == '|' || ch == '}' || ch == '~';
	}

}
