/*
 * Tests the annotations the ActionScript editor adds to its model: live errors, override and
 * implements markers on functions, and marked occurrences of the name at the caret. edit() opens
 * an editor on a file in the "decoration" project, gets its source viewer by reflection, runs the
 * test's steps and closes the editor unsaved. Within the steps, type() edits through the text
 * widget, settle() waits for the background jobs of a family, annotations() reads the model into a
 * map keyed by "offset+length", and rulerHover() asks the ruler's hover for a line's text.
 * settle() must run after an edit and before annotations() is read.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.decorators.FunctionOverrideAnnotation;
import com.adobe.flexide.as.core.editor.ActionScriptEditor;
import com.adobe.flexide.as.core.search.MarkOccurrencesProcessor;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

/** The ActionScript editor's decorations: live errors, override and implements markers, occurrences. */
public class DecorationTest {

	/**
	 * The annotation type under which live errors appear in the model.
	 */
	static final String ERROR = "com.adobe.flexide.as.core.asErrorType";

	/**
	 * Lets a test pass its steps as a lambda that receives the editor and its viewer and may throw
	 * checked exceptions.
	 */
	interface Steps {
		void run(ActionScriptEditor editor, ISourceViewer viewer) throws Exception;
	}

	/** Opens the editor on the file, runs the steps in the test thread and closes the editor unsaved. */
	static void edit(IFile file, Steps steps) throws Exception {
		ActionScriptEditor editor = (ActionScriptEditor) ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		try {
			ISourceViewer viewer = ui(() -> {
				// getSourceViewer is not public on AbstractTextEditor, so it is reached by
				// reflection.
				Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
				method.setAccessible(true);
				return (ISourceViewer) method.invoke(editor);
			});
			steps.run(editor, viewer);
		} finally {
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	/** Waits past the done-typing pause, then until no job of the family is left. */
	public static void settle(Object family) throws Exception {
		// Sleeping past the done-typing delay, plus 200 ms, lets the jobs that the pause starts
		// exist before polling for them.
		Thread.sleep(AbstractFlexEditor.DONE_TYPING_DELAY + 200);
		// Polls every 50 ms for up to 10 seconds until the job manager finds no job of the family.
		for (long end = System.currentTimeMillis() + 10_000; Job.getJobManager().find(family).length > 0;) {
			assertTrue(System.currentTimeMillis() < end, family + " jobs did not finish");
			Thread.sleep(50);
		}
		// An empty round through ui ends the wait, so display work posted by those jobs can run
		// before the model is read.
		ui(() -> null);
	}

	/** The annotations of that type in the editor's model: offset and length mapped to the annotation. */
	public static Map<String, Annotation> annotations(ActionScriptEditor editor, String type) {
		return ui(() -> {
			IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			// Keys are strings such as "57+7", and the TreeMap orders them as text.
			Map<String, Annotation> found = new TreeMap<>();
			for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
				Annotation annotation = it.next();
				Position position = model.getPosition(annotation);
				// Annotations without a position are skipped.
				if (annotation.getType().equals(type) && position != null)
					assertEquals(null, found.put(position.offset + "+" + position.length, annotation), "twice at " + position);
			}
			return found;
		});
	}

	/** Types the text over the range through the viewer's widget, as the keyboard does. */
	static void type(ISourceViewer viewer, int offset, int length, String text) {
		ui(() -> { viewer.getTextWidget().replaceTextRange(offset, length, text); return null; });
	}

	static String at(String text, String name) {
		// Builds the "offset+length" key of the first occurrence of name, the same key that
		// annotations() uses.
		return text.indexOf(name) + "+" + name.length();
	}

	/** What the ruler's hover shows for the line of the offset, as pointing at its marker does. */
	static String rulerHover(ISourceViewer viewer, int offset) {
		return ui(() -> {
			// The viewer keeps its ruler hover in the private field fAnnotationHover.
			Field hover = SourceViewer.class.getDeclaredField("fAnnotationHover");
			hover.setAccessible(true);
			return ((IAnnotationHover) hover.get(viewer)).getHoverInfo(viewer, viewer.getDocument().getLineOfOffset(offset));
		});
	}

	@Test
	public void typingAnUnknownTypeShowsAnErrorUntilItIsFixed() throws Exception {
		String text = "package a\n{\n\tpublic class Typed\n\t{\n\t\tpublic var count:int;\n\t}\n}\n";
		edit(ActionScriptEditorTest.file("decoration", "a/Typed.as", text), (editor, viewer) -> {
			int offset = text.indexOf("int;");
			// The three characters of "int" become "Missing", so the error is expected at the same
			// offset with length 7.
			type(viewer, offset, 3, "Missing");
			settle("LiveError");
			assertEquals(Set.of(offset + "+7"), annotations(editor, ERROR).keySet());
			assertTrue(rulerHover(viewer, offset).contains("Missing"), rulerHover(viewer, offset));

			// The seven characters of "Missing" become "String", a known type, after which no
			// error annotation is left.
			type(viewer, offset, 7, "String");
			settle("LiveError");
			assertEquals(Map.of(), annotations(editor, ERROR));
		});
	}

	@Test
	public void overridingAndImplementingFunctionsShowTheirMarkers() throws Exception {
		ActionScriptEditorTest.file("decoration", "a/Base.as",
				"package a\n{\n\tpublic class Base\n\t{\n\t\tpublic function draw():void\n\t\t{\n\t\t}\n\t}\n}\n");
		ActionScriptEditorTest.file("decoration", "a/IShape.as",
				"package a\n{\n\tpublic interface IShape\n\t{\n\t\tfunction area():Number;\n\t}\n}\n");
		String text = "package a\n{\n\tpublic class Shape extends Base implements IShape\n\t{\n"
				+ "\t\toverride public function draw():void\n\t\t{\n\t\t}\n"
				+ "\t\tpublic function area():Number\n\t\t{\n\t\t\treturn 0;\n\t\t}\n"
				+ "\t\tpublic function plain():void\n\t\t{\n\t\t}\n\t}\n}\n";
		edit(ActionScriptEditorTest.file("decoration", "a/Shape.as", text), (editor, viewer) -> {
			settle("FunctionOverride");
			Map<String, Annotation> markers = annotations(editor, "com.adobe.flexide.as.core.function.decoratorType");
			// draw overrides Base and area implements IShape, while plain gets no marker. at()
			// finds the first occurrence of each name, which here is its declaration.
			assertEquals(Set.of(at(text, "draw"), at(text, "area")), markers.keySet());
			FunctionOverrideAnnotation draw = (FunctionOverrideAnnotation) markers.get(at(text, "draw"));
			FunctionOverrideAnnotation area = (FunctionOverrideAnnotation) markers.get(at(text, "area"));
			assertTrue(draw.isOverride() && area.isImplements());
			assertEquals("overrides a.Base.draw():void", rulerHover(viewer, text.indexOf("draw")));
			assertEquals("implements a.IShape.area():Number", ui(area::getText));
		});
	}

	@Test
	public void caretOnANameMarksItsOccurrences() throws Exception {
		String text = "package a\n{\n\tpublic class Counter\n\t{\n\t\tpublic function run():int\n\t\t{\n"
				+ "\t\t\tvar total:int = 1;\n\t\t\tvar other:int = total + 2;\n\t\t\treturn total * other;\n\t\t}\n\t}\n}\n";
		IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
		// The preference is turned on for this test and restored to its old value in finally.
		boolean was = store.getBoolean("markASOccurencesVal");
		store.setValue("markASOccurencesVal", true);
		try {
			edit(ActionScriptEditorTest.file("decoration", "a/Counter.as", text), (editor, viewer) -> {
				int first = text.indexOf("total");
				// The caret goes two characters into the second "total", the use in the line that
				// declares other.
				ui(() -> { editor.selectAndReveal(text.indexOf("total", first + 1) + 2, 0); return null; });
				settle(MarkOccurrencesProcessor.class);
				int second = text.indexOf("total", first + 1);
				int third = text.indexOf("total", second + 1);
				// All three occurrences are marked, including the declaration, each with the
				// five-character length of "total".
				assertEquals(Set.of(first + "+5", second + "+5", third + "+5"),
						annotations(editor, "com.adobe.flexide.as.core.occurencesType").keySet());
			});
		} finally {
			store.setValue("markASOccurencesVal", was);
		}
	}

	/** Each problem of a file with a second, file-private class is annotated once. */
	@Test
	public void problemsOfAFileWithTwoClassesAreAnnotatedOnce() throws Exception {
		// The second class, Helper, lies outside the package block and declares a field of the
		// unknown type Gone.
		String text = "package a\n{\n\tpublic class Pair\n\t{\n\t\tpublic var count:int;\n\t}\n}\n"
				+ "class Helper\n{\n\tpublic var size:Gone;\n}\n";
		edit(ActionScriptEditorTest.file("decoration", "a/Pair.as", text), (editor, viewer) -> {
			int offset = text.indexOf("int;");
			// Replacing the three characters of "int" with the four of "Lost" shifts the later
			// text by one, which is why Gone's error is expected at its offset in text plus 1.
			type(viewer, offset, 3, "Lost");
			settle("LiveError");
			assertEquals(Set.of(offset + "+4", text.indexOf("Gone") + 1 + "+4"), annotations(editor, ERROR).keySet());
		});
	}
}
