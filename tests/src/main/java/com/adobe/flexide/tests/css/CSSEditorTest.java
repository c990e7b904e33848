/*
 * Exercises the CSS editor on files of the project "csstest": token colours against the colouring
 * preferences, content-assist proposals and their insertion, and the auto-edit strategy for Enter,
 * "}", paste and Tab. Session writes the file, opens it, checks that it is a CSSEditor and takes
 * its source viewer by reflection. Try-with-resources closes the editor without saving.
 * assistant() fetches the private content assistant. assist() shows completions and reads the
 * popup's table, and each use is followed by hide() or accept() before the next request.
 */
package com.adobe.flexide.tests.css;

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
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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

import com.adobe.flexide.css.core.CSSEditorCore;
import com.adobe.flexide.css.core.code.CSSColoringAndStylingConfiguration;
import com.adobe.flexide.css.core.code.CSSEditor;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

/** The CSS editor on .css files: colouring, content assist and the auto-edit strategy. */
public class CSSEditorTest {

	/** The CSS editor opened on a file of the project "csstest"; closed unsaved. */
	static class Session implements AutoCloseable {
		final IEditorPart editor;
		final ISourceViewer viewer;
		final IDocument doc;

		/**
		 * Writes the file before opening it, overwriting an earlier run's contents, so the editor
		 * always starts from the given text.
		 */
		Session(String name, String text) throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("csstest");
			if (!project.exists())
				project.create(null);
			project.open(null);
			IFile file = project.getFile(name);
			if (file.exists())
				file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
			else
				file.create(new ByteArrayInputStream(text.getBytes()), true, null);
			editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
			assertInstanceOf(CSSEditor.class, editor);
			viewer = ui(() -> {
				Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
				m.setAccessible(true);
				return (ISourceViewer) m.invoke(editor);
			});
			doc = viewer.getDocument();
		}

		FlexContentAssistant assistant() throws Exception {
			// The content assistant is kept in a private field of SourceViewer.
			Field field = SourceViewer.class.getDeclaredField("fContentAssistant");
			field.setAccessible(true);
			FlexContentAssistant assistant = assertInstanceOf(FlexContentAssistant.class, field.get(viewer));
			// Auto-insert is turned off because with it on, a single proposal would be inserted
			// instead of shown. The one-proposal "Butt" case would then find no popup table.
			ui(() -> { assistant.enableAutoInsert(false); return null; });
			return assistant;
		}

		/** Ctrl+Space with the caret at the offset: the display strings of the proposals shown. */
		List<String> assist(FlexContentAssistant assistant, int offset) {
			return ui(() -> {
				viewer.setSelectedRange(offset, 0);
				viewer.getTextWidget().setFocus();
				assistant.showPossibleCompletions();
				return shown();
			});
		}

		List<String> shown() {
			List<String> names = new ArrayList<>();
			Table table = popupTable();
			for (int i = 0; table != null && i < table.getItemCount(); i++) {
				table.getItem(i).getText();
				// Each row's data is its ICompletionProposal, so the display strings come from the
				// proposals rather than the cell text.
				names.add(((ICompletionProposal) table.getItem(i).getData()).getDisplayString());
			}
			return names;
		}

		Table popupTable() {
			// Takes the first visible child shell of any top-level shell that holds a Table as the
			// proposal popup. This runs on the UI thread because it uses Display.getCurrent().
			for (Shell shell : Display.getCurrent().getShells())
				for (Shell child : shell.getShells())
					if (child.isVisible() && !EditorCoreTest.find(child, Table.class).isEmpty())
						return EditorCoreTest.find(child, Table.class).get(0);
			return null;
		}

		void accept(String display) {
			ui(() -> {
				Table table = popupTable();
				for (int i = 0; i < table.getItemCount(); i++)
					if (((ICompletionProposal) table.getItem(i).getData()).getDisplayString().equals(display)) {
						table.setSelection(i);
						table.notifyListeners(SWT.DefaultSelection, new Event());
						return null;
					}
				// Thrown inside ui when no row shows that display string.
				throw new AssertionError(display + " not shown");
			});
		}

		void hide(FlexContentAssistant assistant) throws Exception {
			// hide is not public on ContentAssistant, so it is invoked by reflection.
			Method hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
			ui(() -> hide.invoke(assistant));
		}

		/** Types the text at the offset through the viewer's widget, so the auto-edit strategy runs. */
		String type(int offset, String text) {
			return ui(() -> {
				viewer.setSelectedRange(offset, 0);
				viewer.getTextWidget().insert(text);
				// Returns the whole document after the insert, so assertions compare the complete
				// text.
				return doc.get();
			});
		}

		int caret() {
			return ui(() -> viewer.getSelectedRange().x);
		}

		@Override
		public void close() {
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	/** The foreground the colouring preference of that key gives: none (the widget's) for black. */
	static RGB preferred(String key) {
		String color = CSSEditorCore.getDefault().getPreferenceStore().getString(key);
		// The preference is stored as "#RRGGBB". For example, "#00AA00" gives 0, 170 and 0, which
		// makes RGB(0,170,0). Black maps to null because the widget then applies no foreground of
		// its own.
		return color.equals("#000000") ? null : StringConverter.asRGB(Integer.parseInt(color.substring(1, 3), 16) + ","
				+ Integer.parseInt(color.substring(3, 5), 16) + "," + Integer.parseInt(color.substring(5, 7), 16));
	}

	static RGB shown(StyledText widget, int offset) {
		StyleRange range = widget.getStyleRangeAtOffset(offset);
		// Null when no style range covers the offset or the range has no foreground, which matches
		// preferred's null for black.
		return range == null || range.foreground == null ? null : range.foreground.getRGB();
	}

	@Test
	public void openingACssFileColoursItAsThePreferencesSay() throws Exception {
		String text = "/* a comment */\n@namespace s \"library://ns.adobe.com/flex/spark\";\n\ns|Button\n{\n"
				+ "\tcolor: red;\n\tfontFamily: \"Arial\";\n}\n";
		IPreferenceStore store = CSSEditorCore.getDefault().getPreferenceStore();
		// a delimiter colour of its own, so braces coloured as default text or selectors show
		store.setValue("cssSymbolColor", "#00AA00");
		// Refreshed before the editor opens so its colouring uses the new value. The finally block
		// restores the default and refreshes again.
		CSSColoringAndStylingConfiguration.refresh();
		try (Session s = new Session("Colours.css", text)) {
			StyledText widget = s.viewer.getTextWidget();
			// Each row pairs probe text, found at its first occurrence, with the preference key
			// expected to colour it. ";\n\tfont" probes the semicolon after "red".
			Object[][] cases = { { "a comment", "cssCommentColor" }, { "@namespace", "cssNamespaceColor" },
					{ "library:", "cssStringColor" }, { "Button", "cssSelectorColor" }, { "color", "cssPropertyNameColor" },
					{ "red", "cssPropertyValueColor" }, { "Arial", "cssStringColor" }, { "{", "cssSymbolColor" },
					{ "}", "cssSymbolColor" }, { ";\n\tfont", "cssTextColor" } };
			// Mismatches are collected instead of failing at the first one, so a single run
			// reports every wrong colour.
			List<String> wrong = new ArrayList<>();
			for (Object[] c : cases) {
				int offset = text.indexOf((String) c[0]);
				RGB expected = preferred((String) c[1]);
				RGB actual = ui(() -> shown(widget, offset));
				// A null expectation demands that no foreground was set.
				if (expected == null ? actual != null : !expected.equals(actual))
					wrong.add(c[0] + ": " + actual + " for " + c[1] + " " + expected);
			}
			assertEquals(List.of(), wrong);
		} finally {
			store.setToDefault("cssSymbolColor");
			CSSColoringAndStylingConfiguration.refresh();
		}
	}

	@Test
	public void contentAssistProposesPropertiesValuesTypeSelectorsClassesAndTemplates() throws Exception {
		String text = "s|Button\n{\n\t\n}\n\n";
		try (Session s = new Session("Assist.css", text)) {
			FlexContentAssistant assistant = s.assistant();
			// The offset after the tab on the empty body line.
			int body = text.indexOf("\t\n") + 1;
			List<String> properties = s.assist(assistant, body);
			s.hide(assistant);
			assertTrue(properties.containsAll(List.of("textAlign", "cornerRadius", "color")), properties.toString());

			s.type(body, "textAlign: ");
			List<String> values = s.assist(assistant, body + "textAlign: ".length());
			s.hide(assistant);
			// Sorted so the proposal order does not matter.
			assertEquals(List.of("center", "left", "right"), values.stream().sorted().toList());

			// the SDK's components with the prefix of their namespace; the code templates
			int end = ui(() -> s.doc.getLength());
			List<String> top = s.assist(assistant, end);
			// A second request while the popup is open must show a different, non-empty list than
			// the first.
			List<String> again = ui(() -> { assistant.showPossibleCompletions(); return s.shown(); });
			s.hide(assistant);
			assertTrue(top.contains("s|Button") && top.contains("namespace - Namespace declaration"), top.toString());
			assertTrue(!again.equals(top) && !again.isEmpty(), again.toString());

			// a template keeps its indent: the body one in from its line; the text before stays as it was
			String rule = ui(() -> s.doc.get());
			s.assist(assistant, end);
			s.accept("media - Media query");
			// The template is appended after the rule, and its body line is indented one tab from
			// the "@media" line.
			assertEquals(rule + "@media (feature: value)\n{\n\t\n}", ui(() -> s.doc.get()));
			ui(() -> { s.doc.set(rule); return null; });

			s.type(end, "Butt");
			assertEquals(List.of("s|Button"), s.assist(assistant, end + 4));
			s.accept("s|Button");
			String after = ui(() -> s.doc.get());
			// Accepting replaces "Butt" with "s|Button" and also puts the "@namespace s"
			// declaration, with its newline, before the existing text.
			assertEquals("@namespace s \"library://ns.adobe.com/flex/spark\";\ns|Button\n{\n\ttextAlign: \n}\n\ns|Button", after);

			ui(() -> { s.doc.set("s|Button\n{\n\tskinClass: ClassReference(\"\");\n}\n"); return null; });
			// The offset between the two quotes of ClassReference("").
			int inString = ui(() -> s.doc.get().indexOf("\"\")") + 1);
			s.type(inString, "spark.components.");
			List<String> classes = s.assist(assistant, inString + "spark.components.".length());
			s.hide(assistant);
			assertTrue(classes.contains("Button - spark.components"), classes.toString());
		}
	}

	@Test
	public void typeSelectorsNarrowToThePrefixAndNameTyped() throws Exception {
		// Two namespaces with the prefixes s and comps, so a typed "s|" must rule out the other
		// prefix.
		String text = "@namespace s \"library://ns.adobe.com/flex/spark\";\n@namespace comps \"comps.*\";\n\n";
		try (Session s = new Session("Narrow.css", text)) {
			FlexContentAssistant assistant = s.assistant();
			int end = text.length();
			s.type(end, "s|");
			List<String> spark = s.assist(assistant, end + 2);
			s.hide(assistant);
			assertTrue(spark.contains("s|Button") && spark.stream().allMatch(n -> n.startsWith("s|")), spark.toString());

			// "B" typed after "s|" narrows the list to the one name s|Button.
			s.type(end + 2, "B");
			List<String> b = s.assist(assistant, end + 3);
			s.hide(assistant);
			assertEquals(List.of("s|Button"), b);
		}
	}

	@Test
	public void enterBraceTabAndPasteIndent() throws Exception {
		String url = "s|Button\n{\n\tsrc: url(http://a.b/c.png);\n";
		try (Session s = new Session("Typing.css", "s|Button\n{")) {
			// Enter after a "{" that ends the document adds a body line with a tab and a closing
			// brace. The caret stops after the tab.
			assertEquals("s|Button\n{\n\t\n}", s.type(ui(() -> s.doc.getLength()), "\n"));
			assertEquals("s|Button\n{\n\t".length(), s.caret());

			s.type(s.caret(), "color: red;");
			assertEquals("s|Button\n{\n\tcolor: red;\n\t\n}", s.type(s.caret(), "\n"));

			// a '}' typed at the start of a line takes the indent of its '{', past a url of "//"
			ui(() -> { s.doc.set(url + "\t\t"); return null; });
			// The "{" is at column 0 on the line before the url, so "}" typed after the two tabs
			// replaces them with no indent.
			assertEquals(url + "}", s.type(url.length() + 2, "}"));

			// Enter after '{' on a line where the "//" of a url does not start a comment
			String rules = "s|Label { src: url(http://a.b/c.png) } s|Button {";
			ui(() -> { s.doc.set(rules); return null; });
			// Enter after the final "{" must still see the rule open, although the line holds "//"
			// inside a url.
			assertEquals(rules + "\n\t\n}", s.type(rules.length(), "\n"));

			// a paste takes the indent of the line it lands on
			ui(() -> { s.doc.set("s|Button\n{\n\t\n}\n"); return null; });
			// Offset 12 is the end of the tab on the empty body line ("s|Button\n{\n\t"). Each
			// pasted line loses its two spaces and gets that one tab.
			assertEquals("s|Button\n{\n\tcolor: red;\n\tfontSize: 12;\n}\n", s.type(12, "  color: red;\n  fontSize: 12;"));

			// Tab indents the line to its place in the rule
			ui(() -> { s.doc.set("s|Button\n{\ncolor: red;\n}\n"); return null; });
			// Offset 11 is the start of the unindented "color" line. Tab there indents it to one
			// tab inside the rule.
			assertEquals("s|Button\n{\n\tcolor: red;\n}\n", s.type(11, "\t"));
		}
	}
}
