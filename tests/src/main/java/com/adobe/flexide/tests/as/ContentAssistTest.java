/*
 * Tests content assist in the ActionScript editor of an "ascontentassist" project. Session writes
 * b/Helper.as and a/Main.as, opens an editor on Main.as, reaches the viewer's content assistant by
 * reflection, and offers helpers to type text, to open the proposal popup either as Ctrl+Space or
 * through a typed trigger character, to read the popup's proposals and labels, and to accept one.
 * The tests check members, types and templates after a prefix, the import added on accepting a
 * type, the proposal kinds that repeated Ctrl+Space cycles through, and the metadata tag and
 * attribute proposals inside brackets. A Session must be closed, which hides the popup and closes
 * the editor unsaved.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.editor.ActionScriptEditor;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;

/** Content assist in the ActionScript editor, asked for through the editor's own content assistant as Ctrl+Space does. */
public class ContentAssistTest {

	/**
	 * run's body is a single line of three tabs, where the tests type. Main has a private count
	 * field and extends Sprite.
	 */
	static final String MAIN = "package a\n{\n\timport flash.display.Sprite;\n\n\tpublic class Main extends Sprite\n\t{\n"
			+ "\t\tprivate var count:int;\n\n\t\tpublic function run():void\n\t\t{\n\t\t\t\n\t\t}\n\t}\n}\n";

	/**
	 * Helper has one instance variable and one static function, so after "Helper." only make is
	 * proposed.
	 */
	static final String HELPER = "package b\n{\n\tpublic class Helper\n\t{\n\t\tpublic var label:String;\n\n"
			+ "\t\tpublic static function make():Helper\n\t\t{\n\t\t\treturn new Helper();\n\t\t}\n\t}\n}\n";

	/**
	 * Creates and opens the project if needed, creates any missing parent folders, and then either
	 * overwrites the file or creates it with the given text.
	 */
	static IFile file(String path, String text) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("ascontentassist");
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
		// A file directly under the project has the project as its parent, not an IFolder, so no
		// folders are created for it.
		if (file.getParent() instanceof IFolder f && !f.exists())
			mkdirs(f);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/**
	 * Creates the parent folders first, because a folder can only be created inside an existing
	 * parent.
	 */
	static void mkdirs(IFolder folder) throws Exception {
		if (folder.getParent() instanceof IFolder parent && !parent.exists())
			mkdirs(parent);
		folder.create(true, true, null);
	}

	/** An editor opened on a/Main.as with the text given, and b/Helper.as beside it. */
	static class Session implements AutoCloseable {
		final IEditorPart editor;
		final ISourceViewer viewer;
		final FlexContentAssistant assistant;
		final IDocument doc;

		Session(String text) throws Exception {
			file("src/b/Helper.as", HELPER);
			IFile main = file("src/a/Main.as", text);
			editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), main));
			assertInstanceOf(ActionScriptEditor.class, editor);
			viewer = ((ActionScriptEditor) editor).getViewer();
			// The viewer keeps its assistant in the private field fContentAssistant of
			// SourceViewer, so it is read by reflection.
			Field field = SourceViewer.class.getDeclaredField("fContentAssistant");
			field.setAccessible(true);
			// assertInstanceOf returns the value already cast, which is then kept as the
			// FlexContentAssistant.
			assistant = assertInstanceOf(FlexContentAssistant.class, field.get(viewer));
			doc = viewer.getDocument();
			// With auto-insert off, a single proposal is shown in the popup instead of being
			// inserted at once, so a test can assert a one-item list such as ["Helper"].
			ui(() -> { assistant.enableAutoInsert(false); return null; });
		}

		/** Types the text at the offset and puts the caret after it. */
		int type(int offset, String text) {
			// Returns the offset just after the inserted text, which is also the new caret
			// position.
			return ui(() -> {
				doc.replace(offset, 0, text);
				viewer.setSelectedRange(offset + text.length(), 0);
				return offset + text.length();
			});
		}

		/** Ctrl+Space at the caret: the proposals the popup shows (none if it does not open). */
		List<ICompletionProposal> assist() {
			return ui(() -> {
				// The widget is given focus before the popup is asked for. The proposals are then
				// read at once from the popup.
				viewer.getTextWidget().setFocus();
				assistant.showPossibleCompletions();
				return shown();
			});
		}

		/** The character typed just before the caret: the proposals the assistant shows on its own. */
		List<ICompletionProposal> typed(char c) throws Exception {
			ui(() -> {
				// Only a VerifyKey event carrying the character is sent; nothing is inserted. The
				// character must already be in the document before the caret, as type() leaves it.
				Event e = new Event();
				e.character = c;
				e.doit = true;
				viewer.getTextWidget().notifyListeners(ST.VerifyKey, e);
				return null;
			});
			List<ICompletionProposal> shown = List.of();
			// Polls every 50 ms for up to 3 seconds until the popup shows proposals, and returns
			// an empty list if it never does.
			for (long stop = System.currentTimeMillis() + 3000; shown.isEmpty() && System.currentTimeMillis() < stop;) {
				Thread.sleep(50);
				shown = ui(this::shown);
			}
			return shown;
		}

		List<ICompletionProposal> shown() {
			List<ICompletionProposal> result = new ArrayList<>();
			Table table = popupTable();
			if (table != null)
				for (int i = 0; i < table.getItemCount(); i++) {
					// The text is read first so that, on a virtual table, the item is filled in
					// before its data holds the proposal.
					table.getItem(i).getText();
					result.add((ICompletionProposal) table.getItem(i).getData());
				}
			return result;
		}

		/** The labels of the proposals as the popup shows them. */
		List<String> labels() {
			return ui(() -> {
				List<String> labels = new ArrayList<>();
				Table table = popupTable();
				for (int i = 0; table != null && i < table.getItemCount(); i++)
					labels.add(table.getItem(i).getText());
				return labels;
			});
		}

		Table popupTable() {
			// The popup is looked for among the child shells of every top-level shell. The first
			// visible one that contains a Table is taken, and null means no popup is open.
			for (Shell shell : Display.getCurrent().getShells())
				for (Shell child : shell.getShells())
					if (child.isVisible() && !child.isDisposed() && find(child) instanceof Table t)
						return t;
			return null;
		}

		/**
		 * Searches depth-first through nested composites and returns the first Table found.
		 */
		static Control find(Composite composite) {
			for (Control c : composite.getChildren()) {
				if (c instanceof Table)
					return c;
				if (c instanceof Composite k && find(k) != null)
					return find(k);
			}
			return null;
		}

		/** Accepts the proposal shown with that display string, as Enter does. */
		void accept(String display) {
			ui(() -> {
				Table table = popupTable();
				for (int i = 0; i < table.getItemCount(); i++)
					if (((ICompletionProposal) table.getItem(i).getData()).getDisplayString().equals(display)) {
						table.setSelection(i);
						// The selection plus a DefaultSelection event is what the popup receives
						// when Enter is pressed.
						table.notifyListeners(SWT.DefaultSelection, new Event());
						return null;
					}
				throw new AssertionError(display + " not shown");
			});
		}

		void hide() throws Exception {
			// hide is not public on ContentAssistant, so it is called by reflection.
			Method hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
			ui(() -> hide.invoke(assistant));
		}

		@Override
		public void close() throws Exception {
			// The popup is hidden before the editor closes.
			hide();
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	static List<String> names(List<ICompletionProposal> proposals) {
		List<String> names = new ArrayList<>();
		for (ICompletionProposal p : proposals)
			names.add(p.getDisplayString());
		return names;
	}

	/**
	 * indexOf finds the empty body line of run, and adding 3 skips its tabs, so BODY is the offset
	 * of that line's newline, where typing goes.
	 */
	static final int BODY = MAIN.indexOf("\t\t\t\n") + 3;

	@Test
	public void contentAssistProposesMembersTypesAndTemplatesAndAcceptingATypeAddsItsImport() throws Exception {
		try (Session s = new Session(MAIN)) {
			// "this." is typed, and then the '.' trigger is sent so the assistant opens on its
			// own.
			int caret = s.type(BODY, "this.");
			List<String> members = names(s.typed('.'));
			s.hide();
			// own, and inherited from the SDK's Sprite and its bases; no types or templates after "this."
			for (String name : new String[] { "count", "run() : void", "buttonMode", "x", "startDrag(lockCenter:Boolean=false) : void",
					"addChild(child:DisplayObject) : DisplayObject" })
				assertTrue(members.contains(name), name + " in " + members);
			assertTrue(!members.contains("Helper") && !members.contains("trace - Trace the enclosing method"), members.toString());

			// "this." is removed and the caret moved back to BODY, so the next request has no
			// prefix.
			ui(() -> { s.doc.replace(BODY, caret - BODY, ""); s.viewer.setSelectedRange(BODY, 0); return null; });
			List<String> all = names(s.assist());
			List<String> labels = s.labels();
			s.hide();
			// the project's type from package b, the SDK's function, the statement keyword templates
			for (String name : new String[] { "count", "Helper", "Sprite", "trace(...args) : void", "for - Iterate over an array", "if - If statement" })
				assertTrue(all.contains(name), name + " in " + all);
			// The popup labels add the package after a type's name, while display strings are the
			// bare names.
			assertTrue(labels.contains("Helper - b") && labels.contains("Sprite - flash.display"), labels.toString());

			// a template takes the indent of its line, its body one more; the lines around stay as they were
			s.assist();
			s.accept("for - Iterate over an array");
			String loop = ui(() -> s.doc.get());
			// The loop replaces the empty line, with its own line at three tabs and its body line
			// at four.
			assertEquals(MAIN.replace("\t\t\t\n", "\t\t\tfor (var i:int = 0; i < array.length; i++)\n\t\t\t{\n\t\t\t\t\n\t\t\t}\n"), loop);
			// The text is reset to MAIN, so the next steps start from the same offsets.
			ui(() -> { s.doc.set(MAIN); return null; });

			s.type(BODY, "Hel");
			// The prefix "Hel" narrows the proposals to Helper alone.
			assertEquals(List.of("Helper"), names(s.assist()));
			s.accept("Helper");
			// Pending display events are run until none are left before the text is read, which is
			// where the added import is checked.
			String text = ui(() -> { while (Display.getCurrent().readAndDispatch()) ; return s.doc.get(); });
			assertTrue(text.contains("\timport b.Helper;\n") && text.contains("\t\t\tHelper\n"), text);

			// the static members of the project's other class
			int end = ui(() -> s.viewer.getSelectedRange().x);
			s.type(end, ".");
			assertEquals(List.of("make() : Helper"), names(s.assist()));
		}
	}

	@Test
	public void repeatedCtrlSpaceCyclesTheProposalKinds() throws Exception {
		try (Session s = new Session(MAIN)) {
			// All eight requests run in one ui call without hiding, so the popup stays open and
			// each request moves on to the next proposal kind.
			List<List<String>> cycles = ui(() -> {
				s.viewer.setSelectedRange(BODY, 0);
				List<List<String>> shown = new ArrayList<>();
				for (int i = 0; i < 8; i++) {
					s.assistant.showPossibleCompletions();
					shown.add(names(s.shown()));
				}
				return shown;
			});
			List<String> all = cycles.get(0);
			assertTrue(all.contains("count") && all.contains("run() : void") && all.contains("Helper") && all.contains("if - If statement"), all.toString());
			assertEquals(List.of("for - Iterate over an array", "foreach - Iterate over the values of a collection", "if - If statement",
					"trace - Trace the enclosing method"), cycles.get(1));
			// The third kind holds only variables and properties: no entry with parentheses and no
			// types.
			assertTrue(cycles.get(2).contains("count") && cycles.get(2).contains("x")
					&& cycles.get(2).stream().noneMatch(n -> n.contains("(") || n.equals("Helper")), cycles.get(2).toString());
			// The fourth kind holds only functions, each with parentheses and no " - " label of a
			// template.
			assertTrue(cycles.get(3).contains("run() : void") && cycles.get(3).contains("trace(...args) : void")
					&& cycles.get(3).stream().allMatch(n -> n.contains("(") && !n.contains(" - ")), cycles.get(3).toString());
			assertTrue(cycles.get(4).contains("Helper") && cycles.get(4).contains("Sprite") && !cycles.get(4).contains("count"), cycles.get(4).toString());
			// no packages nor namespaces here, then all again
			assertEquals(all, cycles.get(7));
		}
	}

	@Test
	public void metadataAssistInsideBrackets() throws Exception {
		try (Session s = new Session(MAIN)) {
			// member is the start of run's declaration line. The bracket is typed there, so the
			// caret is inside a metadata tag.
			int member = MAIN.indexOf("\t\tpublic function");
			int caret = s.type(member, "\t\t[");
			List<String> tags = names(s.assist());
			s.hide();
			// Tags are proposed with their attribute names, and members such as count are not.
			assertTrue(tags.contains("Event(name,type)") && tags.contains("Bindable(event)") && !tags.contains("count"), tags.toString());
			s.type(caret, "Event(");
			assertEquals(List.of("name", "type"), names(s.assist()));
			s.hide();
			// an attribute given is not proposed again
			int next = s.type(caret + 6, "name=\"done\", )]");
			ui(() -> { s.viewer.setSelectedRange(next - 2, 0); return null; });
			assertEquals(List.of("type"), names(s.assist()));
			s.hide();

			// The whole inserted range is replaced by a line holding only "[Ev", and member + 5
			// puts the caret right after "Ev".
			ui(() -> { s.doc.replace(member, next - member, "\t\t[Ev\n"); s.viewer.setSelectedRange(member + 5, 0); return null; });
			assertEquals(List.of("Event(name,type)"), names(s.assist()));
			s.accept("Event(name,type)");
			String text = ui(() -> s.doc.get());
			// Accepting fills in default values for both attributes, closes the tag, and leaves
			// run's declaration on the following line.
			assertTrue(text.contains("\t\t[Event(name=\"name\", type=\"flash.events.Event\")]\n\t\tpublic function run"), text);
		}
	}
}
