package com.adobe.flexide.as.core.ui.strategies;

import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionerConstants;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;

public class ASDocAutoEditStrategy extends FlexAbstractAutoEditStrategy
{
    @Override
    public void customizeDocumentCommand(IDocument document, DocumentCommand command)
    {
    	
    	if(!(document instanceof IFlexDocument)){
    		return;
    	}

        IFlexDocument doc = (IFlexDocument)document;
      
        DocumentCommand origCommand = command;
        try
        {
            String text = command.text;
            
            if ((command.length == 0) && (text != null) && WhitespaceUtility.isLineDelimiter(document, text))
            {
                // Sets command.text to the delimiter plus the base indent; that value is kept as
                // newLineIndent to build the closing line.
                smartIndentAfterNewlineGeneric(document, command);
                
                String newLineIndent = command.text;
               
                IRegion region = doc.getLineInformationOfOffset(command.offset);
                
                int contentStart = doc.findEndOfWhitespace(region.getOffset(), command.offset);
                // The current line's text from its first non-whitespace character up to the caret,
                // trimmed.
                String existingText = document.get(contentStart, command.offset - contentStart).trim();
                
                boolean isCommentStart = existingText.endsWith("/**");
                
                if (command.text.endsWith(" "))
                {
                    command.text += "* ";
                }
                else
                {
                    command.text += " * ";
                }
                
                if (isCommentStart && isNewComment(document, command.offset))
                {
	                command.shiftsCaret = false;
	                command.caretOffset = command.offset + command.text.length();
	                command.text += newLineIndent;
	                command.text += " */";
                }
            }
            else if ((text != null) && (text.length() == 1))
            {
                smartIndentOnKeypress(document, command);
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
     * Sniffs the document to see if this is a new comment being created
     * 
     * @param document document which has been modified
     * @param commandOffset offset of the new line being inserted
     * @return boolean as true if we think this is a new comment
     */
    private boolean isNewComment(IDocument document, int commandOffset)
    {
        try
        {
            // index of the line following the caret
            int lineIndex = document.getLineOfOffset(commandOffset) + 1;
	        // On the last line there is nothing below, so the comment is treated as new.
	        if (lineIndex >= document.getNumberOfLines())
	        {
	            return true;
	        }
            
            IRegion line = document.getLineInformation(lineIndex);
            ITypedRegion partition = document.getPartition(commandOffset);
            
            int partitionEnd = partition.getOffset() + partition.getLength();
            if (line.getOffset() >= partitionEnd)
            {
                // The partition ends before the next line, so the comment is already closed on
                // this line.
                return false;
            }
            else if (document.getLength() == partitionEnd)
            {
                // The partition runs to the end of the document, so it is unterminated.
                return true;
            }
            // MXML partition
            else if (document instanceof IMXMLDataProvider)
            {
                // Inside MXML, if the partition right after the comment is an MXML type, the
                // comment is treated as new.
                String type = document.getPartition(partitionEnd + 1).getType();

                for (int i = 0; i < IPartitionerConstants.MXML_PARTITION_TYPES.length; i++)
                {
                    if (IPartitionerConstants.MXML_PARTITION_TYPES[i].equals(type))
                    {
                        return true;
                    }
                }
            }
            
            String comment = document.get(partition.getOffset(), partition.getLength());
            if (comment.indexOf("/*", 2) != -1)
            {
                return true;
            }
            
            return false;
        }
        catch (BadLocationException e)
        {
            return false;
        }
    }

    
    /**
     * Method which handles a single keypress; currently only a typed tab is processed.
     * 
     * @param document document which has been modified
     * @param command properties of the particular Document modification
     */
    private void smartIndentOnKeypress(IDocument document, DocumentCommand command) throws BadLocationException
    {
        // Only a tab is handled; all other characters pass through unchanged.
        switch (command.text.charAt(0))
        {
        	// Calls method which fixes the user's indentation settings if they
        	// have used spaces when pressing the Tab button
        	case '\t':
        		if(document instanceof IFlexDocument){
        			handleTabKey((IFlexDocument) document, command);
        		}
        		break;
        }
    }
    
   
}
