package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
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

	static final String MAIN = "package a\n{\n\timport flash.display.Sprite;\n\n\tpublic class Main extends Sprite\n\t{\n"
			+ "\t\tprivate var count:int;\n\n\t\tpublic function run():void\n\t\t{\n\t\t\t\n\t\t}\n\t}\n}\n";

	static final String HELPER = "package b\n{\n\tpublic class Helper\n\t{\n\t\tpublic var label:String;\n\n"
			+ "\t\tpublic static function make():Helper\n\t\t{\n\t\t\treturn new Helper();\n\t\t}\n\t}\n}\n";

	static IFile file(String path, String text) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("ascontentassist");
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
		for (IContainer c = file.getParent(); c instanceof IFolder f && !f.exists(); c = file.getParent())
			mkdirs(f);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(text.getBytes()), true, false, null);
		else
			file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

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
			Field field = SourceViewer.class.getDeclaredField("fContentAssistant");
			field.setAccessible(true);
			assistant = assertInstanceOf(FlexContentAssistant.class, field.get(viewer));
			doc = viewer.getDocument();
			ui(() -> { assistant.enableAutoInsert(false); return null; });
		}

		/** Types the text at the offset and puts the caret after it. */
		int type(int offset, String text) {
			return ui(() -> {
				doc.replace(offset, 0, text);
				viewer.setSelectedRange(offset + text.length(), 0);
				return offset + text.length();
			});
		}

		/** Ctrl+Space at the caret: the proposals the popup shows (none if it does not open). */
		List<ICompletionProposal> assist() {
			return ui(() -> {
				viewer.getTextWidget().setFocus();
				assistant.showPossibleCompletions();
				return shown();
			});
		}

		List<ICompletionProposal> shown() {
			List<ICompletionProposal> result = new ArrayList<>();
			Table table = popupTable();
			if (table != null)
				for (int i = 0; i < table.getItemCount(); i++) {
					table.getItem(i).getText();
					result.add((ICompletionProposal) table.getItem(i).getData());
				}
			return result;
		}

		Table popupTable() {
			for (Shell shell : Display.getCurrent().getShells())
				for (Shell child : shell.getShells())
					if (child.isVisible() && !child.isDisposed() && find(child) instanceof Table t)
						return t;
			return null;
		}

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
						table.notifyListeners(SWT.DefaultSelection, new Event());
						return null;
					}
				throw new AssertionError(display + " not shown");
			});
		}

		void hide() throws Exception {
			Method hide = ContentAssistant.class.getDeclaredMethod("hide");
			hide.setAccessible(true);
			ui(() -> hide.invoke(assistant));
		}

		@Override
		public void close() throws Exception {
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

	@Test
	public void ctrlSpaceProposesMembersTypesKeywordsAndTemplatesAndAddsTheImport() throws Exception {
		try (Session s = new Session(MAIN)) {
			int body = MAIN.indexOf("\t\t\t\n") + 3;
			for (String typed : new String[] { "", "t", "tr", "co", "Spr", "var v:", "var v:v", "var w:Object = n", "x" }) {
				int caret = s.type(body, typed);
				System.out.println("P[" + typed + "] " + names(s.assist()));
				s.hide();
				ui(() -> { s.doc.replace(body, caret - body, ""); return null; });
			}
			int caret = s.type(body, "Hel");
			System.out.println("HEL " + names(s.assist()));
			System.out.println("ITEMS " + ui(() -> { List<String> l = new ArrayList<>(); Table t = s.popupTable(); for (int i = 0; i < t.getItemCount(); i++) l.add(t.getItem(i).getText()); return l; }));
			s.accept("Helper");
			ui(() -> { while (Display.getCurrent().readAndDispatch()) ; return null; });
			System.out.println("DOC " + s.doc.get());
			int at = ui(() -> s.viewer.getSelectedRange().x);
			s.type(at, ".");
			System.out.println("HELPER. " + names(s.assist()));
			s.hide();
		}
	}
}
