/*
 * Checks the CSS editor's parts in a live workbench against one shared project, "cssparts", which
 * the first call to file creates and later calls reuse. The static helpers write workspace files,
 * open editors, read the active selection and poll the workbench until a value appears. Each test
 * wraps its widget and workbench calls in ui and makes its assertions on the values those calls
 * return. Tests that open editors close all of them in a finally block, so the next test starts
 * with no editor open.
 */
package com.adobe.flexide.tests.css;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexide.css.core.code.CSSCompareViewer;
import com.adobe.flexide.css.core.code.CSSEditor;
import com.adobe.flexide.css.core.filetemplates.CSSFileTemplatesParameterTable;
import com.adobe.flexide.css.core.filetemplates.CSSFileTemplatesProvider;
import com.adobe.flexide.css.core.ui.hyperlink.CSSHyperlinkDetector;
import com.adobe.flexide.css.core.ui.outliner.CSSOutliner;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

/** Ctrl+click, the outline, the compare viewer, the code templates page and the new-file text of the CSS plug-in. */
public class CSSPartsTest {

	/**
	 * ActionScript source of class MyButton in package pkg, which both hyperlinks in the
	 * navigation test must open.
	 */
	static final String BUTTON = "package pkg\n{\n\tpublic class MyButton\n\t{\n\t}\n}\n";

	/**
	 * Holds a namespace prefix p for pkg.*, the type selector p|MyButton, a ClassReference to
	 * pkg.MyButton and a color property; the navigation test computes its offsets from this
	 * string, so editing it moves those positions.
	 */
	static final String STYLES = "@namespace p \"pkg.*\";\np|MyButton\n{\n\tskinClass: ClassReference(\"pkg.MyButton\");\n\tcolor: #ff0000;\n}\n";

	/**
	 * Returns a file handle holding exactly text: an existing file has its contents replaced with
	 * force true and no local history, and a missing file is created after its parent folders; the
	 * bytes come from the platform default charset.
	 */
	static IFile file(String path, String text) throws Exception {
		org.eclipse.core.resources.IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("cssparts");
		// The project is created only once, but open runs on every call, so a project left closed
		// is opened again.
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
		// Parent folders must exist before file.create, otherwise the create call fails.
		mkdirs(file.getParent());
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/**
	 * Creates folder and any missing ancestors, outermost first; recursion stops at the first
	 * container that is not an IFolder, such as the project, or at a folder that already exists.
	 * For src/pkg/MyButton.as it creates src and then pkg.
	 */
	static void mkdirs(IContainer folder) throws Exception {
		if (folder instanceof IFolder f && !f.exists()) {
			mkdirs(f.getParent());
			f.create(true, true, null);
		}
	}

	/**
	 * Callers reach this only inside ui blocks, where the workbench has an active window.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IEditorPart open(IFile file) {
		return ui(() -> IDE.openEditor(page(), file));
	}

	/**
	 * Joins the active editor's input name and selected text, e.g. "MyButton.as:MyButton", so a
	 * single string shows both which file opened and what is selected; the casts assume the active
	 * editor is a text editor.
	 */
	static String activeSelection() {
		return ui(() -> {
			IEditorPart active = page().getActiveEditor();
			ITextSelection sel = (ITextSelection) ((ITextEditor) active).getSelectionProvider().getSelection();
			return active.getEditorInput().getName() + ":" + sel.getText();
		});
	}

	/**
	 * Runs probe through ui every 100 ms for up to 10 seconds and returns its first non-null
	 * result; an exception from the probe propagates at once, and an AssertionError signals the
	 * timeout.
	 */
	static <T> T waitFor(Callable<T> probe) throws Exception {
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			T value = ui(probe);
			if (value != null)
				return value;
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Reads the viewer's private fHyperlinkDetectors array by reflection and requires its first
	 * entry to be the CSS detector; it then queries that detector at three offsets.
	 */
	@Test
	public void ctrlClickOnATypeSelectorOrAClassReferenceOpensTheClass() throws Exception {
		file("src/pkg/MyButton.as", BUTTON);
		IEditorPart css = open(file("src/styles.css", STYLES));
		try {
			assertInstanceOf(CSSEditor.class, css);
			TextViewer viewer = (TextViewer) ((CSSEditor) css).getViewer();
			Field field = TextViewer.class.getDeclaredField("fHyperlinkDetectors");
			field.setAccessible(true);
			IHyperlinkDetector detector = assertInstanceOf(CSSHyperlinkDetector.class, ((IHyperlinkDetector[]) field.get(viewer))[0]);

			// indexOf finds the "p" of pkg inside ClassReference("pkg.MyButton"), not the "pkg.*"
			// in the namespace line; +5 lands on the "y" of MyButton, and the link region must
			// still cover the whole qualified name.
			int reference = STYLES.indexOf("pkg.MyButton\")") + 5;
			IHyperlink[] links = ui(() -> detector.detectHyperlinks(viewer, new Region(reference, 0), false));
			assertNotNull(links);
			IRegion region = links[0].getHyperlinkRegion();
			assertEquals("pkg.MyButton", STYLES.substring(region.getOffset(), region.getOffset() + region.getLength()));
			ui(() -> { links[0].open(); return null; });
			// The probe stays null until a different editor becomes active; the new editor must
			// show MyButton.as with the class name selected.
			assertEquals("MyButton.as:MyButton", waitFor(() -> page().getActiveEditor() != css ? activeSelection() : null));

			// The class editor is closed without saving and the CSS editor is activated again, so
			// the second link must open the class afresh.
			ui(() -> { page().closeEditor(page().getActiveEditor(), false); page().activate(css); return null; });
			// The first "MyButton\n" is the one in the p|MyButton selector, because the
			// ClassReference occurrence is followed by a quote; +2 puts the offset on the "B".
			int selector = STYLES.indexOf("MyButton\n") + 2;
			IHyperlink[] selectorLinks = ui(() -> detector.detectHyperlinks(viewer, new Region(selector, 0), false));
			assertNotNull(selectorLinks);
			ui(() -> { selectorLinks[0].open(); return null; });
			assertEquals("MyButton.as:MyButton", waitFor(() -> page().getActiveEditor() != css ? activeSelection() : null));
			// a property name names no class
			assertNull(ui(() -> detector.detectHyperlinks(viewer, new Region(STYLES.indexOf("color") + 1, 0), false)));
		} finally {
			// Closes without saving, so the CSS and ActionScript files keep the contents file
			// wrote.
			ui(() -> page().closeAllEditors(false));
		}
	}

	/** The licence service refuses, so the CSS outline stays empty. */
	@Test
	public void outlineStaysEmptyBehindTheLicenceGate() throws Exception {
		IEditorPart css = open(file("src/outlined.css", STYLES));
		try {
			// The editor is activated after the outline view is shown, so that getCurrentPage
			// returns the page for this CSS editor.
			int items = ui(() -> {
				ContentOutline view = (ContentOutline) page().showView(IPageLayout.ID_OUTLINE);
				page().activate(css);
				CSSOutliner outliner = assertInstanceOf(CSSOutliner.class, view.getCurrentPage());
				outliner.getTreeViewer().expandAll();
				// getItemCount counts root items only, so the expected 0 means the tree has no
				// top-level entries at all.
				return outliner.getTreeViewer().getTree().getItemCount();
			});
			assertEquals(0, items);
		} finally {
			ui(() -> page().closeAllEditors(false));
		}
	}

	@Test
	public void comparingTwoCssFilesShowsThemInTheCssCompareViewer() throws Exception {
		IFile left = file("src/left.css", "a\n{\n\tcolor: red;\n}\n");
		IFile right = file("src/right.css", "a\n{\n\tcolor: blue;\n}\n");
		// The viewer is built under a temporary child shell, which is disposed in finally so its
		// widgets go away even when an assertion fails.
		List<String> texts = ui(() -> {
			Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			try {
				DiffNode input = new DiffNode(new ResourceNode(left), new ResourceNode(right));
				// Passing null as the old viewer makes CompareUI choose a content viewer for the
				// CSS input from scratch.
				Viewer viewer = CompareUI.findContentViewer(null, input, shell, new CompareConfiguration());
				assertInstanceOf(CSSCompareViewer.class, viewer);
				viewer.setInput(input);
				List<String> found = new ArrayList<>();
				// Collects the text of every StyledText under the viewer; the checks that follow
				// use contains, so neither the number nor the order of these widgets matters.
				for (StyledText text : EditorCoreTest.find(viewer.getControl(), StyledText.class))
					found.add(text.getText());
				return found;
			} finally {
				shell.dispose();
			}
		});
		assertTrue(texts.contains("a\n{\n\tcolor: red;\n}\n"), texts.toString());
		assertTrue(texts.contains("a\n{\n\tcolor: blue;\n}\n"), texts.toString());
	}

	@Test
	public void codeTemplatesPreferencePageListsTheCssTemplates() {
		List<String> names = ui(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
					"com.adobe.flexide.css.core.codetemplates.ui.CSSCodeTemplates", null, null);
			// Without this, open would run an event loop until the dialog closed, and the code
			// below would not run while it is open.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// Reads the first column of every table on the page; the dialog is closed in
				// finally even when the cast or the lookup fails.
				Control page = ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
				List<String> found = new ArrayList<>();
				for (Table table : EditorCoreTest.find(page, Table.class))
					for (TableItem item : table.getItems())
						found.add(item.getText(0));
				return found;
			} finally {
				dialog.close();
			}
		});
		// containsAll lets the page list further templates besides these three.
		assertTrue(names.containsAll(List.of("namespace", "media", "font-face")), names.toString());
	}

	/** The project's SDK is 4 or later: the component namespaces, not the language one; the comment stays at column 0. */
	@Test
	public void newCssFileHasTheProjectNamespacesAndTheCursorAfterThem() throws Exception {
		IFile css = file("src/fresh.css", "");
		IPreferenceStore store = EditorCore.getDefault().getPreferenceStore();
		// The old preference value is kept so that finally can restore it for later tests.
		boolean indent = store.getBoolean("autoIndentNewFiles");
		store.setValue("autoIndentNewFiles", true);
		try {
			CSSFileTemplatesParameterTable parameters = new CSSFileTemplatesParameterTable();
			parameters.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name", "fresh.css");
			String text = ui(() -> new CSSFileTemplatesProvider().resolveTemplate(
					"com.adobe.flexide.css.core.filetemplates.new_css_file",
					FlexProjectManager.getActionScriptOrFlexProject(css), parameters));
			// resolveTemplate stores the cursor position in the same parameter table it was given,
			// so this read must follow the call.
			Position cursor = (Position) parameters.getAttributeValue("cursor");
			assertEquals("/* CSS file */\n@namespace s \"library://ns.adobe.com/flex/spark\";\n"
					+ "@namespace mx \"library://ns.adobe.com/flex/mx\";\n\n", text);
			// The cursor offset equals the text length, so the cursor sits after the trailing
			// blank line.
			assertEquals(text.length(), cursor.getOffset());
		} finally {
			store.setValue("autoIndentNewFiles", indent);
		}
	}
}
