/*
 * A popup quick outline of the editor's current ActionScript document, with a text field in the
 * title area that narrows the tree by name prefix. Enter or double-click reveals the chosen
 * element in the editor and closes the popup. createTitleControl builds the field and
 * createDialogArea builds the tree, then loads it through switchView. Each relevant key release in
 * the field refreshes the tree, which reruns TypingFilter against the current text, and then moves
 * the selection. The field and the tree pass focus to each other with Tab.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class QuickActionScriptOutlineDialog extends PopupDialog {
	/**
	 * Name of the dialog-settings section that PopupDialog uses to persist size and location.
	 */
	private static final String SETTINGS_KEY = "flexide.as.quick.outline.settings";

	private Text fText;
	private FilteringTreeViewer fViewer;
	/**
	 * Reads fText on every select call, so the filter always uses whatever is typed at refresh
	 * time.
	 */
	private TypingFilter fFilter = new TypingFilter();
	private OutlinerActionScriptContentProvider fActionScriptContentProvider;

	private class QuickLabelProvider extends DefaultFlexLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

		@Override
		public StyledString getStyledText(Object element) {
			// Builds the element's text followed by " - " and its owning type in qualifier style,
			// for example "getName - Person". Elements without an owning type show only their
			// text, and other element kinds get null.
			if (element instanceof ActionScriptTreeElement) {
				StyledString string = new StyledString();

				string.append(((ActionScriptTreeElement)element).text);

				String type = ((ActionScriptTreeElement)element).owningType;
				
				if (type != null) {
					string.append(" - ");
					string.append(type, StyledString.QUALIFIER_STYLER);
				}
				
				return string;				
			}

			return null;
		}

	}

	private class TypingFilter extends ViewerFilter {

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Containers and elements of type 0 or 1 always pass so their children stay reachable.
			// Other elements pass when the field is blank or when their sortable text starts with
			// the typed text, ignoring case: "get" keeps "getName" but drops "setName". Objects
			// that are not ActionScriptTreeElement are rejected.
			if (element instanceof ActionScriptTreeElement) {
				ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
				if(elm.isContainer)
					return true;
			
				if (elm.type == 0 || elm.type == 1)
					return true;

				if (fText.getText().trim().isEmpty())
					return true;

				if(elm.getSortableText().toLowerCase().startsWith(fText.getText().toLowerCase()))
					return true;
			}

			return false;
		}

	}
	
	private class FilteringTreeViewer extends TreeViewer 
	{
		public FilteringTreeViewer(Composite parent, int style) 
		{
			super(parent, style);
		}
		
		/**
		 * Makes the protected JFace method public so getFirstSelection can walk children as left
		 * by the viewer's filters.
		 */
		public Object[] getFilteredChildren(Object parentElement) {
			return super.getFilteredChildren(parentElement);
		}
	}

	private AbstractFlexEditor fEditor;
	/**
	 * Flipped by MOD1+O (Ctrl, or Command on Mac) in the filter field before the input is
	 * reloaded.
	 */
	private boolean fShowInherited = false;

	public QuickActionScriptOutlineDialog(Shell parent, AbstractFlexEditor editor) {
		// Arguments ask PopupDialog to take focus on open, persist size and location, and show the
		// dialog menu and persist actions; the empty title is replaced by the filter field from
		// createTitleControl.
		super(parent, SWT.RESIZE | PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, true, true, true,
			true, "", "");
		fEditor = editor;
	}

	@Override
	protected Point getDefaultSize() {
		return new Point(500, 400);
	}

	@Override
	protected void setTabOrder(Composite composite) {
		// Only the tree is in the tab list; moving between the field and the tree is handled by
		// the key listeners instead.
		composite.setTabList(new Control[] { fViewer.getTree() });
	}

	@Override
	protected IDialogSettings getDialogSettings() {

		IDialogSettings settings;
		// The section is created on first use, so later openings reuse the stored values.
		settings = ASCorePlugin.getDefault().getDialogSettings().getSection(SETTINGS_KEY);

		if (settings == null)
			settings = ASCorePlugin.getDefault().getDialogSettings().addNewSection(
				SETTINGS_KEY);
		return settings;
	}

	@Override
	protected Control getFocusControl() {
		return fText;
	}

	@Override
	public boolean close() {
		// The field is disposed before the shell closes, which is why both key listeners check
		// isDisposed after calling close().
		fText.dispose();
		return super.close();
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		fText = new Text(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.horizontalIndent = 5;
		fText.setLayoutData(layoutData);
		fText.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Returns early once the popup has closed, since this listener can still fire
				// afterwards.
				if (fViewer.getTree().isDisposed() || fText.isDisposed())
					return;

				// Navigation keys only move focus and return before any refresh, so the current
				// selection survives.
				if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP
					|| e.keyCode == SWT.TAB) {
					fViewer.getTree().setFocus();
					e.doit = false;
					return;
				} else if (e.keyCode == SWT.CR) {

					ISelection selection = fViewer.getSelection();

					// With nothing selected, Enter falls back to the first top-level item.
					if (selection.isEmpty() && fViewer.getTree().getItemCount() > 0) {
						selection = new StructuredSelection(fViewer.getTree().getItem(0).getData());
					}

					if (selection instanceof StructuredSelection) {
						StructuredSelection sselection = (StructuredSelection)selection;
						Object o = sselection.getFirstElement();

						if (o instanceof ActionScriptTreeElement) {
							ActionScriptTreeElement element = (ActionScriptTreeElement)o;
							selectElement(element);
							close();
						}
					}
				}

				// Runs after Enter too; the isDisposed check stops it when Enter already closed
				// the popup. An emptied field reselects the element around the caret, falling back
				// to the first item. An identifier character or backspace selects the first match.
				// Other keys, such as Shift, leave the tree alone.
				if (!fText.isDisposed() && fText.getText().length() == 0) {

					fViewer.refresh();
					fViewer.expandAll();

					if (!selectItemForOffset(fEditor.getInsertionPointOffset())) {
						selectFirstItem();
					}
				} else if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(e.character)
					|| e.character == '\b') {

					fViewer.refresh();
					fViewer.expandAll();

					selectFirstItem();
				}

			}

			@Override
			public void keyPressed(KeyEvent e) {

				if (e.stateMask == SWT.MOD1 && e.character == 'o') {
					e.doit = false;
					fShowInherited = !fShowInherited;
					switchView();
				}
			}
		});

		return parent;
	}

	private void switchView() {
		// Also serves as the initial load, and expanding everything lets filtering and selection
		// see nested items.
		fViewer.setInput(fEditor.getCurrentActiveDocument());
		fViewer.expandAll();
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {

		fViewer = new FilteringTreeViewer(parent, SWT.V_SCROLL | SWT.FLAT);
		fViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(
			new QuickLabelProvider()));
		fActionScriptContentProvider = new OutlinerActionScriptContentProvider();
		// Imports are left out of the quick outline.
		fActionScriptContentProvider.setDisplayImports(false);
		fViewer.setContentProvider(fActionScriptContentProvider);
		fViewer.setSorter(new DocumentOrderSorter());
		fViewer.addFilter(fFilter);

		switchView();

		(fViewer.getTree()).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		(fViewer.getTree()).addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					ISelection selection = fViewer.getSelection();

					// Enter acts only on ActionScriptTreeElement selections; Tab hands focus back
					// to the filter field.
					if (selection != null && selection instanceof StructuredSelection) {
						StructuredSelection sselection = (StructuredSelection)selection;
						Object o = sselection.getFirstElement();

						if (o instanceof ActionScriptTreeElement) {
							ActionScriptTreeElement element = (ActionScriptTreeElement)o;
							selectElement(element);
							close();
						}
					}
				} else if (e.keyCode == SWT.TAB) {
					fText.setFocus();
					e.doit = false;
				}
			}

		});

		fViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {

				// Unlike the Enter handlers, double-click accepts any TreeElement.
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				Object object = selection.getFirstElement();

				if (object instanceof TreeElement) {
					TreeElement element = (TreeElement)object;
					selectElement(element);
					close();
				}
			}
		});

		return parent;
	}

	private void selectElement(TreeElement element) {

		// Elements reported as included are cast to LinkableActionScriptTreeElement and opened
		// through OutlineUtility; all others are revealed by offset and length in the current code
		// view.
		if(OutlineUtility.isIncludedElement(fEditor, element)) 
		{
			LinkableActionScriptTreeElement element2 = (LinkableActionScriptTreeElement)element;
			
			OutlineUtility.openIncludedElement(fEditor, element2);
		} else {
			fEditor.selectAndRevealInCodeView(element.offset, element.length);
		}
	}

	boolean selectItemForOffset(int offset) {
		// Top-level tree items are the roots, but the search then walks each element's model
		// children, not the filtered tree items. It returns true once some element contains the
		// offset.
		TreeItem[] items = fViewer.getTree().getItems();

		for (int i = 0; i < items.length; i++) {
			Object data = items[i].getData();

			if (data instanceof ActionScriptTreeElement) {
				StructuredSelection selection = getSelectionForOffset(
					(ActionScriptTreeElement)data, offset);

				if (selection != null) {
					fViewer.setSelection(selection);
					return true;
				}

			}
		}

		return false;
	}

	@Override
	protected Point getDefaultLocation(Point initialSize) {
		Composite parent = getParentShell();
		// The primary monitor is the fallback when there is no parent shell.
		Monitor monitor = getParentShell().getDisplay().getPrimaryMonitor();

		if (parent != null)
			monitor = parent.getMonitor();

		Rectangle monitorBounds = monitor.getClientArea();
		Point centerPoint;
		if (parent != null) {
			centerPoint = Geometry.centerPoint(parent.getBounds());
		} else {
			centerPoint = Geometry.centerPoint(monitorBounds);
		}

		// x is the center minus a third of the width; y is the center minus half the height,
		// clamped between the monitor's top and its bottom minus the height. For a 500x400 popup
		// centered at (800, 500) this gives (634, 300) when that fits on screen.
		return new Point(centerPoint.x - (initialSize.x / 3), Math.max(monitorBounds.y,
			Math.min(centerPoint.y - ((initialSize.y * 2) / 4), monitorBounds.y
				+ monitorBounds.height - initialSize.y)));
	}

	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement elem,
		int offset) {
		// An element with a negative offset or length ends the search on that branch.
		// Position.includes accepts offset <= x < offset + length. The element is tested before
		// its children, so the outermost enclosing element wins: a class spanning 0–1000 is chosen
		// over its method at 200–300 for caret 250.
		if (elem.offset >= 0 && elem.length >= 0) {
			Position pos = new Position(elem.offset, elem.length);

			if (pos.includes(offset)) {
				return new StructuredSelection(elem);
			}

			for (TreeElement element : elem.children) {
				StructuredSelection firstSelection = getSelectionForOffset(
					(ActionScriptTreeElement)element, offset);

				if (firstSelection != null)
					return firstSelection;
			}
		}

		else
			return null;

		return null;
	}

	void selectFirstItem() {
		// Only the first top-level ActionScriptTreeElement is used; the loop stops there even if
		// nothing in it suits.
		TreeItem[] items = fViewer.getTree().getItems();

		for (int i = 0; i < items.length; i++) {
			Object data = items[i].getData();

			if (data instanceof ActionScriptTreeElement) {
				StructuredSelection selection = getFirstSelection((ActionScriptTreeElement)data);

				if (selection != null)
					fViewer.setSelection(selection);

				break;
			}
		}
	}

	private StructuredSelection getFirstSelection(ActionScriptTreeElement elem) {
		// Containers and type 0 or 1 elements descend into their filtered children and take the
		// first child's result. Anything else, or a container with no visible children, selects
		// the element itself, so a selection is always returned.
		if (elem.isContainer || elem.type == 0
			|| elem.type == 1) {
			Object[] t = fViewer.getFilteredChildren(elem);
						
			for (int i = 0; i < t.length; i++) {
				Object object = t[i];
				
				if(object instanceof ActionScriptTreeElement) {
					StructuredSelection firstSelection = getFirstSelection(
						(ActionScriptTreeElement)object);

					if (firstSelection != null)
						return firstSelection;	
				}
			}
		}

		return new StructuredSelection(elem);
	}

}
