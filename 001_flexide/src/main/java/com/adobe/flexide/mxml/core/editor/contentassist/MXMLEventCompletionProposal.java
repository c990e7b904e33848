package com.adobe.flexide.mxml.core.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * A proposal for the value of an event attribute: a call of an existing handler, or (with
 * setAddEventHandler) the call of a new handler, whose function is then generated in the Script
 * block of the document, with the event type imported.
 */
public class MXMLEventCompletionProposal extends MXMLCompletionProposal
{
	/**
	 * Whether applying generates the handler function
	 */
	private boolean fAddEventHandler = false;
	
	/**
	 * The qualified name of the event type, the type of the handler's parameter
	 */
	private String fQualifiedImportName;
	
	/**
	 * The name of the handler function to generate
	 */
	private String fEventHandlerName;
	
	/**
	 * The offset where the attribute value ended (its closing quote included) when the proposal
	 * was made; -1 when unknown
	 */
	private int fEventAttributeValueEndOffset = -1;
	
	public MXMLEventCompletionProposal(MXMLVersion version, String displayString, String replacementString,
			HintClassification classification, HintType type)
	{
		super(version, displayString, replacementString, classification, type);
	}
	
	public void setAddEventHandler(boolean addEventHandler)
	{
		fAddEventHandler = addEventHandler;
	}
	
	public void setQualifiedImportName(String qualifiedImportName)
	{
		fQualifiedImportName = qualifiedImportName;
	}
	
	public void setEventHandlerName(String eventHandlerName)
	{
		fEventHandlerName = eventHandlerName;
	}
	
	public void setEventAttributeValueEndOffset(int offset)
	{
		fEventAttributeValueEndOffset = offset;
	}
	
	/**
	 * Inserts the handler call, then, for a new handler, generates its function; the cursor
	 * leaves the linked mode of the new function after the attribute value.
	 */
	@Override
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{
		IDocument document = viewer.getDocument();
		// the length when the proposal was made: what the user typed since then also moved the
		// attribute end, and the apply removes it again
		int lengthBefore = document.getLength() - Math.max(0, offset - fInitialOffset);
		super.apply(viewer, trigger, stateMask, offset);
		if (!fAddEventHandler || fEventHandlerName == null || !(document instanceof MXMLDocument))
			return;

		int nameEnd = fReplacementOffset + fEventHandlerName.length();
		int exitOffset = fReplacementOffset + fReplacementString.length();
		if (fEventAttributeValueEndOffset != -1)
		{
			int delta = document.getLength() - lengthBefore;
			exitOffset = Math.max(exitOffset, fEventAttributeValueEndOffset + delta);
		}
		exitOffset = Math.min(exitOffset, document.getLength());
		// the handler and its import may go in above, so the caret (getSelection) follows the exit
		Position exit = new Position(exitOffset);
		try
		{
			document.addPosition(exit);
		}
		catch (BadLocationException e)
		{
		}
		EventHandlerUtility.insertEventHandler(viewer, (MXMLDocument)document, nameEnd, fEventHandlerName,
				fQualifiedImportName != null ? fQualifiedImportName : "flash.events.Event", //$NON-NLS-1$
				false, exitOffset);
		document.removePosition(exit);
		fReplacementOffset = exit.getOffset();
		fCursorOffset = 0;
	}
}
