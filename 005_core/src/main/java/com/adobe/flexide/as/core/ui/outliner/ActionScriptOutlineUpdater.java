/*
 * Keeps the outline tree in step with an ActionScript editor. connect registers this object on the
 * root editor as a typing, mouse, selection, property and document listener, and disconnect
 * removes the same set. Document changes and editor events raise a shared dirty flag. While that
 * flag is set, a later done-typing pause, dirty-state change or part activation rebuilds the tree,
 * keeping the selection and the import node's collapsed state. Clicks and selection changes select
 * the outline element whose range contains the caret offset.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptOutlineUpdater
	implements MouseListener, IDoneTypingListener, ISelectionChangedListener, IFlexOutlineUpdater, IPropertyListener,
			IDocumentListener {

	private AbstractFlexOutliner fOutliner;

	/**
	 * Prevents the listeners from being registered twice; connect acts only while this is false
	 * and disconnect only while it is true.
	 */
	private boolean fConnected = false;

	/**
	 * Set by any document change, and by the first done-typing or dirty-property event while
	 * clean. A rebuild happens only when such an event arrives while it is already set, and a
	 * completed rebuild clears it.
	 */
	private boolean fIsDirty;

	public ActionScriptOutlineUpdater(AbstractFlexOutliner outliner) {
		fOutliner = outliner;
	}

	public void connect(IFlexEditor editor) {
		// do not connect when the product action indicator is above 1
		int action = ASNBridge.getDefault().getProductActionIndicator();
		if (action > 1) {
			return;
		}

		if (!fConnected) {
			if (editor instanceof AbstractFlexEditor) {
				// already the root editor
			} else {
				// A non-root editor is resolved through its ITextEditor adapter; if that adapter
				// is not an AbstractFlexEditor, the method logs and returns, leaving the updater
				// unconnected.
				Object adapter = editor.getAdapter(ITextEditor.class);
				if (adapter instanceof AbstractFlexEditor) {
					editor = (AbstractFlexEditor) adapter;
				} else {
					ASCorePlugin.log("Could not disconnect updater", new Exception());
					return;
				}
			}

			// connect to the root editor
			((AbstractFlexEditor) editor).addDoneTypingListener(this);

			// handle single mouse clicks for cursor jumps
			if (((AbstractFlexEditor) editor).getStyledText() != null) {
				((AbstractFlexEditor) editor).getStyledText().addMouseListener(this);
			}
			((AbstractFlexEditor) editor).getSelectionProvider().addSelectionChangedListener(this);

			// handle dirty changes
			editor.addPropertyListener(this);

			// Only the document active at connect time gets the document listener; disconnect
			// removes it from whichever document is active at that point.
			IFlexDocument doc = ((AbstractFlexEditor) editor).getCurrentActiveDocument();
			if (doc != null) {
				doc.addDocumentListener(this);
			}

			// Connecting starts clean, so an edit first marks dirty and the following done-typing
			// pause triggers the rebuild.
			fIsDirty = false;
			fConnected = true;
		}
	}

	public void disconnect(IFlexEditor editor) {
		if (fConnected) {
			if (editor instanceof AbstractFlexEditor) {
				// already the root editor
			} else {
				// possibly a text editor
				Object adapter = editor.getAdapter(ITextEditor.class);
				// On failure here, every listener stays registered and fConnected stays true.
				if (adapter instanceof AbstractFlexEditor) {
					editor = (AbstractFlexEditor) adapter;
				} else {
					ASCorePlugin.log("Could not disconnect updater", new Exception());
					return;
				}
			}

			if (((AbstractFlexEditor) editor).getStyledText() != null) {
				((AbstractFlexEditor) editor).getStyledText().removeMouseListener(this);
			}
			((AbstractFlexEditor) editor).removeDoneTypingListener(this);

			if (((AbstractFlexEditor) editor).getSelectionProvider() != null) {
				((AbstractFlexEditor) editor).getSelectionProvider().removeSelectionChangedListener(this);
			}

			// handle dirty changes
			editor.removePropertyListener(this);

			// handle text editor changes
			IFlexDocument doc = ((AbstractFlexEditor) editor).getCurrentActiveDocument();
			if (doc != null) {
				doc.removeDocumentListener(this);
			}

			fIsDirty = false;
			fConnected = false;
		}
	}

	private void updateAndPreserveSelection() {

		// When the tree is missing or disposed, or the outliner is hidden, nothing is rebuilt and
		// fIsDirty stays set, so partActivated or a later event can still refresh.
		if (checkTreeState() && fOutliner.isVisible()) {
			// Selection and expanded elements are captured before setInput rebuilds the tree
			// items; redraw is off so the rebuild, expandAll and collapse appear as one repaint.
			StructuredSelection selection = (StructuredSelection) fOutliner.getTreeViewer().getSelection();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			Object[] expanded = fOutliner.getTreeViewer().getExpandedElements();
			fOutliner.getTreeViewer().setInput(fOutliner.getInput());

			if (selection.getFirstElement() != null) {
				TreeItem[] items = fOutliner.getTreeViewer().getTree().getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].getData() instanceof ActionScriptTreeElement) {
						// The old selected object is no longer in the new content, so an element
						// is looked up by name through the content provider; a null result leaves
						// the selection as setInput left it.
						ActionScriptTreeElement element = ((OutlinerActionScriptContentProvider) fOutliner
								.getContentProvider()).getElementByName((ActionScriptTreeElement) selection
								.getFirstElement());
						if (element != null) { // element can be null
							StructuredSelection sel = new StructuredSelection(element);
							fOutliner.getTreeViewer().setSelection(sel);
						}
					}
				}
			}

			// Everything is expanded, then collapseImport folds the import node again unless it
			// was expanded before the rebuild.
			fOutliner.getTreeViewer().expandAll();
			collapseImport(expanded);

			fOutliner.getTreeViewer().getTree().setRedraw(true);
			// Cleared only after a rebuild actually ran.
			fIsDirty = false;
		}
	}

	private void collapseImport(Object[] expanded) {
		// If the import node (id "0importTreeElem") was among the elements expanded before the
		// refresh, it stays expanded; otherwise it is found among the now-expanded elements and
		// collapsed.
		for (int i = 0; i < expanded.length; i++) {
			if (expanded[i] instanceof ActionScriptTreeElement) {
				ActionScriptTreeElement tElem = (ActionScriptTreeElement) expanded[i];
				if (tElem.id.equals("0importTreeElem")) { //$NON-NLS-1$
					return;
				}
			}
		}
		Object[] elements = fOutliner.getTreeViewer().getExpandedElements();
		for (int i = 0; i < elements.length; i++) {
			if (((ActionScriptTreeElement) elements[i]).id.equals("0importTreeElem")) { //$NON-NLS-1$
				fOutliner.getTreeViewer().setExpandedState(elements[i], false); // collapse
																				// import
																				// node
				break;
			}
		}
	}

	public void selectItemForOffset(int offset) {
		if (!checkTreeState()) {
			return;
		}

		TreeItem[] items = fOutliner.getTreeViewer().getTree().getItems();
		for (int i = 0; i < items.length; i++) {
			// search from the first top-level ActionScript element only
			Object data = items[i].getData();
			// Only the first top-level item holding an ActionScriptTreeElement is searched; the
			// method returns after it whether or not a match was found, and no match leaves the
			// current selection unchanged.
			if (data instanceof ActionScriptTreeElement) {
				StructuredSelection selection = getSelectionForOffset((ActionScriptTreeElement) data, offset);
				if (selection != null) {
					fOutliner.getTreeViewer().setSelection(selection);
				}
				return;
			}
		}
	}

	/**
	 * Depth-first search for an element whose range contains the offset. A parent that contains it
	 * is returned before its children are checked. Elements from included files yield null and
	 * their subtrees are skipped, and any exception during the walk also yields null.
	 */
	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement elem, int offset) {
		try {
			if (OutlineUtility.isIncludedElement(fOutliner.getIFlexEditor(), elem)) {
				return null;
			}

			int start;
			int end;

			// When both block fields are set (neither is -1), the block range is used; otherwise
			// the element's own offset and length. The second value is passed to Position as a
			// length.
			if (elem.blockStart > -1 && elem.blockLength > -1) {
				// handle included files
				start = elem.blockStart;
				end = elem.blockLength;
			} else {
				start = elem.offset;
				end = elem.length;
			}

			Position pos = new Position(start, end);
			// Position.includes holds for start <= offset < start + length: with start 10 and
			// length 5, offsets 10 to 14 match and 15 does not.
			if (pos.includes(offset)) {
				return new StructuredSelection(elem);
			} else {
				for (Iterator<TreeElement> it = elem.children.iterator(); it.hasNext();) {
					StructuredSelection firstSelection = getSelectionForOffset((ActionScriptTreeElement) it.next(),
							offset);
					if (firstSelection != null) {
						return firstSelection;
					}
				}
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/*
	 * 
	 * mouse listener interface
	 */

	public void mouseDoubleClick(MouseEvent e) {

	}

	public void mouseDown(MouseEvent e) {

	}

	public void mouseUp(MouseEvent e) {
		// select the code in the tree viewer
		selectItemForOffset(fOutliner.getIFlexEditor().getInsertionPointOffset());
	}

	/*
	 * 
	 * done typing listener interface for updated document for root editor
	 * 
	 */
	public synchronized void doneTyping(IFlexDocument document) {
		// if we are dirty, then we should be thinking about updating the model
		if (fIsDirty) {
			// The rebuild touches SWT widgets, so it runs in a UI job; as a system job at DECORATE
			// priority it stays out of the progress UI and yields to higher-priority jobs.
			UIJob uiJob = new UIJob("Update outline view") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					updateAndPreserveSelection();
					return Status.OK_STATUS;
				}
			};

			uiJob.setPriority(Job.DECORATE);
			uiJob.setUser(false);
			uiJob.setSystem(true);
			uiJob.schedule();
		} else {
			// A pause while clean only marks dirty; the next pause performs the rebuild.
			fIsDirty = true;
		}
	}

	/*
	 * 
	 * selection changed listener interface for root editor
	 * 
	 */

	public void selectionChanged(SelectionChangedEvent event) {
		// place the change of the document into the document listener
		if (fOutliner.getIFlexEditor() instanceof AbstractFlexEditor) {
			((AbstractFlexEditor) fOutliner.getIFlexEditor()).handleSelectionChangedEvent(event);
		}
		// The editor handles the selection event first, then the tree is synced to the resulting
		// insertion point.
		selectItemForOffset(fOutliner.getIFlexEditor().getInsertionPointOffset());
	}

	/*
	 * 
	 * IPropertyListener interface see if the dirty state has changed. when it
	 * changes while we are dirty, update the outline view.
	 */

	public void propertyChanged(Object source, int propId) {
		// we are dirty and saved, then update the outline view
		if (propId == IEditorPart.PROP_DIRTY) {
			// A dirty-state change while already dirty rebuilds directly, so a dirty-state change
			// that follows an edit refreshes the outline; otherwise it only marks dirty.
			if (fIsDirty) {
				updateAndPreserveSelection();
			} else {
				fIsDirty = true;
			}
		}
	}

	/*
	 * 
	 * IDocumentListener doesn't do anything with this
	 */
	public void documentAboutToBeChanged(DocumentEvent event) {

	}

	/*
	 * 
	 * IDocumentListener mark that we have changed the document
	 */
	public void documentChanged(DocumentEvent event) {
		// Marks the outline stale only; the refresh waits for a done-typing, dirty-property or
		// activation event.
		fIsDirty = true;
	}

	/**
	 * True only when the viewer exists and its tree widget is not disposed; both the rebuild and
	 * the caret sync check it first.
	 */
	private boolean checkTreeState() {
		// guards against a missing or disposed tree
		if (fOutliner.getTreeViewer() == null) {
			return false;
		}

		if (fOutliner.getTreeViewer().getTree().isDisposed()) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Catches up on a rebuild skipped earlier, for example while the outliner was hidden.
	 */
	public void partActivated() {
		if (fIsDirty) {
			updateAndPreserveSelection();
		}
	};
}
