package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.editor.ActionScriptEditor;

public class ActionScriptEditorTest {

	static IFile file(String project, String path, String text) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!p.exists())
			p.create(null);
		p.open(null);
		IFile file = p.getFile(path);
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
		IEditorPart editor = ui(() -> IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file));
		assertInstanceOf(ActionScriptEditor.class, editor);
		IDocument doc = ui(() -> ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()));
		assertInstanceOf(ASDocument.class, doc);
		assertEquals("ag", doc.getContentType(text.indexOf("class")));
		assertEquals("ad", doc.getContentType(text.indexOf("Doc")));
		assertEquals("ac", doc.getContentType(text.indexOf("line")));
		assertEquals("as", doc.getContentType(text.indexOf("str\"") ));
		assertEquals("mc", doc.getContentType(text.indexOf("block")));
		ui(() -> { doc.replace(text.indexOf("public"), 0, "/* x */ "); return null; });
		assertEquals("mc", doc.getContentType(text.indexOf("public") + 3));
		assertEquals("ag", doc.getContentType(text.indexOf("public") + 9));
		ui(() -> editor.getSite().getPage().closeEditor(editor, false));
	}
}
