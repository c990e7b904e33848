/*
 * Drives a live workbench through the MXML editor and the new-file generators, and checks what
 * they produce. The static helpers keep one project named mxmlparts, write or overwrite source
 * files in it and open them in the editor. They wait for background jobs or for another editor to
 * become active by polling, with ten-second limits. Tests compare the opened editor and its
 * selection, or annotation ranges, with offsets computed from the same source strings, and close
 * every editor without saving in a finally block. The generator test gives each generator a name,
 * an optional superclass and the project, then compares the exact generated text.
 */
package com.adobe.flexide.tests.mxml;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.decorators.FunctionOverrideAnnotation;
import com.adobe.flexide.as.core.editor.ActionScriptHyperlinkDetector;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.mxml.core.editor.MXMLCoreEditor;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLApplicationContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLFileContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLSkinFileContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLViewContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLMobileComponentContentGenerator;
import com.adobe.flexide.tests.Workbench;

/** Open Declaration and Ctrl+click, live errors and override markers in the MXML editor; new MXML file content. */
public class MXMLPartsTest {

	/**
	 * Namespace declarations for the fx and s prefixes that the MXML sources built here use.
	 */
	static final String NS = "xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\"";

	/**
	 * Writes text as the file's whole content, creating missing parent folders first. An existing
	 * file is overwritten with force and no local history, so tests can reuse a path. The bytes
	 * use the platform default charset.
	 */
	static IFile file(String path, String text) throws Exception {
		IFile file = project().getFile(path);
		mkdirs(file.getParent());
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/**
	 * Each call returns the same workspace project, creating it on first use and opening it every
	 * time, so files written by earlier tests stay in it.
	 */
	static IProject project() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("mxmlparts");
		if (!p.exists())
			p.create(null);
		p.open(null);
		return p;
	}

	/**
	 * Creates the folder and any missing ancestors, parents first, since a folder can only be
	 * created inside an existing parent. The recursion stops at the first existing folder or at a
	 * container that is not a folder, such as the project.
	 */
	static void mkdirs(IContainer folder) throws Exception {
		if (folder instanceof IFolder f && !f.exists()) {
			mkdirs(f.getParent());
			f.create(true, true, null);
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Opens the file in the workbench's default editor for it and fails the test unless that
	 * editor is the MXML editor.
	 */
	static MXMLCoreEditor open(IFile file) {
		return assertInstanceOf(MXMLCoreEditor.class, ui(() -> IDE.openEditor(page(), file)));
	}

	/** The active editor's file name and the text it has selected, once another editor than that one is active. */
	static String openedFrom(IEditorPart editor) throws Exception {
		// Polls every 100 ms for up to ten seconds. A null result means the given editor is still
		// active, so the loop keeps waiting. Any other active editor is cast to a text editor and
		// reported as its input name, a colon and the selected text.
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			String found = ui(() -> {
				IEditorPart active = page().getActiveEditor();
				if (active == editor)
					return null;
				ITextSelection sel = (ITextSelection) ((ITextEditor) active).getSelectionProvider().getSelection();
				return active.getEditorInput().getName() + ":" + sel.getText();
			});
			if (found != null)
				return found;
		}
		throw new AssertionError("no editor opened");
	}

	/** Waits past the done-typing pause, then until no job of the family is left. */
	static void settle(Object family) throws Exception {
		// The extra 200 ms past the delay gives the editor time to schedule its jobs. Without it,
		// the job check below could pass at once because no job had started yet.
		Thread.sleep(AbstractFlexEditor.DONE_TYPING_DELAY + 200);
		// Fails with an assertion once ten seconds pass with jobs of the family still found;
		// otherwise checks again every 50 ms.
		for (long end = System.currentTimeMillis() + 10_000; Job.getJobManager().find(family).length > 0;) {
			assertTrue(System.currentTimeMillis() < end, family + " jobs did not finish");
			Thread.sleep(50);
		}
		ui(() -> null);
	}

	/** The annotations of that type in the editor's model: offset and length mapped to the annotation. */
	static Map<String, Annotation> annotations(ITextEditor editor, String type) {
		return ui(() -> {
			IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			// A TreeMap keeps the keys in string order. Annotations without a position are
			// skipped, and two of the type on the same range keep only the later one.
			Map<String, Annotation> found = new TreeMap<>();
			for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
				Annotation annotation = it.next();
				Position position = model.getPosition(annotation);
				if (annotation.getType().equals(type) && position != null)
					found.put(position.offset + "+" + position.length, annotation);
			}
			return found;
		});
	}

	/**
	 * Builds a key in the same offset+length form as annotations() for the first occurrence of the
	 * name. For example, a 4-character name found at 120 gives 120+4, and a missing name gives
	 * -1+4.
	 */
	static String at(String text, String name) {
		return text.indexOf(name) + "+" + name.length();
	}

	@Test
	public void f3OnAComponentTagAndCtrlClickOnAScriptNameOpenTheirDefinitions() throws Exception {
		file("src/MyPanel.as", "package\n{\n\timport spark.components.Group;\n\n\tpublic class MyPanel extends Group\n\t{\n\t}\n}\n");
		file("src/util/Tools.as", "package util\n{\n\tpublic class Tools\n\t{\n"
				+ "\t\tpublic static function format(value:int):String\n\t\t{\n\t\t\treturn \"\";\n\t\t}\n\t}\n}\n");
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Application " + NS + " xmlns:local=\"*\">\n"
				+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\timport util.Tools;\n\n"
				+ "\t\t\tprivate function show():String\n\t\t\t{\n\t\t\t\treturn Tools.format(1);\n\t\t\t}\n\t\t]]>\n\t</fx:Script>\n"
				+ "\t<local:MyPanel/>\n</s:Application>\n";
		MXMLCoreEditor main = open(file("src/Main.mxml", text));
		try {
			// Adding 2 to the start of MyPanel/> puts the caret inside the tag's class name rather
			// than at its edge.
			int tag = text.indexOf("MyPanel/>") + 2;
			ui(() -> { main.selectAndReveal(tag, 0); return null; });
			// Open Declaration runs by its command id at the caret; the expected result is
			// MyPanel.as with the class name selected.
			Workbench.execute("com.adobe.flexide.as.core.openDeclaration", null);
			assertEquals("MyPanel.as:MyPanel", openedFrom(main));

			// Closing the opened definition and reactivating Main makes the main editor active
			// again, which openedFrom needs before the Ctrl+click check.
			ui(() -> { page().closeEditor(page().getActiveEditor(), false); page().activate(main); return null; });
			TextViewer viewer = (TextViewer) main.getViewer();
			// The viewer's detectors are read from TextViewer's private field, and the first one
			// must be the ActionScript detector. Detecting at a zero-length region plays the part
			// of the mouse position in a Ctrl+click.
			Field field = TextViewer.class.getDeclaredField("fHyperlinkDetectors");
			field.setAccessible(true);
			IHyperlinkDetector detector = assertInstanceOf(ActionScriptHyperlinkDetector.class, ((IHyperlinkDetector[]) field.get(viewer))[0]);
			// One character into the only occurrence of format, inside the call Tools.format(1);
			// the link region must cover exactly that word.
			int call = text.indexOf("format") + 1;
			IHyperlink[] links = ui(() -> detector.detectHyperlinks(viewer, new Region(call, 0), false));
			assertNotNull(links);
			IRegion region = links[0].getHyperlinkRegion();
			assertEquals("format", text.substring(region.getOffset(), region.getOffset() + region.getLength()));
			ui(() -> { links[0].open(); return null; });
			assertEquals("Tools.as:format", openedFrom(main));
		} finally {
			ui(() -> page().closeAllEditors(false));
		}
	}

	/** A valid application: Spark and MX namespaces, states, a script, a style block, Spark components. */
	static final String APPLICATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Application " + NS
			+ " xmlns:mx=\"library://ns.adobe.com/flex/mx\">\n\t<s:states>\n\t\t<s:State name=\"one\"/>\n\t\t<s:State name=\"two\"/>\n\t</s:states>\n"
			+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var count:int;\n\t\t]]>\n\t</fx:Script>\n"
			+ "\t<fx:Style>\n\t\t@namespace s \"library://ns.adobe.com/flex/spark\";\n\t\ts|Button { color: red; }\n\t</fx:Style>\n"
			+ "\t<s:Group>\n\t\t<s:Button label=\"a\" includeIn=\"one\"/>\n\t\t<s:Label text=\"b\"/>\n\t</s:Group>\n</s:Application>\n";

	@Test
	public void scriptFunctionsShowOverrideMarkersAndTypingAnUnknownTypeShowsAnError() throws Exception {
		file("src/shapes/Base.as", "package shapes\n{\n\timport spark.components.Group;\n\n\tpublic class Base extends Group\n\t{\n"
				+ "\t\tpublic function draw():void\n\t\t{\n\t\t}\n\t}\n}\n");
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<shapes:Base " + NS + " xmlns:shapes=\"shapes.*\">\n"
				+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var count:int;\n\n"
				+ "\t\t\toverride public function draw():void\n\t\t\t{\n\t\t\t}\n\n"
				+ "\t\t\tpublic function plain():void\n\t\t\t{\n\t\t\t}\n\t\t]]>\n\t</fx:Script>\n</shapes:Base>\n";
		MXMLCoreEditor editor = open(file("src/Circle.mxml", text));
		try {
			settle("FunctionOverride");
			Map<String, Annotation> markers = annotations(editor, "com.adobe.flexide.as.core.function.decoratorType");
			// Only draw, which overrides Base.draw, gets a marker; plain and the count field get
			// none.
			assertEquals(Set.of(at(text, "draw")), markers.keySet());
			FunctionOverrideAnnotation draw = (FunctionOverrideAnnotation) markers.get(at(text, "draw"));
			assertEquals("overrides shapes.Base.draw():void", ui(draw::getText));

			// the root tag's class comes through its namespace's manifest: no error on it
			ISourceViewer viewer = editor.getViewer();
			// Replacing the widget text swaps the whole document for APPLICATION without saving
			// it.
			ui(() -> { viewer.getTextWidget().setText(APPLICATION); return null; });
			int offset = APPLICATION.indexOf("int;");
			// Replaces the 3 characters of int in count:int; with Missing, an unknown type. The
			// error must cover exactly those 7 new characters, so the only key allowed is that
			// offset plus 7, and no other part of the application may show an error.
			ui(() -> { viewer.getTextWidget().replaceTextRange(offset, 3, "Missing"); return null; });
			settle("LiveError");
			Map<String, Annotation> errors = annotations(editor, "com.adobe.flexide.as.core.asErrorType");
			assertEquals(Set.of(offset + "+7"), errors.keySet());
			assertTrue(errors.values().iterator().next().getText().contains("Missing"), errors.values().iterator().next().getText());
		} finally {
			ui(() -> page().closeAllEditors(false));
		}
	}

	/**
	 * Sets the class name, the superclass only when one is given, and the project on the
	 * generator, then generates. The view and skin calls pass null and still expect s:View and
	 * s:Skin root tags.
	 */
	static String generate(IMXMLFileContentGenerator generator, String name, String superClass) throws Exception {
		generator.getActionScriptClassModel().setElementName(name);
		if (superClass != null)
			generator.getActionScriptClassModel().setSuperClassName(superClass);
		generator.setProject(project());
		return ui(generator::generateFileContent);
	}

	/** Each kind of new MXML file: its root tag of the base class, the wizard's attributes and child tags. */
	@Test
	public void newFileGeneratorsWriteTheContentOfTheirKind() throws Exception {
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		String ns = NS + " xmlns:mx=\"library://ns.adobe.com/flex/mx\"";

		IMXMLApplicationContentGenerator application = MXMLFileContentGeneratorFactory.newMXMLWebApplicationGenerator();
		assertEquals(head + "<s:Application " + ns + ">\n</s:Application>\n",
				generate(application, "Shop", "spark.components.Application"));

		IMXMLComponentContentGenerator component = MXMLFileContentGeneratorFactory.newMXMLComponentContentGenerator();
		// The expected text has width 3000 for the 5000 set here, while 50% passes through
		// unchanged, and the layout class becomes a child layout tag.
		component.setWidth("5000");
		component.setHeight("50%");
		component.setLayout("spark.layouts.BasicLayout");
		assertEquals(head + "<s:Group " + ns + " width=\"3000\" height=\"50%\">\n"
				+ "\t<s:layout>\n\t<s:BasicLayout/>\n\t</s:layout>\n</s:Group>\n",
				generate(component, "Box", "spark.components.Group"));

		IMXMLViewContentGenerator view = MXMLFileContentGeneratorFactory.newMXMLViewContentGenerator();
		// The ampersand in the title must come out escaped as &amp; in the attribute.
		view.setTitle("Tom & Jerry");
		assertEquals(head + "<s:View " + ns + " title=\"Tom &amp; Jerry\">\n</s:View>\n", generate(view, "TomJerry", null));

		MXMLMobileComponentContentGenerator renderer = (MXMLMobileComponentContentGenerator) MXMLFileContentGeneratorFactory
				.newMXMLMobileComponentContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component");
		renderer.setLabelField("name");
		// Fields set to empty strings must produce no attribute, so only labelField and iconField
		// appear in the expected text.
		renderer.setMessageField("");
		renderer.setIconField("photo");
		renderer.setWidth("");
		renderer.setHeight("");
		renderer.setDecoratorClass("");
		assertEquals(head + "<s:ItemRenderer " + ns + " labelField=\"name\" iconField=\"photo\">\n</s:ItemRenderer>\n",
				generate(renderer, "NameRenderer", "spark.components.supportClasses.ItemRenderer"));

		// The host component's SkinState metadata, on then off, is expected as the skin's state
		// tags in that same order.
		file("src/Toggle.as", "package\n{\n\timport spark.components.supportClasses.SkinnableComponent;\n\n"
				+ "\t[SkinState(\"on\")]\n\t[SkinState(\"off\")]\n\tpublic class Toggle extends SkinnableComponent\n\t{\n\t}\n}\n");
		IMXMLSkinFileContentGenerator skin = MXMLFileContentGeneratorFactory.newMXMLSkinGenerator();
		skin.setHostComponent("Toggle");
		assertEquals(head + "<s:Skin " + ns + ">\n\t<fx:Metadata>\n\t[HostComponent(\"Toggle\")]\n\t</fx:Metadata>\n"
				+ "\t<s:states>\n\t<mx:State name=\"on\"/>\n\t<mx:State name=\"off\"/>\n\t</s:states>\n</s:Skin>\n",
				generate(skin, "ToggleSkin", null));
	}
}
