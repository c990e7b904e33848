/*
 * Toggles a pair of block delimiters in the active Flex editor. Where the current context is not
 * one of the block contexts, run wraps the selection in getPrefix and getSuffix; where it is, run
 * removes the trimmed prefix and suffix around fCurrentRegion. Subclasses supply the delimiters,
 * contexts and partition offsets, and run relies on handleSelectionChanged to fill in
 * fCurrentContext and fCurrentRegion, calling it again after each edit. Edits run inside a
 * sequential rewrite session that is always stopped, and a BadLocationException is logged instead
 * of propagated.
 */
package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public abstract class AddBlockAction extends SelectionAndKeyAwareAction
{
	/**
	 * Null means the context is unknown; run then calls handleSelectionChanged once and does
	 * nothing if the context is still null.
	 */
	protected String fCurrentContext = null;
	/**
	 * Partition used when removing a block; its offset and length locate the delimiters.
	 */
	protected ITypedRegion fCurrentRegion = null;

	public abstract String getPrefix();

	public abstract String getSuffix();

	/**
	 * Distance from the region start back to where the prefix begins. getEndPartitionOffset is the
	 * distance from the region end forward to where the suffix ends.
	 */
	protected abstract int getStartParititionOffset(String context);

	protected abstract int getEndPartitionOffset(String context);

	public abstract HashSet<String> getValidContexts();

	public abstract ISelection getSelection();

	public abstract boolean checkEditorState();
	
	// Contexts in which the block already exists; run() removes the prefix and suffix there.
	protected abstract HashSet<String> getPartitionCommentIdentifier();
	

	protected abstract AbstractFlexEditor getEditor();

	protected String getCurrentContext()
	{
		return fCurrentContext;
	}

	protected void addBlock(IFlexDocument document, ITextSelection sel)
	{
		DocumentRewriteSession session = null;
		try
		{
			// The document must implement IDocumentExtension4 or the cast fails. The session is
			// stopped in finally even when the write throws.
			session =
				((IDocumentExtension4) document)
					.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
			writeChange(document, sel);
		}
		catch (BadLocationException e)
		{
			EditorCore.log(e.getLocalizedMessage(),e);
		}
		finally
		{
			if (session != null)
			{
				((IDocumentExtension4) document).stopRewriteSession(session);
			}
		}
	}

	// Wraps the selection in the prefix and suffix; subclasses may override.
	protected void writeChange(IFlexDocument document, ITextSelection sel) throws BadLocationException
	{
		document.replace(sel.getOffset(), 0, getPrefix());
		// The suffix position is shifted by the full, untrimmed prefix just inserted; for example,
		// offset 5, length 3 and a three-character prefix put the suffix at 11.
		document.replace(sel.getOffset() + sel.getLength() + getPrefix().length(), 0, getSuffix());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run()
	{
		final IFlexDocument document = EditorUtility.getActiveDocument();
		ISelection range = getSelection();
		if (range instanceof TextSelection)
		{			
			TextSelection sel = (TextSelection) range;
			if (fCurrentContext == null)
			{
				handleSelectionChanged(sel);
			}

			if (fCurrentContext == null)
			{
				return;
			}
			
			// Nothing is changed unless the active editor allows editing.
			boolean bCanWrite = EditorUtility.getActiveEditor().enableEditing();
			if (bCanWrite)
			{
				if (!getPartitionCommentIdentifier().contains(fCurrentContext))
				{
					addBlock(document, sel);
					// The insertion changes the partitions, so the context is recomputed from the
					// original selection.
					handleSelectionChanged(sel);
					return;
					
				}
				else
				{
					DocumentRewriteSession session = null;
				
					try
					{
						session =
							((IDocumentExtension4) document)
								.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
						ITextSelection newSelection = new TextSelection(fCurrentRegion.getOffset(), fCurrentRegion.getLength());

						int prefixLength = getPrefix().trim().length();
						int suffixLength = getSuffix().trim().length();
						// Delimiters are matched trimmed, so whitespace that writeChange inserted
						// stays behind. For a region at 10 of length 20, offsets of 2 and
						// two-character delimiters, the prefix is read at 8 and the suffix at
						// 10+20+2-2 = 30.
						String prefixAboutToDelete = document.get(newSelection.getOffset() - getStartParititionOffset(fCurrentContext), prefixLength);
						String suffixAboutToDelete = document.get(newSelection.getOffset() + newSelection.getLength() + getEndPartitionOffset(fCurrentContext)- suffixLength, suffixLength);

						// Nothing is removed unless both texts match exactly.
						if (prefixAboutToDelete.equals(getPrefix().trim()) && suffixAboutToDelete.equals(getSuffix().trim()))
						{
							document.replace(newSelection.getOffset() - getStartParititionOffset(fCurrentContext), prefixLength, "");
							// Deleting the prefix first moved the suffix left by prefixLength, so
							// in the example it is removed at 28, not 30.
							document.replace(newSelection.getOffset() + newSelection.getLength() + getEndPartitionOffset(fCurrentContext) - prefixLength-suffixLength, suffixLength, "");
							handleSelectionChanged(sel);
						}
					}
					catch (BadLocationException e)
					{
						EditorCore.log(e.getLocalizedMessage(), e);
					}
					finally
					{
						if (session != null)
						{
							((IDocumentExtension4) document).stopRewriteSession(session);
						}
					}
				}
			}
		}
	}

	public void runWithEvent(Event event)
	{
		// The event is ignored, so every invocation behaves like run().
		run();		
	}
	
	/*
	 * Classes that subclass AddBlockAction can override this function to return an
	 * adapted region. The default returns the region unchanged.
	 */
	public ITypedRegion adaptRegion(ITypedRegion region, IFlexDocument document, ITextSelection selection)
	{
		return region;
	}

	@Override
	public abstract void keyPressed(KeyEvent e);

	@Override
	public abstract void keyReleased(KeyEvent e);

}
