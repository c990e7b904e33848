package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * An abstract base class that may be used to obtain
 * changed selection in the attached editor.
 */
public abstract class SelectionAwareAction extends Action implements ISelectionChangedListener
{
	/**
	 * The editor this action is attached to.
	 */
	protected AbstractFlexEditor fEditor;

	/**
	 * Attach this action to an editor. Obtain the selection provider from the editor
	 * and register we are interested in selection changes
	 * @param 	editor the editor we want to attach to.
	 */
	public void install(AbstractFlexEditor editor)
	{
		// Only post-selection events are used. With any other provider type this action is never
		// notified; the mismatch is only logged.
		fEditor = editor;
		ISelectionProvider selectionProvider = fEditor.getSelectionProvider();
		if (selectionProvider instanceof IPostSelectionProvider)
		{
			((IPostSelectionProvider) selectionProvider).addPostSelectionChangedListener(this);
		}
		else
		{
			GlobalLog.log("Editor " + fEditor + " selection provider is not an IPostSelectionProvider", null); //$NON-NLS-1$
		}
	}
	
	/**
	 * Deregister from the selection provider.
	 */
	public void uninstall()
	{
		// Calling this without install, or calling it twice, is harmless, and fEditor is always
		// cleared afterwards.
		if (fEditor != null)
		{
			ISelectionProvider selectionProvider = fEditor.getSelectionProvider();
			if (selectionProvider != null)
			{
				if (selectionProvider instanceof IPostSelectionProvider)
				{
					((IPostSelectionProvider) selectionProvider).removePostSelectionChangedListener(this);
				}
				else
				{
					GlobalLog.log("Editor " + fEditor + " selection provider is not an IPostSelectionProvider", null); //$NON-NLS-1$
				}
			}			
		}
		fEditor = null;
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Every selection type is passed on, so implementations must check the type themselves.
		handleSelectionChanged(event.getSelection());	
	}

	/**
	 * called when the selection changes
	 * @param selection the new selection 
	 */
	public abstract void handleSelectionChanged(ISelection selection);
}
