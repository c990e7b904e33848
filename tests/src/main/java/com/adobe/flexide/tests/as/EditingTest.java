/*
 * Exercises the ActionScript editor's hovers, typing strategies, double-click selection, colouring
 * after undo and folding on real editor instances. Each test hands a Job to edit, which writes the
 * file, opens it and reaches the editor's source viewer and its configuration by reflection. It
 * runs the job on the UI thread and closes the editor without saving, even when an assertion
 * fails. Text is typed through the widget with type, so the configuration's auto-edit strategies
 * handle it as keystrokes, and caret reads the offset back. Most probes find their offsets in MAIN
 * with indexOf, so editing its text moves them.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.asdoc.IHTMLInput;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

/** Editing in the ActionScript editor: hovers, auto-edit strategies, double-click and folding. */
public class EditingTest {

	/**
	 * Probes take the first occurrence of their search text. For example, indexOf("Sprite\n")
	 * lands in the extends clause, because the import line ends with ";". The "x2" inside the
	 * trace string is the word a double-click must select with its digit.
	 */
	static final String MAIN = """
			package a
			{
				import flash.display.Sprite;

				/**
				 * The main class.
				 */
				public class Main extends Sprite
				{
					/** Adds two numbers. */
					public function add(x:int, y:int):int
					{
						trace("sum of x2");
						return x + y;
					}

					/* a block
					   comment */
					public function run():void
					{
						var s:String = "hello world";
						add(1, 2);
					}
				}
			}
			""";

	/**
	 * Lets a test body throw checked exceptions from reflection or document access, so they fail
	 * the test.
	 */
	interface Job {
		void run(IDocument doc, ISourceViewer viewer, SourceViewerConfiguration config) throws Exception;
	}

	/** Opens the editor on a file of that text, runs the job in the UI thread and closes the editor unsaved. */
	static void edit(String name, String text, Job job) throws Exception {
		IFile file = ActionScriptEditorTest.file("editing", name, text);
		IEditorPart editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		try {
			ui(() -> {
				// Both methods are protected in AbstractTextEditor, so they are made accessible
				// before the editor is passed to invoke.
				Method viewer = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
				Method config = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
				viewer.setAccessible(true);
				config.setAccessible(true);
				ISourceViewer v = (ISourceViewer) viewer.invoke(editor);
				job.run(v.getDocument(), v, (SourceViewerConfiguration) config.invoke(editor));
				return null;
			});
		} finally {
			// Closing with save set to false keeps the file on disk as the fixture text, so a
			// later test that reuses "a/Main.as" starts from MAIN again.
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	/** Types the text at the offset through the viewer's widget, so the auto-edit strategies run. */
	static void type(ISourceViewer viewer, int offset, String text) {
		// A zero-length selection makes the insert add the text without replacing anything.
		viewer.setSelectedRange(offset, 0);
		viewer.getTextWidget().insert(text);
	}

	static int caret(ISourceViewer viewer) {
		// x is the start of the selected range, which is the caret when nothing is selected.
		return viewer.getSelectedRange().x;
	}

	@Test
	public void hoverShowsSignatureAndASDocOfSdkAndProjectDefinitions() throws Exception {
		edit("a/Main.as", MAIN, (doc, viewer, config) -> {
			ITextHover hover = config.getTextHover(viewer, "ag");
			// The +2 puts the offset inside the word "trace", so the hover region covers that
			// identifier.
			IRegion trace = hover.getHoverRegion(viewer, MAIN.indexOf("trace") + 2);
			assertEquals("trace(...args):void", hover.getHoverInfo(viewer, trace));
			IHTMLInput input = (IHTMLInput) ((ITextHoverExtension2) hover).getHoverInfo2(viewer, trace);
			String html = input.getHTML(false);
			assertTrue(html.contains("Displays the expressions in the debugger's console."), html);
			// the hover's control shows it in its browser
			IInformationControl control = ((ITextHoverExtension) hover).getHoverControlCreator()
					.createInformationControl(viewer.getTextWidget().getShell());
			try {
				((IInformationControlExtension2) control).setInput(input);
				control.setVisible(true);
				// Takes the first Browser in the control's shell as the one that renders the ASDoc
				// page.
				Browser browser = EditorCoreTest.find(((AbstractInformationControl) control).getShell(), Browser.class).get(0);
				// the browser loads the page in the background
				for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
						&& !browser.getText().contains("Displays the expressions");)
					browser.getDisplay().readAndDispatch();
				// Fails here if the 5-second loop above ran out before the page text appeared.
				assertTrue(browser.getText().contains("Displays the expressions in the debugger's console."));
			} finally {
				// Disposing in finally closes the hover shell even when an assertion fails.
				control.dispose();
			}

			// "add(1" is the call inside run, not the declaration. The hover resolves it to the
			// project's method, so the signature is qualified as a.Main.add.
			IRegion add = hover.getHoverRegion(viewer, MAIN.indexOf("add(1"));
			assertEquals("a.Main.add(x:int, y:int):int", hover.getHoverInfo(viewer, add));
			html = ((IHTMLInput) ((ITextHoverExtension2) hover).getHoverInfo2(viewer, add)).getHTML(false);
			assertTrue(html.contains("Adds two numbers."), html);
			// The first "{" follows "package a" and names no definition, so the plain hover info
			// is an empty string.
			assertEquals("", hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, MAIN.indexOf("{"))));
		});
	}

	@Test
	public void enterAfterBraceAndClosingBraceIndent() throws Exception {
		// Ends right after the function's opening brace, with no newline and no closing brace.
		String text = "package a\n{\n\tpublic class B\n\t{\n\t\tpublic function f():void\n\t\t{";
		edit("a/B.as", text, (doc, viewer, config) -> {
			type(viewer, text.length(), "\n");
			// Enter after the "{" adds a body line one tab deeper and a closing brace at the
			// function's two tabs. The caret lands at text.length() + 4, which is the newline plus
			// three tabs.
			assertEquals(text + "\n\t\t\t\n\t\t}", doc.get());
			assertEquals(text.length() + 4, caret(viewer));

			type(viewer, caret(viewer), "x = 1;");
			type(viewer, caret(viewer), "\n");
			// With the brace already closed, a second Enter only carries the three-tab indent down
			// and adds no extra "}".
			assertEquals(text + "\n\t\t\tx = 1;\n\t\t\t\n\t\t}", doc.get());
			// a '}' typed at the start of a line takes the indent of its '{'
			doc.set("package a\n{\n\tclass C\n\t{\n\t\t\t\t");
			// The line holds four tabs. Typing "}" there cuts them to the single tab of the
			// class's "{".
			type(viewer, doc.getLength(), "}");
			assertEquals("package a\n{\n\tclass C\n\t{\n\t}", doc.get());
		});
	}

	@Test
	public void asdocStartPasteAndTab() throws Exception {
		// The function body is one empty line of three tabs.
		String text = "package a\n{\n\tpublic class D\n\t{\n\t\tpublic function f():void\n\t\t{\n\t\t\t\n\t\t}\n\t}\n}\n";
		edit("a/D.as", text, (doc, viewer, config) -> {
			// The offset just after the three tabs of the empty body line.
			int body = text.indexOf("\t\t\t\n") + 3;
			// a paste takes the indent of the line it lands on; its inner indent becomes one indent of the settings
			type(viewer, body, "if (x)\n{\n    y();\n}");
			// Each pasted line is prefixed with the three landing tabs, and the four-space inner
			// indent of "y();" becomes one tab.
			assertEquals(text.replace("\t\t\t\n", "\t\t\tif (x)\n\t\t\t{\n\t\t\t\ty();\n\t\t\t}\n"), doc.get());

			int before = text.indexOf("\t\tpublic function");
			// Enter after "/**" opens and closes an ASDoc block
			doc.set(text.replace("\t\tpublic function", "\t\t/**\n\t\tpublic function"));
			type(viewer, before + 5, "\n");
			assertEquals(text.replace("\t\tpublic function", "\t\t/**\n\t\t * \n\t\t */\n\t\tpublic function"), doc.get());
			assertEquals(before + 5 + 6, caret(viewer));

			// with indents of spaces a Tab goes to the next indent stop
			doc.set(text.replace("\t\t\t\n", "\t\t\t x\n"));
			// This is a shared plugin preference, so the finally block resets it to its default
			// and other tests keep indenting with tabs.
			FlexProjectCore.getDefault().getPluginPreferences().setValue(FlexProjectCore.INDENT_USING_TABS, false);
			try {
				// The offset is just after " x" on the body line. The expected result shows the
				// Tab becoming two spaces there.
				type(viewer, body + 2, "\t");
				assertEquals(text.replace("\t\t\t\n", "\t\t\t x  \n"), doc.get());
			} finally {
				FlexProjectCore.getDefault().getPluginPreferences().setToDefault(FlexProjectCore.INDENT_USING_TABS);
			}
		});
	}

	/** Undoing text typed before a comment leaves the comment coloured whole, as deleting the text does. */
	@Test
	public void undoingTextTypedBeforeACommentKeepsTheCommentColoured() throws Exception {
		edit("a/Main.as", MAIN, (doc, viewer, config) -> {
			int comment = MAIN.indexOf("/** Adds");
			// Inserts right after the class body's "{", which is the last brace before the ASDoc
			// comment of add.
			type(viewer, MAIN.lastIndexOf('{', comment) + 1, "\n\t\tthis.");
			((ITextOperationTarget) viewer).doOperation(ITextOperationTarget.UNDO);
			assertEquals(MAIN, doc.get());
			StyledText widget = viewer.getTextWidget();
			// Offset comment + 10 lies inside the comment text and gives the colour that the whole
			// comment must share.
			Color colour = widget.getStyleRangeAtOffset(comment + 10).foreground;
			for (int i = comment; i < MAIN.indexOf("*/", comment) + 2; i++)
				assertEquals(colour, widget.getStyleRangeAtOffset(i).foreground, MAIN.substring(comment, i + 1));
		});
	}

	@Test
	public void doubleClickSelectsIdentifiersAndWordsOfStrings() throws Exception {
		edit("a/Main.as", MAIN, (doc, viewer, config) -> {
			// Each row holds the caret offset, the expected selection start and the expected
			// selection length. The rows cover a caret in mid-identifier, a word with a digit in a
			// string, a caret at a word's start and a caret in mid-word.
			int[][] cases = {
					{ MAIN.indexOf("Sprite\n") + 3, MAIN.indexOf("Sprite\n"), 6 },
					{ MAIN.indexOf("x2") + 1, MAIN.indexOf("x2"), 2 },
					{ MAIN.indexOf("world"), MAIN.indexOf("world"), 5 },
					{ MAIN.indexOf("hello") + 2, MAIN.indexOf("hello"), 5 } };
			for (int[] c : cases) {
				viewer.setSelectedRange(c[0], 0);
				// The strategy is chosen by the content type at the caret, so string partitions
				// get their own strategy.
				config.getDoubleClickStrategy(viewer, doc.getContentType(c[0])).doubleClicked(viewer);
				Point selection = viewer.getSelectedRange();
				assertEquals(MAIN.substring(c[1], c[1] + c[2]), doc.get(selection.x, selection.y));
			}
		});
	}

	@Test
	public void doubleClickInAStringOnItsOpeningQuoteAndAfterAnEscape() throws Exception {
		// The file holds a literal backslash-t in the string, so its contents between the quotes
		// are 9 characters: a, backslash, t, b, space and "word".
		String text = "package a\n{\n\tclass S\n\t{\n\t\tvar t:String = \"a\\tb word\";\n\t}\n}\n";
		edit("a/S.as", text, (doc, viewer, config) -> {
			// the opening quote selects the whole contents, a word after an escape that word
			int[][] cases = { { text.indexOf('"'), text.indexOf('"') + 1, 9 }, { text.indexOf("word") + 1, text.indexOf("word"), 4 } };
			for (int[] c : cases) {
				viewer.setSelectedRange(c[0], 0);
				config.getDoubleClickStrategy(viewer, doc.getContentType(c[0])).doubleClicked(viewer);
				Point selection = viewer.getSelectedRange();
				assertEquals(text.substring(c[1], c[1] + c[2]), doc.get(selection.x, selection.y));
			}
		});
	}

	@Test
	public void foldingCoversPackageClassFunctionsAndComments() throws Exception {
		edit("a/Main.as", MAIN, (doc, viewer, config) -> {
			ProjectionAnnotationModel model = ((ProjectionViewer) viewer).getProjectionAnnotationModel();
			List<String> folds = new ArrayList<>();
			for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
				Position p = model.getPosition(it.next());
				// The fold's first line, read from its offset and trimmed of indent.
				String first = doc.get(p.offset, doc.getLineLength(doc.getLineOfOffset(p.offset))).trim();
				// Each fold becomes "first line .. last line". For example, the add function gives
				// "public function add(x:int, y:int):int .. }".
				folds.add(first + " .. " + doc.get(p.offset, p.length).trim().lines().reduce((a, b) -> b).get().trim());
			}
			// Natural ordering makes the assertion independent of the annotation iterator's order.
			folds.sort(null);
			// Exactly six folds are expected, so the one-line ASDoc of add must not fold, and
			// function folds start at their declaration line.
			assertEquals(List.of("/* a block .. comment */", "/** .. */",
					"package a .. }", "public class Main extends Sprite .. }", "public function add(x:int, y:int):int .. }",
					"public function run():void .. }"), folds);
		});
	}
}
