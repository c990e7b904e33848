/*
 * Opens ActionScript files in the workbench and checks what the editor builds from them: the
 * document's partitions and how they follow an edit, and the partitioner's answer at a partition's
 * first offset. It also checks the outline tree before and after an edit, and the code-templates
 * preference page. file writes the source into a workspace project, and ui runs each workbench
 * step on the UI thread.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.ui.outliner.ActionScriptOutliner;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.editor.ActionScriptEditor;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;

public class ActionScriptEditorTest {

	/**
	 * Creates and opens the project when missing, then overwrites the file or creates it; only a
	 * missing direct parent folder is made.
	 */
	static IFile file(String project, String path, String text) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
		// The astest project is shared by the tests, so an existing file is overwritten in place.
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else {
			if (file.getParent() instanceof org.eclipse.core.resources.IFolder f && !f.exists())
				f.create(true, true, null);
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		}
		return file;
	}

	@Test
	public void openingAnAsFilePartitionsAndKeepsThePartitionsCurrent() throws Exception {
		String text = "package a\n{\n\t/** Doc */\n\tpublic class Main\n\t{\n\t\t// line\n\t\tvar s:String = \"str\"; /* block */\n\t}\n}\n";
		IFile file = file("astest", "Main.as", text);
		// IDE.openEditor picks the editor for the file and has to run on the UI thread.
		IEditorPart editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		assertInstanceOf(ActionScriptEditor.class, editor);
		IDocument doc = ui(() -> ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()));
		assertInstanceOf(ASDocument.class, doc);
		// Each offset points into one construct: the class keyword, the ASDoc text, the line
		// comment, the string literal and the block comment.
		assertEquals("ag", doc.getContentType(text.indexOf("class")));
		assertEquals("ad", doc.getContentType(text.indexOf("Doc")));
		assertEquals("ac", doc.getContentType(text.indexOf("line")));
		assertEquals("as", doc.getContentType(text.indexOf("str\"") ));
		assertEquals("mc", doc.getContentType(text.indexOf("block")));
		ui(() -> { doc.replace(text.indexOf("public"), 0, "/* x */ "); return null; });
		assertEquals("mc", doc.getContentType(text.indexOf("public") + 3));
		assertEquals("ag", doc.getContentType(text.indexOf("public") + 9));
		// Closed without saving, so Main.as on disk keeps its text.
		ui(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	/** At the start of a comment, string or ASDoc the content type is the one of the offset before it. */
	@Test
	public void contentTypeAtThePartitionStartIsTheOneBeforeIt() {
		String text = "x/* c */ xx/* d */";
		// A partitioner on its own document, outside any editor.
		ActionScriptFastPartitioner partitioner = new ActionScriptFastPartitioner();
		partitioner.connect(new ASDocument(text));
		assertEquals("ag", partitioner.getContentType(text.indexOf("/* d"), false));
		assertEquals("ag", partitioner.getContentType(1, false));
		assertEquals("mc", partitioner.getContentType(2, false));
	}

	/**
	 * Depth first, each item's text before its children's.
	 */
	static List<String> labels(TreeItem[] items) {
		List<String> labels = new ArrayList<>();
		for (TreeItem item : items) {
			labels.add(item.getText());
			labels.addAll(labels(item.getItems()));
		}
		return labels;
	}

	/** The licence service refuses, so the outline shows the tree built when it opens and does not follow edits. */
	@Test
	public void outlineShowsTheTreeAtOpeningAndStaysBehindTheLicenceGate() throws Exception {
		String text = "package a\n{\n\timport flash.display.Sprite;\n\tpublic class Outlined extends Sprite\n\t{\n"
				+ "\t\tpublic var count:int;\n\t\tpublic function run():void\n\t\t{\n\t\t}\n\t}\n}\n";
		IFile file = file("astest", "Outlined.as", text);
		IEditorPart editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		try {
			List<String> shown = ui(() -> {
				// Showing the outline activates it, so the editor is activated again to make its
				// outliner the view's current page.
				ContentOutline view = (ContentOutline) editor.getSite().getPage().showView(IPageLayout.ID_OUTLINE);
				editor.getSite().getPage().activate(editor);
				ActionScriptOutliner outliner = assertInstanceOf(ActionScriptOutliner.class, view.getCurrentPage());
				// Collapsed nodes may have no items yet, so the tree is expanded before reading
				// it.
				outliner.getTreeViewer().expandAll();
				return labels(outliner.getTreeViewer().getTree().getItems());
			});
			assertTrue(shown.stream().anyMatch(l -> l.startsWith("Outlined")), shown.toString());
			assertTrue(shown.stream().anyMatch(l -> l.startsWith("count")), shown.toString());
			assertTrue(shown.stream().anyMatch(l -> l.startsWith("run")), shown.toString());

			IDocument doc = ui(() -> ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()));
			// Adds a method just before the class's closing brace.
			ui(() -> { doc.replace(text.indexOf("\t}\n}"), 0, "\t\tpublic function added():void\n\t\t{\n\t\t}\n"); return null; });
			// For 1.5 seconds the UI loop is pumped one event at a time, each in its own ui call,
			// giving any delayed outline update time to run.
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end)
				ui(() -> Display.getCurrent().readAndDispatch());
			List<String> after = ui(() -> {
				ContentOutline view = (ContentOutline) editor.getSite().getPage().findView(IPageLayout.ID_OUTLINE);
				ActionScriptOutliner outliner = (ActionScriptOutliner) view.getCurrentPage();
				outliner.getTreeViewer().expandAll();
				return labels(outliner.getTreeViewer().getTree().getItems());
			});
			// The labels must equal those read before the edit, so the added method does not
			// appear.
			assertEquals(shown, after);
		} finally {
			ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		}
	}

	@Test
	public void codeTemplatesPreferencePageListsTheActionScriptTemplates() {
		List<String> names = ui(() -> {
			// Opens preferences on the templates page without blocking, so the same UI call can
			// read it.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
					"com.adobe.flexide.as.core.codetemplates.ui.ActionScriptCodeTemplates", null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				Control page = ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl();
				List<String> found = new ArrayList<>();
				// Collects the first column of every table under the page.
				for (Table table : EditorCoreTest.find(page, Table.class))
					for (TableItem item : table.getItems())
						found.add(item.getText(0));
				return found;
			} finally {
				// Closed even when reading the page fails.
				dialog.close();
			}
		});
		// containsAll lets other templates appear beside these four.
		assertTrue(names.containsAll(List.of("function", "for", "if", "trace")), names.toString());
	}
}
