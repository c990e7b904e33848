/*
 * Exercises navigation in the ActionScript editor: Open Declaration, hyperlink detection, the
 * quick outline, Open Type and DefinitionComparator, all in the workspace project "navigation".
 * file writes or overwrites sources, and mkdirs creates missing parent folders. Commands are
 * started asynchronously with start because they may open modal dialogs that would block the UI
 * thread. The test thread then polls with waitFor, finds the dialog's shell with shellOf and its
 * widgets with controls, and drives them with SWT events. activeSelection reports the active
 * editor as "file name:selected text", and each test that opens editors closes them all unsaved in
 * finally.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.as.core.editor.ActionScriptEditor;
import com.adobe.flexide.as.core.editor.ActionScriptHyperlinkDetector;
import com.adobe.flexide.as.core.ui.dialogs.DefinitionComparator;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.as.core.ui.outliner.QuickActionScriptOutlineDialog;
import com.adobe.flexide.editorcore.EditorUtility;

/** F3 / Ctrl+click, the quick outline and Open Type in the ActionScript editor. */
public class NavigationTest {

	/**
	 * Helper declares a static make. MAIN refers to Helper in a type annotation and calls
	 * Helper.make(), which gives the targets for F3 and Ctrl+click.
	 */
	static final String HELPER = "package nav\n{\n\tpublic class Helper\n\t{\n\t\tpublic var label:String;\n\n"
			+ "\t\tpublic static function make():Helper\n\t\t{\n\t\t\treturn new Helper();\n\t\t}\n\t}\n}\n";

	static final String MAIN = "package nav\n{\n\tpublic class Main\n\t{\n\t\tprivate var count:int;\n\n"
			+ "\t\tpublic function run():void\n\t\t{\n\t\t\tvar h:Helper = Helper.make();\n\t\t}\n\t}\n}\n";

	/**
	 * Creates and opens the project when needed. An existing file is overwritten with force on and
	 * no history kept, so repeated runs start from the given text.
	 */
	static IFile file(String path, String text) throws Exception {
		org.eclipse.core.resources.IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("navigation");
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
		mkdirs(file.getParent());
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	public static void mkdirs(IContainer folder) throws Exception {
		// Recursion stops at a container that is not a folder, such as the project, or at a folder
		// that exists. Parents are created before their children.
		if (folder instanceof IFolder f && !f.exists()) {
			mkdirs(f.getParent());
			f.create(true, true, null);
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static IEditorPart open(IFile file) {
		return ui(() -> IDE.openEditor(page(), file));
	}

	/** The active editor, its file name and the text it has selected. */
	static String activeSelection() {
		return ui(() -> {
			IEditorPart active = page().getActiveEditor();
			ITextSelection sel = (ITextSelection) ((ITextEditor) active).getSelectionProvider().getSelection();
			return active.getEditorInput().getName() + ":" + sel.getText();
		});
	}

	public static void closeAll() {
		ui(() -> page().closeAllEditors(false));
	}

	/** Starts a command as its key binding does; it may open a modal dialog, so this does not wait for it. */
	public static void start(String commandId) {
		// asyncExec returns at once. A modal dialog's event loop then runs inside this runnable
		// while the test thread continues. A failure is rethrown unchecked on the UI thread, not
		// in the test.
		Display.getDefault().asyncExec(() -> {
			try {
				ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
				IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
				handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(commandId), null), null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static <T> T waitFor(Callable<T> probe) throws Exception {
		return waitFor(probe, 10_000);
	}

	/** The probe's first value that is not null, asked on the UI thread every 100 ms for up to that many milliseconds. */
	public static <T> T waitFor(Callable<T> probe, long millis) throws Exception {
		// Each probe runs through ui. The sleep is the loop's update step, so it follows each null
		// answer. The default 10_000 ms allows about a hundred tries.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
			T value = ui(probe);
			if (value != null)
				return value;
		}
		// Throwing AssertionError reports a timeout as a test failure.
		throw new AssertionError("timed out");
	}

	/**
	 * JFace windows set their shell's data to the window, so the data's class identifies the
	 * dialog. This must run on the UI thread, where Display.getCurrent() is set.
	 */
	static Shell shellOf(Class<?> dialog) {
		for (Shell shell : Display.getCurrent().getShells())
			if (dialog.isInstance(shell.getData()) && shell.isVisible())
				return shell;
		return null;
	}

	/**
	 * Walks the whole widget tree depth-first and keeps matches at every depth in visiting order.
	 */
	static <C extends Control> List<C> controls(Composite parent, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite composite)
				found.addAll(controls(composite, type));
		}
		return found;
	}

	@Test
	public void f3AndCtrlClickOpenTheOtherFileAtTheDefinition() throws Exception {
		file("src/nav/Helper.as", HELPER);
		IEditorPart main = open(file("src/nav/Main.as", MAIN));
		try {
			// The +2 lands inside "Helper" in the declaration "h:Helper =".
			int ref = MAIN.indexOf("Helper =") + 2;
			ui(() -> { ((ActionScriptEditor) main).getViewer().setSelectedRange(ref, 0); return null; });
			start("com.adobe.flexide.as.core.openDeclaration");
			// Waits until an editor other than main is active, then expects Helper.as with the
			// class name selected.
			assertEquals("Helper.as:Helper", waitFor(() -> page().getActiveEditor() != main ? activeSelection() : null));

			ui(() -> { page().activate(main); return null; });
			TextViewer viewer = (TextViewer) ((ActionScriptEditor) main).getViewer();
			// The viewer's detectors are kept in a private field of TextViewer, and the first one
			// must be the ActionScript detector.
			Field field = TextViewer.class.getDeclaredField("fHyperlinkDetectors");
			field.setAccessible(true);
			IHyperlinkDetector[] detectors = (IHyperlinkDetector[]) field.get(viewer);
			IHyperlinkDetector detector = assertInstanceOf(ActionScriptHyperlinkDetector.class, detectors[0]);
			int call = MAIN.indexOf("make") + 1;
			// A zero-length region inside "make", with only one hyperlink asked for.
			IHyperlink[] links = ui(() -> detector.detectHyperlinks(viewer, new Region(call, 0), false));
			assertNotNull(links);
			IRegion region = links[0].getHyperlinkRegion();
			// The link region must cover exactly the name "make".
			assertEquals("make", MAIN.substring(region.getOffset(), region.getOffset() + region.getLength()));
			ui(() -> { links[0].open(); return null; });
			assertEquals("Helper.as:make", activeSelection());
			// the caret on no name: nothing to open
			assertEquals(null, ui(() -> detector.detectHyperlinks(viewer, new Region(MAIN.indexOf("{"), 0), false)));
		} finally {
			closeAll();
		}
	}

	@Test
	public void quickOutlineListsTheMembersAndJumpsToTheChosenOne() throws Exception {
		IEditorPart main = open(file("src/nav/Main.as", MAIN));
		try {
			start("com.adobe.flexide.as.core.quickOutline");
			// The dialog opens asynchronously, so the test polls until its shell is visible.
			Shell shell = waitFor(() -> shellOf(QuickActionScriptOutlineDialog.class));
			Tree tree = ui(() -> controls(shell, Tree.class).get(0));
			List<String> labels = ui(() -> ActionScriptEditorTest.labels(tree.getItems()));
			assertTrue(labels.stream().anyMatch(l -> l.startsWith("count")), labels.toString());
			assertTrue(labels.stream().anyMatch(l -> l.startsWith("run")), labels.toString());
			ui(() -> {
				TreeItem run = find(tree.getItems(), "run");
				tree.setSelection(run);
				Event e = new Event();
				e.item = run;
				// DefaultSelection is the event that Enter or a double-click sends. The dialog
				// must close and select run in the editor.
				tree.notifyListeners(SWT.DefaultSelection, e);
				return null;
			});
			assertTrue(ui(shell::isDisposed));
			assertEquals("Main.as:run", activeSelection());
		} finally {
			closeAll();
		}
	}

	/**
	 * Searches depth-first for the first item whose text starts with the prefix, and returns null
	 * when none matches.
	 */
	static TreeItem find(TreeItem[] items, String prefix) {
		for (TreeItem item : items) {
			if (item.getText().startsWith(prefix))
				return item;
			TreeItem inner = find(item.getItems(), prefix);
			if (inner != null)
				return inner;
		}
		return null;
	}

	@Test
	public void openTypeFindsAClassByCamelCasePrefixAndOpensIt() throws Exception {
		String controller = "package nav.ui\n{\n\tpublic class MyViewController\n\t{\n\t}\n}\n";
		file("src/nav/ui/MyViewController.as", controller);
		IEditorPart main = open(file("src/nav/Main.as", MAIN));
		try {
			start("com.adobe.flexide.as.core.openType");
			Shell shell = waitFor(() -> shellOf(SmartOpenTypeDialog.class));
			// "MVC" is made of the capital letters of MyViewController, so only a camel-case match
			// finds it.
			ui(() -> { controls(shell, Text.class).get(0).setText("MVC"); return null; });
			Table table = ui(() -> controls(shell, Table.class).get(0));
			// The table is filled after the text changes, so the test polls until the row appears.
			TableItem item = waitFor(() -> {
				for (TableItem i : table.getItems())
					if (i.getText().startsWith("MyViewController"))
						return i;
				return null;
			});
			ui(() -> {
				table.setSelection(item);
				Event e = new Event();
				e.item = item;
				// The selection event comes before the default-selection event, as a click
				// precedes a double-click.
				table.notifyListeners(SWT.Selection, e);
				table.notifyListeners(SWT.DefaultSelection, e);
				return null;
			});
			assertEquals("MyViewController.as:MyViewController", waitFor(() -> page().getActiveEditor() != main ? activeSelection() : null));
		} finally {
			closeAll();
		}
	}

	/** Two classes of one name: the one no longer recommended sorts after the other, whichever is compared first. */
	@Test
	public void definitionComparatorOrdersRecommendedClassesFirstBothWays() throws Exception {
		// Two classes named Widget. The one in package a carries Alternative metadata.
		IFile widget = file("src/z/Widget.as", "package z\n{\n\tpublic class Widget\n\t{\n\t}\n}\n");
		file("src/a/Widget.as", "package a\n{\n\t[Alternative(replacement=\"none\", since=\"3.0\")]\n\tpublic class Widget\n\t{\n\t}\n}\n");
		IProject project = EditorUtility.getProjectForEclipseProject(widget.getProject(), true);
		IClassNameIndex index = (IClassNameIndex) project.getIndex("className");
		IDefinition recommended = index.getByQualifiedName("z.Widget");
		IDefinition old = index.getByQualifiedName("a.Widget");
		DefinitionComparator comparator = new DefinitionComparator(project.getSpecification());
		// Both orders are checked, so the result does not depend on which definition is passed
		// first.
		assertTrue(comparator.compare(old, recommended) > 0);
		assertTrue(comparator.compare(recommended, old) < 0);
	}
}
