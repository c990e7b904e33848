package com.adobe.flexide.as.core.ui.strategies;

import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITypedRegion;

/**
 * AS auto edit strategy, which will format code during such actions as pressing
 * the enter key or typing a closing brace.
 * 
 */
public class ASAutoEditStrategy extends FlexAbstractAutoEditStrategy
{
    /**
     * Dispatches on the kind of edit: a bare line delimiter with nothing replaced, a single typed
     * character, or a multi-character insert treated as a paste.
     */
    @Override
    public void customizeDocumentCommand(IDocument document, DocumentCommand command)
    {
    	// We only support auto-edits when the document is an instance of IFlexDocument
    	if(!(document instanceof IFlexDocument)){
    		return;
    	}

        DocumentCommand origCommand = command;
        
        try
        {
            String text = command.text;

            if ((command.length == 0) && (text != null) && WhitespaceUtility.isLineDelimiter(document, text))
            {
                Character prevChar = WhitespaceUtility.getPrecedingNonWhitespaceChar((IFlexDocument)document, command.offset);

                // If determined that we should auto insert a closing brace, then call the method to actually auto insert that closing brace on a newline

                if ((prevChar != null) && (prevChar == '{') && EditorCore.getDefault().getPreferenceStore().getBoolean("autoInsertCloseBraces")
                        && !ScannerFactory.getBalancingScanner().areBracesBalancedOrOverbalanced(document.get()))
                {
                    // A closing brace is added only after '{', with the preference on, and only
                    // while the whole document has fewer closing braces than opening ones, so
                    // existing matches are not duplicated.
                    autoAddCloseBraceAfterNewline((IFlexDocument)document, command, new ASAutoIndent());
                }

                else
                {
                    if (EditorCore.getDefault().getPreferenceStore().getBoolean("autoIndentNewLines"))
                    {
                    	if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("wrapLiterals")){
                        	IDocumentPartitioner partitioner = document.getDocumentPartitioner();
                        	
                        	// Finds the partition holding the last non-whitespace character before
                        	// the caret. The casts assume the document uses a
                        	// GenericLanguagePartitioner.
                        	int offset = WhitespaceUtility.getPrecedingNonWhitespaceCharOffset((IFlexDocument)document, command.offset);
                        	int index = ((GenericLanguagePartitioner)partitioner).findPositionIndexInCache(offset);
                        	ITypedRegion cache = ((GenericLanguagePartitioner)partitioner).getPositionInCache(index);
                        	
							// If the enter key was pressed within a String literal, then
							// let the String literal strategy handle the new line
                    		if(prevChar != null){ 
								// Only partitions of type "as" are handed to
								// StringLiteralAutoEditStrategy; every other type gets normal
								// indentation.
								if("as".equals(cache.getType())){
									StringLiteralAutoEditStrategy stringAutoEditStrategy = new StringLiteralAutoEditStrategy();
									
									// The preceding character starts the partition
									if(cache.getOffset() == offset){
										// The preceding character opens the partition, so the
										// caret is inside it; the string strategy owns the
										// command, and the early return skips auto-indent.
										stringAutoEditStrategy.customizeDocumentCommand(document, origCommand);
										return;
									}else{
										char firstChar = document.getChar(cache.getOffset());
										
										// The partition both starts and ends with the same quote
										// character before the caret, so the literal is already
										// closed.
										if(firstChar == prevChar && (prevChar == '"' || prevChar == '\'')){
											// Partition is a quoted literal ending at the caret; fall through to normal indentation
							    		}else{
							    			stringAutoEditStrategy.customizeDocumentCommand(document, origCommand);
							    			return;
							    		}
									}
								}
                    		}
                    	}

                        autoIndentAfterNewline((IFlexDocument)document, command, new ASAutoIndent());
                    }
                    else
                    {
                        // Used when the autoIndentNewLines preference is off.
                        smartIndentAfterNewlineGeneric(document, command);
                    }
                }
            }
            
            else if ((text != null) && (text.length() == 1))
            {
                // The caller guarantees text has exactly one character.
                smartIndentOnKeypress((IFlexDocument)document, command);
            }
            
            // Add in smart indentation when pasting code into the editor
            else if(text != null && text.length() > 1 && text.trim().length() > 0 && EditorCore.getDefault().getPreferenceStore().getBoolean("indentOnPaste")){
            	// Whitespace-only and single-character inserts never reach this branch.
            	smartPaste((IFlexDocument)document, command, new ASAutoIndent());
            }
        }
        
        // In case of an error, catch it here so that it doesn't block the rest of the Editor Functionality
        catch (Throwable t)
        {
        	command = origCommand;
            ASCorePlugin.log(t.getLocalizedMessage(), t);
        }
    }


    /**
     * Method which smartly indents the current line when one of these keypresses has occurred:
     * <ul>
     * 	<li>A tab has been typed</li>
     *  <li>An 'e' has been typed that completes the word 'else'</li>
     *  <li>A '{' has been typed</li>
     *  <li>A '}' has been typed</li>
     * </ul>
     * 
     * @param document document which has been modified
     * @param command properties of the particular Document modification
     */
    private void smartIndentOnKeypress(IFlexDocument document, DocumentCommand command)
    {
        try
        {
            IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
            
            switch (command.text.charAt(0))
            {
            	// Calls method which fixes the user's indentation settings if they
            	// have used spaces when pressing the Tab button
            	case '\t':
            		handleTabKey(document, command);
            		break;
                // Check if 'else' has just been typed
                case 'e':
                    // The check needs offset >= 4, and the three characters before the caret must
                    // be "els" starting a line. For "    els" with 'e' typed at offset 7, the text
                    // checked is offset 4..6.
                    if ((editorStore.getBoolean("autoIndentBraces")) && (command.offset >= 4) && (document.getLength() > 0)
                            && document.get(command.offset - 3, 3).equals("els")
                            && WhitespaceUtility.isPrecededOnlyByWhitespace(document, command.offset - 3))
                    {
                        autoIndentLineContainingNewCharacter(document, command, new ASAutoIndent());
                    }
                    break;

                // Check if a brace has just been typed
                case '}':
                // Both braces share one rule: re-indent only when the brace is the first
                // non-whitespace character on its line.
                case '{':
                    if ((editorStore.getBoolean("autoIndentBraces")) && WhitespaceUtility.isPrecededOnlyByWhitespace(document, command.offset))
                    {
                        autoIndentLineContainingNewCharacter(document, command, new ASAutoIndent());
                    }
                    break;
            }
        }
        
        // Catches a BadLocationException in case user enters additional text or deletes
        // some text while this method is performing some action. This will prevent an exception
        // from being thrown and halting the rest of the IDE's functionality.
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
    }
}
