/*
 * Inserts a chosen CSS template into the document and sets up linked editing of its variables.
 * apply evaluates the template and replaces the typed range with the result. It then registers
 * document positions for the insertion start and for each variable occurrence, so that indentation
 * edits move them, and passes them to applyLinkedPositions before removing them. CSSAutoIndent
 * corrects indentation both on insertion and for the proposal info text. When evaluation or a
 * document location fails, fSelectedRegion falls back to fRegion, and getSelection reports that
 * region.
 */
package com.adobe.flexide.css.core.codetemplates;

import com.adobe.flexide.as.core.codetemplates.CodeTemplateCompletionProposal;
import com.adobe.flexide.css.core.CSSHintType;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.format.CSSAutoIndent;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * @private
 */
public class CSSCodeTemplateCompletionProposal extends CodeTemplateCompletionProposal
{

	public CSSCodeTemplateCompletionProposal(Template template, TemplateContext context,
			IRegion region, Image image, int relevance)
	{
		super(template, context, region, image, relevance);
	}

	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{        
        IFlexDocument document= (IFlexDocument) viewer.getDocument();
     	             
        try
        {
        	getContext().setReadOnly(false);
        	// Captured before evaluation and compared with the replace offset after it. The
        	// difference becomes shift, which moves the end of the replaced range.
        	int oldReplaceOffset= getReplaceOffset();

        	TemplateBuffer templateBuffer;

        	try
        	{
        		templateBuffer= getContext().evaluate(getTemplate());
        	}
        	catch (TemplateException e)
        	{
        		fSelectedRegion= fRegion;
        		return;
        	}

        	TemplateVariable[] variables= templateBuffer.getVariables();

        	// insert template string
        	String templateString= templateBuffer.getString();

        	int start, end;
        	start= getReplaceOffset();

        	int shift= start - oldReplaceOffset;
        	// The replaced range reaches at least the caret moved by shift. Example: old offset
        	// 10, new start 8 (shift -2), caret 15, replace end 12 gives end max(12, 13) = 13 and
        	// length 5.
        	end= Math.max(getReplaceEndOffset(), offset + shift);
       
        	int replacementLength= end - start;
        	
        	boolean isLineSelection = false; 
            // Stops at the first variable of type line_selection.
            for (int i = 0; i < variables.length; i++)
            {
            	if (variables[i].getType().equals("line_selection")) //$NON-NLS-1$
            	{
            		isLineSelection = true;
            		break; 
            	}
            }

            // if the replacement would run past the end of the document, or the template
            // uses line_selection and starts away from the offset, replace only up to the offset
        	if ((start + replacementLength > document.getLength()) ||
        			(isLineSelection && (start != offset)))
        	{ 
            	// Example: start 8, caret 15, shift 0 gives length 7, so only the text up to the
            	// caret is replaced.
            	replacementLength = offset + shift - start;
        	}
        	
        	document.replace(start, replacementLength, templateString);

        	// Added to the document so the indentation edits below update its offset before it
        	// reaches applyLinkedPositions.
        	Position startPosition = new Position(start);
        	
        	document.addPosition(startPosition);

        	Map<TemplateVariable, Position[]> variablePositionInfo = new HashMap<TemplateVariable, Position[]>();
        	
        	for (int i= 0; i != variables.length; i++)
        	{
        		TemplateVariable variable= variables[i];

        		int[] offsets= variable.getOffsets();
        		int length= variable.getLength();

        		Position[] positions = new Position[offsets.length];

        		for (int j = 0; j < offsets.length; j++)
        		{
        			// Variable offsets are relative to the template string; adding start turns
        			// them into document offsets. Example: template offset 4 with start 100 gives
        			// 104.
        			positions[j]= new Position(offsets[j] + start, length);
        			document.addPosition(positions[j]);
        		}

        		variablePositionInfo.put(variable, positions);
        	}

        	// Runs after every position is registered, so whitespace changes move the variable
        	// positions with the text.
        	applyDefaultIndent(document, start, templateString.length());

        	applyLinkedPositions(viewer, templateBuffer, variablePositionInfo, startPosition.getOffset());

        	// The positions only had to follow the indent edits into linked mode, so they are
        	// removed from the document here.
        	for (Position[] positions : variablePositionInfo.values())
        	{
        		for (int i = 0; i < positions.length; i++)
            		document.removePosition(positions[i]);
        	}

        	document.removePosition(startPosition);

        }
        catch (BadLocationException e)
        {
        	// A failed replace or position registration falls back to the original region for
        	// getSelection.
        	fSelectedRegion= fRegion;
        	e.printStackTrace();
        }
	}

	/**
	 * The document argument is not used; only the offset and length of fSelectedRegion are
	 * returned.
	 */
	public Point getSelection(IDocument document) {
    	    return new Point(fSelectedRegion.getOffset(), fSelectedRegion.getLength());
    }

    /**
     * Base indentation comes first. A CSSDocument then gets CSS-specific correction over the lines
     * from the insertion start to the end of the inserted text.
     */
    protected void applyDefaultIndent(IFlexDocument document, int start, int length)
                   throws BadLocationException
    {
          super.applyDefaultIndent(document, start, length);

          if(document instanceof CSSDocument)
          {
              BaseAutoIndent ai = new CSSAutoIndent();
              int startLine = document.getLineOfOffset(start);
              int endLine = document.getLineOfOffset(start + length);
              ai.correctIndentation(document, startLine, endLine);
          }
    }

    protected String indentProposalInfo(String html) {
        TemplateContext context = getContext();
        if (context instanceof DocumentTemplateContext) {
            IDocument document = ((DocumentTemplateContext)context).getDocument();
            if (document instanceof IFlexDocument) {
                BaseAutoIndent indentor = new CSSAutoIndent();
                try { 
                    document = ((IFlexDocument)document).createInstance(html);
                    int len = document.getNumberOfLines();
                    indentor.correctIndentation((IFlexDocument)document, 0, len - 1);
                    html = document.get();
                } catch (BadLocationException e) {
                    // Intentionally blank
                }
                
            }
        }

        return html;
    }
    
    /**
     * Marks these proposals as templates.
     */
    public CSSHintType getHintType() {
        return CSSHintType.TEMPLATES;
    }
}
