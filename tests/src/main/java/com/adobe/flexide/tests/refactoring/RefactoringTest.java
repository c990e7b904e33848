/*
 * Builds throwaway workspace projects of ActionScript, MXML and CSS files, runs the rename
 * refactoring on them, and checks every file's text afterwards against string replacements of the
 * inputs. Two paths are exercised: the Rename command and its wizard driven through SWT widgets,
 * and `processor` plus `rename`, which resolve the definition at an offset and run
 * `ASRenameRefactoring` headlessly. `undo` replays the refactoring undo stack on the display
 * thread while polling for any dialog it opens. `decorations` reduces an editor's folding and
 * override annotations to one comparable string, so a test can check that an editor kept on a
 * renamed file still decorates it.
 */
package com.adobe.flexide.tests.refactoring;

import static com.adobe.flexide.tests.Workbench.ui;
import static com.adobe.flexide.tests.as.NavigationTest.closeAll;
import static com.adobe.flexide.tests.as.NavigationTest.mkdirs;
import static com.adobe.flexide.tests.as.NavigationTest.page;
import static com.adobe.flexide.tests.as.NavigationTest.start;
import static com.adobe.flexide.tests.as.NavigationTest.waitFor;
import static com.adobe.flexide.tests.editorcore.EditorCoreTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.decorators.FunctionOverrideDecorator;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.editor.ActionScriptEditor;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.refactoring.core.ASRenameProcessor;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.ui.RenameHandler;
import com.adobe.flexide.tests.as.DecorationTest;

/** Rename (Alt+Shift+R in the ActionScript and MXML editors, and the rename processors). */
public class RefactoringTest {

	/**
	 * The tag is left unclosed so each test can append its own namespace attributes and then the
	 * closing `>`.
	 */
	static final String MXML_HEAD = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\"";

	/** A fresh project of that name with the files (path, text, path, text ...). */
	public static IProject project(String name, String... files) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Forced delete with contents, so files from an earlier run cannot leak into this one.
		if (p.exists())
			p.delete(true, true, null);
		p.create(null);
		p.open(null);
		// Arguments are read in path/text pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last path.
		for (int i = 0; i < files.length; i += 2) {
			IFile file = p.getFile(files[i]);
			// Eclipse refuses to create a file whose parent folder is missing, so folders such as
			// `src/shapes` are made first.
			mkdirs(file.getParent());
			file.create(new ByteArrayInputStream(files[i + 1].getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return p;
	}

	/** The text of the file, or null when it is not there. */
	public static String text(IProject p, String path) throws Exception {
		IFile file = p.getFile(path);
		// A null result lets tests assert that a rename moved a file away.
		if (!file.exists())
			return null;
		// Forced read, so content is returned even if the workspace is out of sync with disk; the
		// stream is closed by try-with-resources.
		try (var in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The processor the Rename command picks for the name at that offset of the file, set to the new name. */
	static ASRenameProcessor processor(IFile file, int offset, String newName) {
		// The model is closed in the finally block, also when one of the assertions below fails.
		IASModel model = ASModelProvider.getProvider().getModel(file);
		try {
			ASDefinition definition = LookupManager.Instance().getDefinition(model, offset);
			// The failure message is `file@offset`, e.g. `Shape.as@42`, pointing at the position
			// that resolved to no definition.
			assertNotNull(definition, file.getName() + "@" + offset);
			IDefinitionLink link = definition.getDefinitionLink();
			// The processor is chosen by what the link resolves to; a null means no processor
			// handles that kind of definition.
			ASRenameProcessor processor = RenameHandler.createProcessor(link.resolveLink());
			assertNotNull(processor, String.valueOf(link.resolveLink()));
			processor.setParameters(link, file);
			processor.setNewName(newName);
			return processor;
		} finally {
			model.close();
		}
	}

	/** Runs the rename of the name at the first "marker" of the file; the status of its conditions (null when it was done). */
	static RefactoringStatus rename(IProject p, String path, String marker, String newName) throws Exception {
		String text = text(p, path);
		// Adding one puts the offset inside the name instead of at its start: with marker `area()`
		// at index k, offset k+1 is the `r`. A missing marker gives offset 0, and a missing file
		// makes `text` null and throws here.
		ASRenameProcessor processor = processor(p.getFile(path), text.indexOf(marker) + 1, newName);
		PerformRefactoringOperation op = new PerformRefactoringOperation(new ASRenameRefactoring(processor),
				CheckConditionsOperation.ALL_CONDITIONS);
		ResourcesPlugin.getWorkspace().run(op, new NullProgressMonitor());
		RefactoringStatus status = op.getConditionStatus();
		// Only fatal statuses are returned; a warning or info status is reported as null, the same
		// as a completed rename.
		return status != null && status.hasFatalError() ? status : null;
	}

	/** Undoes the last refactoring as Edit > Undo does; a dialog that asks about it fails the test with its text. */
	static void undo() throws Exception {
		// The future carries the undo's outcome, or its exception, from the display thread back to
		// this method.
		java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<>();
		// asyncExec queues the undo instead of running it inline, so this method can go on polling
		// for dialogs the undo opens.
		Display.getDefault().asyncExec(() -> {
			try {
				RefactoringCore.getUndoManager().performUndo(null, new NullProgressMonitor());
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		// The poller yields "" once the undo has finished, the text of a dialog it found, or null
		// to keep waiting within the 20_000 limit.
		String asked = waitFor(() -> {
			if (done.isDone())
				return "";
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.isVisible() && shell != page().getWorkbenchWindow().getShell()) {
					StringBuilder text = new StringBuilder(shell.getText());
					for (org.eclipse.swt.widgets.Label l : find(shell, org.eclipse.swt.widgets.Label.class))
						text.append(" | ").append(l.getText());
					// Closing the dialog lets the queued undo return rather than stay blocked on
					// it.
					shell.close();
					return text.toString();
				}
			return null;
		}, 20_000);
		// A dialog fails the test here with its title and labels joined by " | ".
		assertEquals("", asked);
		// get rethrows, wrapped in ExecutionException, anything the undo threw.
		done.get();
	}

	/** The folding ranges and override markers the editor shows once its decorations ran: "N folds, overrides at [offset+length]". */
	static String decorations(IEditorPart editor) throws Exception {
		// Waits until the FunctionOverride decorations have run, so the counts below are not read
		// midway.
		DecorationTest.settle("FunctionOverride");
		int folds = ui(() -> {
			int n = 0;
			// Counts every projection annotation the viewer holds; the casts require an
			// ActionScriptEditor whose viewer is a ProjectionViewer.
			for (var it = ((ProjectionViewer) ((ActionScriptEditor) editor).getViewer()).getProjectionAnnotationModel().getAnnotationIterator(); it.hasNext(); it.next())
				n++;
			return n;
		});
		// Override markers appear as `offset+length` keys, e.g. `[57+4]` for a `draw` starting at
		// 57.
		return folds + " folds, overrides at " + DecorationTest.annotations((ActionScriptEditor) editor, FunctionOverrideDecorator.OVERRIDE_ANNOTATION).keySet();
	}

	@Test
	public void renameAClassFromItsNameChangesItsFileAndReferencesAndUndoRestoresThem() throws Exception {
		// Circle overrides `draw` from Shape, which gives the editor an override marker to show.
		String circle = "package shapes\n{\n\tpublic class Circle extends Shape\n\t{\n\t\tpublic function Circle()\n\t\t{\n\t\t}\n"
				+ "\t\toverride public function draw():void\n\t\t{\n\t\t}\n\t}\n}\n";
		String shape = "package shapes\n{\n\tpublic class Shape\n\t{\n\t\tpublic function draw():void\n\t\t{\n\t\t}\n\t}\n}\n";
		// Every `Circle` becomes `Ring`, the constructor name included.
		String ring = circle.replace("Circle", "Ring");
		String drawing = "package shapes\n{\n\tpublic class Drawing\n\t{\n\t\tpublic var c:Circle = new Circle();\n\t}\n}\n";
		String app = MXML_HEAD + " xmlns:shapes=\"shapes.*\">\n\t<shapes:Circle/>\n</s:Application>\n";
		// A CSS type selector qualified by a namespace prefix, which the rename must also reach.
		String css = "@namespace shapes \"shapes.*\";\nshapes|Circle\n{\n\tcolor: #ff0000;\n}\n";
		IProject p = project("refactor-rename", "src/shapes/Circle.as", circle, "src/shapes/Drawing.as", drawing,
				"src/App.mxml", app, "src/styles.css", css, "src/shapes/Shape.as", shape);
		IEditorPart editor = ui(() -> IDE.openEditor(page(), p.getFile("src/shapes/Circle.as")));
		try {
			// `circle` holds one `draw`, so indexOf finds the overriding method and its
			// 4-character name.
			String decorated = "4 folds, overrides at [" + circle.indexOf("draw") + "+4]";
			assertEquals(decorated, decorations(editor));
			// A zero-length selection two characters into the class name puts the caret on it for
			// the command.
			ui(() -> { ((ITextEditor) editor).selectAndReveal(circle.indexOf("Circle extends") + 2, 0); return null; });
			start("com.adobe.flexide.refactoring.core.rename");
			// The wizard is recognised as a visible shell other than the workbench window that
			// contains a Text field.
			Shell wizard = waitFor(() -> {
				for (Shell shell : Display.getCurrent().getShells())
					if (shell.isVisible() && shell != page().getWorkbenchWindow().getShell() && !find(shell, Text.class).isEmpty())
						return shell;
				return null;
			}, 20_000);
			ui(() -> {
				Text name = find(wizard, Text.class).get(0);
				// The wizard starts with the current name filled in.
				assertEquals("Circle", name.getText());
				name.setText("Ring");
				// Mnemonic markers are stripped before comparing labels, so `&OK` matches;
				// notifyListeners stands in for a click.
				for (Button b : find(wizard, Button.class))
					if (b.getText().replace("&", "").equals("OK"))
						b.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			// The wizard closing marks the rename as finished.
			waitFor(() -> wizard.isDisposed() ? Boolean.TRUE : null, 20_000);

			assertNull(text(p, "src/shapes/Circle.as"));
			assertEquals(ring, text(p, "src/shapes/Ring.as"));
			// the editor, now on the renamed file, still folds and shows the override marker; after the undo too
			assertEquals("Ring.as", ui(() -> editor.getEditorInput().getName()));
			assertEquals("4 folds, overrides at [" + ring.indexOf("draw") + "+4]", decorations(editor));
			// References follow into ActionScript code, the MXML tag and the CSS selector.
			assertEquals(drawing.replace("Circle", "Ring"), text(p, "src/shapes/Drawing.as"));
			assertEquals(app.replace("shapes:Circle", "shapes:Ring"), text(p, "src/App.mxml"));
			assertEquals(css.replace("|Circle", "|Ring"), text(p, "src/styles.css"));

			// Undo must restore every file and the editor's decorations as they were before the
			// rename.
			undo();
			assertNull(text(p, "src/shapes/Ring.as"));
			assertEquals(circle, text(p, "src/shapes/Circle.as"));
			assertEquals(drawing, text(p, "src/shapes/Drawing.as"));
			assertEquals(app, text(p, "src/App.mxml"));
			assertEquals(css, text(p, "src/styles.css"));
			assertEquals(decorated, decorations(editor));
		} finally {
			// Closes every shell other than the workbench window, so a failed test leaves no
			// wizard or dialog open for later tests.
			ui(() -> {
				for (Shell shell : Display.getCurrent().getShells())
					if (shell != page().getWorkbenchWindow().getShell())
						shell.close();
				return null;
			});
			closeAll();
		}
	}

	@Test
	public void renameMembersStatesAndStylesAndRefuseTakenOrInvalidNames() throws Exception {
		// The class carries a style, a private namespace, and `diameter` as a taken name for the
		// refusal checks.
		String shape = "package geo\n{\n\t[Style(name=\"tint\", type=\"uint\")]\n\tpublic class Shape\n\t{\n"
				+ "\t\tprivate namespace hidden;\n\t\tpublic var radius:Number;\n\t\tpublic var diameter:Number;\n\n"
				+ "\t\tpublic function area():Number\n\t\t{\n\t\t\treturn radius * radius;\n\t\t}\n\n"
				+ "\t\thidden function secret():void\n\t\t{\n\t\t\thidden::secret();\n\t\t}\n\t}\n}\n";
		String use = "package geo\n{\n\tpublic class Use\n\t{\n\t\tpublic function go(s:Shape):Number\n\t\t{\n"
				+ "\t\t\ts.radius = 2;\n\t\t\treturn s.area();\n\t\t}\n\t}\n}\n";
		String view = MXML_HEAD + " xmlns:geo=\"geo.*\" currentState=\"on\">\n\t<s:states>\n\t\t<s:State name=\"off\"/>\n"
				+ "\t\t<s:State name=\"on\"/>\n\t</s:states>\n\t<geo:Shape tint=\"0xff0000\"/>\n"
				+ "\t<s:Button label.on=\"Stop\" includeIn=\"on\"/>\n</s:Application>\n";
		IProject p = project("refactor-members", "src/geo/Shape.as", shape, "src/geo/Use.as", use, "src/View.mxml", view);

		// After each successful rename the expected texts are rebased, so later expectations build
		// on earlier renames.
		assertNull(rename(p, "src/geo/Shape.as", "area()", "size"));
		assertEquals(shape.replace("area", "size"), text(p, "src/geo/Shape.as"));
		assertEquals(use.replace("area", "size"), text(p, "src/geo/Use.as"));
		shape = shape.replace("area", "size");

		// Started from a use site in Use.as, the rename still changes the declaration in Shape.as.
		assertNull(rename(p, "src/geo/Use.as", "radius", "r"));
		assertEquals(shape.replace("radius", "r"), text(p, "src/geo/Shape.as"));
		assertEquals(use.replace("area", "size").replace("radius", "r"), text(p, "src/geo/Use.as"));
		shape = shape.replace("radius", "r");

		// The namespace declaration, the member's modifier and the `hidden::` qualifier all
		// change.
		assertNull(rename(p, "src/geo/Shape.as", "hidden;", "veiled"));
		assertEquals(shape.replace("hidden", "veiled"), text(p, "src/geo/Shape.as"));
		shape = shape.replace("hidden", "veiled");

		// The marker picks the second State; the quoted replacement covers currentState, the
		// State's name and includeIn, and the second covers the `label.on` state suffix.
		assertNull(rename(p, "src/View.mxml", "on\"/>", "active"));
		assertEquals(view.replace("\"on\"", "\"active\"").replace(".on=", ".active="), text(p, "src/View.mxml"));
		view = view.replace("\"on\"", "\"active\"").replace(".on=", ".active=");

		// Started from the MXML attribute, the rename reaches the Style metadata in Shape.as.
		assertNull(rename(p, "src/View.mxml", "tint", "hue"));
		assertEquals(shape.replace("tint", "hue"), text(p, "src/geo/Shape.as"));
		assertEquals(view.replace("tint", "hue"), text(p, "src/View.mxml"));
		shape = shape.replace("tint", "hue");
		view = view.replace("tint", "hue");

		// refused, with the processor's message, and nothing changed
		assertEquals("An identifier with this name already exists.",
				rename(p, "src/geo/Shape.as", "r:Number", "diameter").getMessageMatchingSeverity(RefactoringStatus.FATAL));
		// Fails on `1st`, reported with the processor's invalid-identifier message.
		assertEquals("'1st' is not a valid identifier.",
				rename(p, "src/geo/Shape.as", "size", "1st").getMessageMatchingSeverity(RefactoringStatus.FATAL));
		// A state cannot take the name of another state in the same document.
		assertEquals("A state with this name already exists.",
				rename(p, "src/View.mxml", "active\"/>", "off").getMessageMatchingSeverity(RefactoringStatus.FATAL));
		// Each refused rename returned a fatal status before any change, so both files keep their
		// text.
		assertEquals(shape, text(p, "src/geo/Shape.as"));
		assertEquals(view, text(p, "src/View.mxml"));
	}

	@Test
	public void renameTheMainClassOfADesktopApplicationRenamesItsDescriptor() throws Exception {
		String main = "package\n{\n\timport flash.display.Sprite;\n\n\tpublic class Main extends Sprite\n\t{\n\t}\n}\n";
		// The descriptor is expected to come through unchanged, only under a new name.
		String descriptor = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n"
				+ "\t<id>main</id>\n\t<initialWindow><content>[This value will be overwritten]</content></initialWindow>\n</application>\n";
		// the project's main application is the file named after it, an AIR one when its descriptor is beside it
		IProject p = project("AirApp", "src/AirApp.as", main.replace("Main", "AirApp"), "src/AirApp-app.xml", descriptor);
		// The marker selects the class name in its declaration, so the main class itself is
		// renamed.
		assertNull(rename(p, "src/AirApp.as", "AirApp extends", "Start"));
		assertEquals(main.replace("Main", "Start"), text(p, "src/Start.as"));
		// The descriptor follows the `<class>-app.xml` naming, moving from `AirApp-app.xml` to
		// `Start-app.xml` with the same content.
		assertEquals(descriptor, text(p, "src/Start-app.xml"));
		// The move leaves no descriptor under the old name.
		assertFalse(p.getFile("src/AirApp-app.xml").exists());
	}
}
