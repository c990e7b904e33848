/*
 * Reshapes each edit command in a CSS editor before it is applied. An Enter keystroke right after
 * an opening brace can add a matching close brace when the document's braces are unbalanced; other
 * Enter keystrokes get auto or generic indentation. A single typed character leads to tab handling
 * or brace re-indentation, and a multi-character, non-blank paste is re-indented. The indent work
 * is done by helpers inherited from the base strategy, each given a new CSSAutoIndent, and every
 * behaviour is gated by an editor preference key.
 */
package com.adobe.flexide.css.core.ui;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.css.core.format.CSSAutoIndent;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

/**
 * Customizes the auto edit strategy for CSS files to be able to 
 * auto indent in different than the default way
 * 
 */
public class CSSAutoEditStrategy
	extends FlexAbstractAutoEditStrategy
{
	public void customizeDocumentCommand(IDocument aDocument, DocumentCommand aCommand)
	{
		// Documents that are not flex documents get the command untouched, which lets the later
		// casts to IFlexDocument go unchecked.
		if(!(aDocument instanceof IFlexDocument))
			return;
		
		DocumentCommand aOrigCommand = aCommand;
		
		try {	
			String aText = aCommand.text;
			
			// A zero length means a pure insertion, so this branch runs only when the inserted
			// text is exactly a line delimiter, i.e. the Enter key.
			if(aCommand.length == 0 && aText != null && WhitespaceUtility.isLineDelimiter(aDocument, aText)) 
			{
				Character previousChar = WhitespaceUtility.getPrecedingNonWhitespaceChar((IFlexDocument)aDocument,aCommand.offset);
				// For "a {" the brace counter ends at 1, so a close brace is added; for "a { }" it
				// ends at 0 and the newline is only indented.
				if(previousChar != null && previousChar.charValue() == '{' && EditorCore.getDefault().getPreferenceStore().getBoolean("autoInsertCloseBraces") &&!areBracesBalanced(aDocument))
				{
					autoAddCloseBraceAfterNewline((IFlexDocument)aDocument, aCommand, new CSSAutoIndent());
				}
				else if(EditorCore.getDefault().getPreferenceStore().getBoolean("autoIndentNewLines"))
					autoIndentAfterNewline((IFlexDocument)aDocument, aCommand, new CSSAutoIndent());
				else
				{
					smartIndentAfterNewlineGeneric(aDocument, aCommand);
				}
			}
			else if(aText != null && aText.length() == 1) 
				smartIndentOnKeypress(aDocument, aCommand);
			else if(aText != null && aText.length() > 1 && aText.trim().length() > 0 && EditorCore.getDefault().getPreferenceStore().getBoolean("indentOnPaste"))
				smartPaste((IFlexDocument)aDocument, aCommand, new CSSAutoIndent());
		}
		catch(Throwable aThrown)
		{
			// Any failure while reshaping the command is logged and not rethrown to the editor.
			GlobalLog.log(aThrown.getLocalizedMessage(), aThrown);
			
			aCommand = aOrigCommand;
		}
	}

	/**
	 * Scans through the document searching for un-closed braces.
	 * @param aDocument
	 * @return true if no opening brace is left unclosed
	 */
	private boolean areBracesBalanced(IDocument aDocument) 
	{
		// Counts unclosed braces across the whole document text, rescanned on every call.
		int aBracesBalanceCounter = 0;
		ICSSToken [] someTokens = ScannerFactory.getCSSScanner().getTokens(aDocument.get());
		if(someTokens != null)
		{
			for(int i=0;i<someTokens.length; i++)
			{
				switch(someTokens[i].getTokenKind())
				{
					case OPEN_BRACE:
						aBracesBalanceCounter++;
						break;
					case CLOSE_BRACE:
						aBracesBalanceCounter--;
						break;
					default:
						break;
				}
			}
		}

		// Any count of zero or below is balanced, so "}{" counts as balanced, and so does a null
		// token array.
		return (aBracesBalanceCounter <= 0);
	}
	
	private void smartIndentOnKeypress(IDocument aDocument,
			DocumentCommand aCommand) throws BadLocationException {
		IPreferenceStore aStore = EditorCore.getDefault().getPreferenceStore();

		switch (aCommand.text.charAt(0)) {
		case '\t':
			if(aDocument instanceof IFlexDocument)
				handleTabKey((IFlexDocument)aDocument, aCommand);
			break;

		case '{' :
		case '}':
			// Braces are re-indented only when typed as the first non-whitespace character of
			// their line.
			if ((aStore.getBoolean("autoIndentBraces") &&
				     WhitespaceUtility.isPrecededOnlyByWhitespace(aDocument, aCommand.offset)))
				 {
				     autoIndentLineContainingNewCharacter((IFlexDocument) aDocument, aCommand, new CSSAutoIndent());
				 }
		}
	}	
}
