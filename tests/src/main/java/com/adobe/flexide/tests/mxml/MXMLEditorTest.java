/*
 * Tests the MXML editor by opening real files in the workbench and driving them as a user would.
 * Session creates or overwrites a file in the project "mxmltest", opens it, and reaches the source
 * viewer and the content assistant through reflection. It shows and accepts proposals through the
 * popup's table, and closes the editor without saving. The tests check partition types and
 * colours, proposals for tags, attributes, values, states, script and style, generated event
 * handlers, and organize imports. All widget and document access is wrapped in ui(...), and
 * offsets are computed with indexOf on the same text the document holds.
 */
package com.adobe.flexide.tests.mxml;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

/** The MXML editor on .mxml files: partitions and colours, content assist, generated event handlers. */
public class MXMLEditorTest {

	/**
	 * HEAD declares the fx and s namespaces but not mx, so accepting an mx component has to add
	 * the mx xmlns.
	 */
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n";

	/** The MXML editor opened on a file of the project "mxmltest"; closed unsaved. */
	static class Session implements AutoCloseable {
		final IEditorPart editor;
		final ISourceViewer viewer;
		final IDocument doc;
		/**
		 * Read from SourceViewer's private field, because the tests call showPossibleCompletions
		 * and hide on it directly.
		 */
		FlexContentAssistant assistant;

		Session(String name, String text) throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mxmltest");
			if (!project.exists())
				project.create(null);
			project.open(null);
			IFile file = project.getFile(name);
			// Sessions reuse file names across test runs, so an existing file is overwritten
			// rather than created again.
			if (file.exists())
				file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
			else
				file.create(new ByteArrayInputStream(text.getBytes()), true, null);
			editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
			assertInstanceOf(MXMLCoreEditor.class, editor);
			viewer = ui(() -> {
				// getSourceViewer is not public on AbstractTextEditor, so it is called through
				// reflection.
				Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
				m.setAccessible(true);
				return (ISourceViewer) m.invoke(editor);
			});
			doc = viewer.getDocument();
			Field field = SourceViewer.class.getDeclaredField("fContentAssistant");
			field.setAccessible(true);
			assistant = assertInstanceOf(FlexContentAssistant.class, field.get(viewer));
			// With auto-insert off, a single proposal still shows in the popup rather than being
			// inserted at once, which assist and accept need.
			ui(() -> { assistant.enableAutoInsert(false); return null; });
		}

		/**
		 * Answers the partition type at the offset in the default partitioning. Passing false
		 * chooses the partition that starts at the offset, not one that ends there.
		 */
		String type(int offset) throws Exception {
			return ui(() -> TextUtilities.getContentType(doc, IDocumentExtension3.DEFAULT_PARTITIONING, offset, false));
		}

		/** Ctrl+Space with the caret at the offset: the display strings of the proposals shown. */
		List<String> assist(int offset) throws Exception {
			// The proposals are read while the popup is visible, and the popup is then hidden so
			// the next request opens a new one.
			List<String> shown = ui(() -> {
				viewer.setSelectedRange(offset, 0);
				viewer.getTextWidget().setFocus();
				assistant.showPossibleCompletions();
				return shown();
			});
			hide();
			return shown;
		}

		/** Ctrl+Space at the offset, then the proposal of that display string accepted as Enter does: the text after. */
		String accept(int offset, String display) {
			return accept(offset, "", display);
		}

		/** As accept, with the text typed at the offset while the proposals are shown. */
		String accept(int offset, String typed, String display) {
			return ui(() -> {
				viewer.setSelectedRange(offset, 0);
				viewer.getTextWidget().setFocus();
				assistant.showPossibleCompletions();
				if (!typed.isEmpty()) {
					// The typed text goes straight into the document, and the caret moves past it
					// as real typing would.
					doc.replace(offset, 0, typed);
					viewer.setSelectedRange(offset + typed.length(), 0);
				}
				Table table = popupTable();
				// The proposal is matched by its display string. Reading the item's text first
				// lets a virtual table fill the item before its data is read.
				for (int i = 0; table != null && i < table.getItemCount(); i++)
					if (table.getItem(i).getText() != null && ((ICompletionProposal) table.getItem(i).getData()).getDisplayString().equals(display)) {
						table.setSelection(i);
						// DefaultSelection is the event that Enter or a double-click sends.
						// Draining the event loop afterwards lets any posted work finish before
						// the text is read.
						table.notifyListeners(SWT.DefaultSelection, new Event());
						while (Display.getCurrent().readAndDispatch())
							;
						return doc.get();
					}
				// The failure lists the shown proposals so a renamed proposal is easy to spot.
				throw new AssertionError(display + " not in " + shown());
			});
		}

		/**
		 * Each item's text is read first for the same reason as in accept.
		 */
		List<String> shown() {
			List<String> names = new ArrayList<>();
			Table table = popupTable();
			for (int i = 0; table != null && i < table.getItemCount(); i++) {
				table.getItem(i).getText();
				names.add(((ICompletionProposal) table.getItem(i).getData()).getDisplayString());
			}
			return names;
		}

		/**
		 * The popup is taken to be the first visible child shell that holds a Table, and null
		 * means no popup is open.
		 */
		Table popupTable() {
			for (Shell shell : Display.getCurrent().getShells())
				for (Shell child : shell.getShells())
					if (child.isVisible() && !EditorCoreTest.find(child, Table.class).isEmpty())
						return EditorCoreTest.find(child, Table.class).get(0);
			return null;
		}

		void hide() throws Exception {
			// ContentAssistant's hide is not public, so it is invoked through reflection.
			Method hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
			ui(() -> hide.invoke(assistant));
		}

		@Override
		public void close() throws Exception {
			// The popup is hidden first, and the editor is then closed with false, which discards
			// the unsaved edits.
			hide();
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	/**
	 * COLOURS contains one instance of each region kind that the colour test probes.
	 */
	static final String COLOURS = HEAD + "\t<fx:Style>\n\t\ts|Button { color: red; }\n\t</fx:Style>\n"
			+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\t// a comment\n\t\t\tprivate var title:String = \"hello\";\n\t\t]]>\n\t</fx:Script>\n"
			+ "\t<!-- a note -->\n\t<s:Button label=\"{title}\" width=\"100\" click=\"title = 'x'\"/>\n</s:Application>\n";

	/**
	 * Renders every partition as type[text] so that two partitionings can be compared as strings.
	 */
	static String parts(Session s) {
		return ui(() -> {
			StringBuilder b = new StringBuilder();
			for (ITypedRegion r : TextUtilities.computePartitioning(s.doc, IDocumentExtension3.DEFAULT_PARTITIONING, 0, s.doc.getLength(), false))
				b.append(r.getType()).append('[').append(s.doc.get(r.getOffset(), r.getLength())).append("] ");
			return b.toString();
		});
	}

	@Test
	public void openingAnMxmlFilePartitionsAndColoursIt() throws Exception {
		try (Session s = new Session("Colours.mxml", COLOURS)) {
			// tag, namespace, attribute value, style, script code / comment / string, XML comment, binding
			String[][] cases = { { "s:Button label", "t" }, { "library:", "n" }, { "100", "aq" }, { "color: red", "cs" },
					{ "private", "ag" }, { "a comment", "ac" }, { "hello", "as" }, { "a note", "c" }, { "title}", "ag" } };
			List<String> wrong = new ArrayList<>();
			Set<RGB> colours = new HashSet<>();
			for (String[] c : cases) {
				// Adding 1 puts the offset inside the found text rather than on its first
				// character, where the partition before it could answer. For "100", the probe
				// lands on the first "0".
				int offset = COLOURS.indexOf(c[0]) + 1;
				if (!c[1].equals(s.type(offset)))
					wrong.add(c[0] + ": " + s.type(offset));
				colours.add(ui(() -> s.viewer.getTextWidget().getStyleRangeAtOffset(offset).foreground.getRGB()));
			}
			assertEquals(List.of(), wrong);
			// Nine probes must show at least six different foreground colours, so distinct kinds
			// are not all painted alike.
			assertTrue(colours.size() >= 6, colours.toString());

			// an edit inside an event attribute's script repartitions only that script
			int click = COLOURS.indexOf("title = 'x'") + 5;
			ui(() -> { s.doc.replace(click, 0, " + 'y'"); return null; });
			String after = parts(s);
			// Setting the same text again forces a full repartition. It must match the result of
			// the incremental edit.
			ui(() -> { s.doc.set(s.doc.get()); return null; });
			assertEquals(parts(s), after);
		}
	}

	@Test
	public void aScriptWithItsCDataOnTheTagsLineIsPartitionedAsScript() throws Exception {
		String text = HEAD + "\t<fx:Script><![CDATA[private var b:int;]]></fx:Script>\n</s:Application>\n";
		try (Session s = new Session("OneLine.mxml", text)) {
			assertEquals("ag", s.type(text.indexOf("private") + 1));
		}
	}

	static final String ASSIST = HEAD + "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var count:int;\n\t\t\t\n\t\t]]>\n\t</fx:Script>\n"
			+ "\t<fx:Style>\n\t\ts|Button { }\n\t</fx:Style>\n"
			+ "\t<s:states>\n\t\t<s:State name=\"one\"/>\n\t\t<s:State name=\"two\"/>\n\t</s:states>\n"
			+ "\t<s:Button label=\"a\" />\n\t\n</s:Application>\n";

	@Test
	public void contentAssistOnTagsAttributesValuesStatesScriptAndStyle() throws Exception {
		try (Session s = new Session("Assist.mxml", ASSIST)) {
			// The offset is the caret after the tab on the empty line before the closing tag.
			int body = ASSIST.indexOf("\t\n</s:Application") + 1;
			List<String> tags = s.assist(body);
			assertTrue(tags.containsAll(List.of("s:Button", "s:Label", "fx:Script", "mx:Module", "s:width", "Script - Script block")), tags.toString());
			ui(() -> { s.doc.replace(body, 0, "<Bu"); return null; });
			// After "<Bu" only the two names starting with "Bu", ignoring case, are left. The
			// three characters are then removed so later offsets still hold.
			assertEquals(List.of("s:Button", "s:buttonMode"), s.assist(body + 3));
			ui(() -> { s.doc.replace(body, 3, ""); return null; });

			// properties, events and styles of the tag; a property's values; the states after "name."
			int attr = ASSIST.indexOf("label=\"a\" ") + "label=\"a\" ".length();
			List<String> attributes = s.assist(attr);
			assertTrue(attributes.containsAll(List.of("enabled", "click", "color", "id", "includeIn")), attributes.toString());
			ui(() -> { s.doc.replace(attr, 0, "enabled=\"\""); return null; });
			assertEquals(List.of("false", "true"), s.assist(attr + "enabled=\"".length()));
			// The attribute is replaced by the state form label."". Proposals inside the quotes
			// are the document's two state names.
			ui(() -> { s.doc.replace(attr, "enabled=\"\"".length(), "label.\"\""); return null; });
			assertEquals(List.of("one", "two"), s.assist(attr + "label.".length()));
			ui(() -> { s.doc.replace(attr, "label.\"\"".length(), ""); return null; });

			// Adding 3 puts the caret after the three tabs of the blank line inside the script
			// block.
			List<String> script = s.assist(ASSIST.indexOf("\t\t\t\n") + 3);
			assertTrue(script.containsAll(List.of("count", "trace(...args) : void", "Button", "MouseEvent")), script.toString());
			// Adding 2 lands between the space and the closing brace of the empty style rule.
			List<String> style = s.assist(ASSIST.indexOf("{ }") + 2);
			assertTrue(style.containsAll(List.of("color", "textAlign", "fontSize")), style.toString());

			// a component of a namespace the document lacks brings its xmlns
			String mx = s.accept(body, "mx:Module");
			assertTrue(mx.contains(" xmlns:mx=\"library://ns.adobe.com/flex/mx\"") && mx.contains("\t<mx:Module"), mx);

			// with Spark as the default namespace its components come unprefixed, each one
			String spark = HEAD.replace("s:Application", "Application").replace("xmlns:s=", "xmlns=") + "\t\n</Application>\n";
			ui(() -> { s.doc.set(spark); return null; });
			List<String> unprefixed = s.assist(spark.indexOf("\t\n") + 1);
			// Only these five names are kept from the list, to show they appear in this order and
			// each exactly once.
			List<String> components = unprefixed.stream().filter(List.of("Button", "Group", "Label", "Skin", "View")::contains).toList();
			assertEquals(List.of("Button", "Group", "Label", "Skin", "View"), components, unprefixed.toString());
		}
	}

	@Test
	public void anEventHandlerIsGeneratedFromTheAssist() throws Exception {
		String button = "\t<s:Button id=\"ok\" click=\"\"/>\n</s:Application>\n";
		String handler = "\t\t\tprotected function ok_clickHandler(event:MouseEvent):void\n\t\t\t{\n\t\t\t\t\n\t\t\t}\n";
		// The button's id "ok" and the event "click" make the generated handler name
		// ok_clickHandler.
		try (Session s = new Session("Events.mxml", HEAD + button)) {
			int value = (HEAD + button).indexOf("click=\"") + "click=\"".length();
			assertEquals(List.of("Generate Click Handler"), s.assist(value));
			// a Script block is made for the handler
			String made = s.accept(value, "Generate Click Handler");
			assertTrue(made.startsWith(HEAD + "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\timport flash.events.MouseEvent;\n")
					&& made.contains(handler) && made.endsWith("\t\t]]>\n\t</fx:Script>\n\t<s:Button id=\"ok\" click=\"ok_clickHandler(event)\"/>\n</s:Application>\n"), made);
			// the caret stands after the value, below the handler written above it
			assertEquals(made.indexOf("(event)\"") + "(event)\"".length(), ui(() -> s.viewer.getSelectedRange().x));

			// into the Script block there is; then offered as a handler
			String script = HEAD + "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var n:int;\n\t\t]]>\n\t</fx:Script>\n" + button;
			ui(() -> { s.doc.set(script); return null; });
			int value2 = script.indexOf("click=\"") + "click=\"".length();
			String added = s.accept(value2, "Generate Click Handler");
			assertTrue(added.contains("\t\t\tprivate var n:int;\n") && added.contains(handler)
					&& added.contains("\n\t\t]]>\n\t</fx:Script>\n\t<s:Button id=\"ok\" click=\"ok_clickHandler(event)\"/>"), added);
			assertEquals(added.indexOf("(event)\"") + "(event)\"".length(), ui(() -> s.viewer.getSelectedRange().x));

			// with letters typed to filter the proposals first
			ui(() -> { s.doc.set(HEAD + button); return null; });
			// "Gen" is typed while the popup is open, and the proposal must still be found and
			// give the same result.
			String filtered = s.accept(value, "Gen", "Generate Click Handler");
			assertTrue(filtered.endsWith("\t<s:Button id=\"ok\" click=\"ok_clickHandler(event)\"/>\n</s:Application>\n"), filtered);
			assertEquals(filtered.indexOf("(event)\"") + "(event)\"".length(), ui(() -> s.viewer.getSelectedRange().x));
		}
	}

	@Test
	public void organizeImportsAddsEachMissingImportToItsOwnScriptBlock() throws Exception {
		String two = HEAD + "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var a:MouseEvent;\n\t\t\tprivate var f:FlexEvent;\n\t\t]]>\n\t</fx:Script>\n"
				+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var b:Sprite;\n\t\t]]>\n\t</fx:Script>\n</s:Application>\n";
		try (Session s = new Session("Imports.mxml", two)) {
			// One Script block uses MouseEvent and FlexEvent while the other uses Sprite, and each
			// import is expected in the block that uses its type.
			ui(() -> { ((IASModel) s.doc).organizeImports(true, true, false); return null; });
			String after = ui(() -> s.doc.get());
			int mouse = after.indexOf("import flash.events.MouseEvent;"), sprite = after.indexOf("import flash.display.Sprite;");
			assertTrue(mouse > after.indexOf("<![CDATA[") && mouse < after.indexOf("private var a")
					&& sprite > after.lastIndexOf("<![CDATA[") && sprite < after.indexOf("private var b")
					&& after.endsWith("private var b:Sprite;\n\t\t]]>\n\t</fx:Script>\n</s:Application>\n"), after);
		}
	}

	@Test
	public void insideACloseTagTheTagItClosesIsProposedFirst() throws Exception {
		// The close tag </s:Fo> does not match the open tag <s:Foo>, and the caret goes right
		// after its partial name.
		String text = HEAD + "\t<s:Group>\n\t\t<s:Foo>\n\t\t</s:Fo>\n\t</s:Group>\n</s:Application>\n";
		try (Session s = new Session("Close.mxml", text)) {
			List<String> typed = s.assist(text.indexOf("</s:Fo>") + "</s:Fo".length());
			assertEquals("s:Foo", typed.isEmpty() ? null : typed.get(0), typed.toString());
			// a matched close tag does not get its parent's name first
			List<String> matched = s.assist(text.indexOf("</s:Group>") + 2);
			assertNotEquals("s:Application", matched.isEmpty() ? null : matched.get(0), matched.toString());
		}
	}
}
