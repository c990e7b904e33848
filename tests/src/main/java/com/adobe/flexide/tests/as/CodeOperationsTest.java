/*
 * Tests code operations on ActionScript files written into a "codeops" project: organize imports,
 * find references and declarations, the call hierarchy, and the content generated for a new class.
 * Each test writes its sources with file(), opens an editor with the caret where a command should
 * act, and runs the command through Workbench.execute or calls the processor or builder directly.
 * The shared sources UTIL, CALC and OTHER declare a function twice in package b, which calls
 * itself; Calc calls it three times, and Other calls it and Calc.four. find() and matches() turn a
 * started search into sorted "file offset length" strings, and shownInSearchView() reads the rows
 * the search view shows.
 */
package com.adobe.flexide.tests.as;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.search.AbstractSearchQuery;
import com.adobe.flexide.as.core.search.ActionScriptSearchResult;
import com.adobe.flexide.as.core.search.ActionScriptSearchResultPage;
import com.adobe.flexide.as.core.search.CallHierarchyMatch;
import com.adobe.flexide.as.core.search.CallHierarchyProcessor;
import com.adobe.flexide.as.core.search.FindAllDeclarationsQuery;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.tests.Workbench;
import com.adobe.flexide.tests.editorcore.EditorCoreTest;

/** Organize imports, find references / declarations, call hierarchy and new class content. */
public class CodeOperationsTest {

	/**
	 * The recursive call in the negative branch is the only reference to twice in Util.as, and it
	 * makes twice its own caller in the hierarchy.
	 */
	static final String UTIL = """
			package b
			{
				public function twice(x:int):int
				{
					if (x < 0)
						return twice(-x);
					return x * 2;
				}
			}
			""";

	/**
	 * Calc.as holds four references to twice: the import, the call in four, and the outer and
	 * inner calls that eight makes on one line.
	 */
	static final String CALC = """
			package a
			{
				import b.twice;

				public class Calc
				{
					public function four():int
					{
						return twice(2);
					}

					public function eight():int
					{
						return twice(twice(2));
					}
				}
			}
			""";

	/**
	 * run calls both Calc.four and twice, so it appears as a caller of twice and, one level up, as
	 * the only caller of four.
	 */
	static final String OTHER = """
			package c
			{
				import a.Calc;
				import b.twice;

				public class Other
				{
					public function run():int
					{
						return new Calc().four() + twice(3);
					}
				}
			}
			""";

	/**
	 * Writes the file through ActionScriptEditorTest.file in the "codeops" project, so every test
	 * here works in the same project.
	 */
	static IFile file(String path, String text) throws Exception {
		return ActionScriptEditorTest.file("codeops", path, text);
	}

	/**
	 * Places a zero-length selection at the caret so that a command run next acts on the name at
	 * that offset.
	 */
	static IEditorPart open(IFile file, int caret) {
		return ui(() -> {
			IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			((ITextEditor) editor).selectAndReveal(caret, 0);
			return editor;
		});
	}

	/**
	 * Passes false to closeEditor, so edits made by a command are not saved to the file.
	 */
	static void close(IEditorPart editor) {
		ui(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	@Test
	public void organizeImportsRemovesTheUnusedAddsTheMissingAndOrdersThemByThePreferences() throws Exception {
		// Helper exists so that the import b.Helper resolves and is kept, because Org uses it.
		file("b/Helper.as", "package b\n{\n\tpublic class Helper\n\t{\n\t}\n}\n");
		// MouseEvent is imported but never used, Event is used as a parameter type without an
		// import, and Sprite is both imported and used.
		String text = """
				package a
				{
					import b.Helper;
					import flash.events.MouseEvent;
					import flash.display.Sprite;

					public class Org extends Sprite
					{
						public function run(e:Event):void
						{
							var h:Helper = new Helper();
						}
					}
				}
				""";
		IFile file = file("a/Org.as", text);
		IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
		// Puts the flash group before the b group, so in the result the b import follows the flash
		// imports.
		store.setValue("orderOfImports", "flash,b");
		IEditorPart editor = open(file, text.indexOf("run"));
		try {
			Workbench.execute("com.adobe.flexide.as.core.organizeImports", Map.of());
			String after = ui(() -> ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput()).get());
			// The unused MouseEvent import is dropped and Event is added inside the sorted flash
			// group. A line holding only a tab separates that group from b.Helper.
			assertEquals(text.replace("\timport b.Helper;\n\timport flash.events.MouseEvent;\n\timport flash.display.Sprite;\n",
					"\timport flash.display.Sprite;\n\timport flash.events.Event;\n\t\n\timport b.Helper;\n"), after);
		} finally {
			// Restored in finally, so the custom order does not carry over to other tests.
			store.setToDefault("orderOfImports");
			close(editor);
		}
	}

	/** Runs the find command at the caret, waits for its query and returns it. */
	static AbstractSearchQuery find(String command, IFile file, int caret) throws Exception {
		// The queries that exist before the command runs are recorded, so that the query it starts
		// is the one not among them.
		List<ISearchQuery> before = Arrays.asList(NewSearchUI.getQueries());
		IEditorPart editor = open(file, caret);
		try {
			Workbench.execute(command, Map.of());
		} finally {
			close(editor);
		}
		// Takes the first new query, or null if none was started; assertInstanceOf then fails on
		// null.
		ISearchQuery query = Arrays.stream(NewSearchUI.getQueries()).filter(q -> !before.contains(q)).findFirst().orElse(null);
		assertInstanceOf(AbstractSearchQuery.class, query);
		// Polls isQueryRunning with no sleep for up to 20 seconds, and fails with the message once
		// the time is up.
		for (long end = System.currentTimeMillis() + 20_000; NewSearchUI.isQueryRunning(query);)
			assertTrue(System.currentTimeMillis() < end, "the search did not finish");
		return (AbstractSearchQuery) query;
	}

	/** "file offset length" of each match, in the order of the files' names and the offsets. */
	static List<String> matches(AbstractSearchQuery query) {
		ActionScriptSearchResult result = (ActionScriptSearchResult) query.getSearchResult();
		// The TreeMap keys sort the groups by file name. Within a file, matches keep the order in
		// which the result returns them.
		Map<String, List<String>> byFile = new TreeMap<>();
		for (Object element : result.getElements())
			for (Match match : result.getMatches(element))
				byFile.computeIfAbsent(((IFile) element).getName(), k -> new ArrayList<>())
						.add(((IFile) element).getName() + " " + match.getOffset() + " " + match.getLength());
		List<String> all = new ArrayList<>();
		byFile.values().forEach(all::addAll);
		return all;
	}

	/**
	 * Collects the text of each visible table row and the labels of each visible tree item under
	 * the active search page's control.
	 */
	static List<String> shownInSearchView() {
		return ui(() -> {
			Control control = NewSearchUI.getSearchResultView().getActivePage().getControl();
			// Checks that the active page is the ActionScript result page, so the rows read belong
			// to this plugin's search.
			assertInstanceOf(ActionScriptSearchResultPage.class, NewSearchUI.getSearchResultView().getActivePage());
			// the rows of the page's viewer; its "Searching..." table is hidden once the search is done
			List<String> rows = new ArrayList<>();
			for (Table table : EditorCoreTest.find(control, Table.class))
				if (table.isVisible())
					for (TableItem item : table.getItems())
						rows.add(item.getText());
			for (Tree tree : EditorCoreTest.find(control, Tree.class))
				if (tree.isVisible())
					rows.addAll(ActionScriptEditorTest.labels(tree.getItems()));
			return rows;
		});
	}

	@Test
	public void findReferencesListsTheCallsAcrossFilesAndFindDeclarationsTheDeclaration() throws Exception {
		IFile util = file("b/Util.as", UTIL);
		IFile calc = file("a/Calc.as", CALC);
		file("c/Other.as", OTHER);

		// Adding 2 puts the caret inside the name "twice" of the call in four.
		AbstractSearchQuery references = find("com.adobe.flexide.as.core.findReferences", calc, CALC.indexOf("twice(2)") + 2);
		// e is where the outer call in eight starts. The inner call starts at e + 6, because
		// "twice(" is six characters long.
		int e = CALC.indexOf("twice(twice");
		// the imports name the function too
		assertEquals(List.of("Calc.as " + CALC.indexOf("b.twice") + " 7", "Calc.as " + CALC.indexOf("twice(2)") + " 5", "Calc.as " + e + " 5", "Calc.as " + (e + 6) + " 5",
				"Other.as " + OTHER.indexOf("b.twice") + " 7", "Other.as " + OTHER.indexOf("twice(3)") + " 5", "Util.as " + UTIL.indexOf("twice(-x)") + " 5"), matches(references));
		// One row per file, giving its folder and match count. The rows are sorted before
		// comparing, so the view's own order does not matter.
		List<String> expected = List.of("Calc.as - /codeops/a (4 matches)", "Other.as - /codeops/c (2 matches)", "Util.as - /codeops/b (1 matches)");
		List<String> shown = new ArrayList<>();
		// Rereads the view every 100 ms until it shows the expected rows or 5 seconds pass.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !shown.equals(expected); Thread.sleep(100))
			shown = shownInSearchView().stream().sorted().toList();
		assertEquals(expected, shown);

		// The caret is at the recursive call, so the declarations query resolves that call to the
		// function it names.
		AbstractSearchQuery declarations = find("com.adobe.flexide.as.core.findDeclarations", util, UTIL.indexOf("twice(-x)"));
		assertInstanceOf(FindAllDeclarationsQuery.class, declarations);
		// The first "twice" in UTIL is the function's declared name, and that is the only
		// declaration found.
		assertEquals(List.of("Util.as " + UTIL.indexOf("twice") + " 5"), matches(declarations));
	}

	static List<String> names(CallHierarchyMatch[] matches) {
		// Sorted so that comparisons do not depend on the order the processor returns. A recursive
		// caller gets " (recursive)" after its name.
		return Arrays.stream(matches).map(m -> m.getName() + (m.isRecursive() ? " (recursive)" : "")).sorted().toList();
	}

	/** As the call hierarchy view does: the definition at the editor's caret, its callers, and theirs. */
	@Test
	public void callHierarchyListsTheCallersAcrossFilesWithTheirCalls() throws Exception {
		IFile util = file("b/Util.as", UTIL);
		file("a/Calc.as", CALC);
		file("c/Other.as", OTHER);
		// The editor supplies the document from which the code model looks up the project and the
		// definition.
		IEditorPart editor = open(util, UTIL.indexOf("twice"));
		try {
			CallHierarchyProcessor processor = new CallHierarchyProcessor();
			IProject project;
			IDefinition twice;
			// The document, the project and the resolved definition are read while holding the
			// code model's lock object.
			synchronized (CMFactory.getLockObject()) {
				IDocument document = ((AbstractFlexEditor) editor).getCurrentActiveDocument();
				project = CMFactory.getManager().getProjectForDocument((IFlexDocument) document);
				// The definition link at the declared name, once resolved, gives the IDefinition
				// of twice.
				twice = LookupManager.Instance().getDefinitionLink((IASModel) document, UTIL.indexOf("twice")).resolveLink();
			}
			ISearchIndex index = (ISearchIndex) project.getIndex("searchIndex");
			SearchScope scope = SearchScope.createWorkspaceScope(util.getLocation());
			// The root stands for twice itself. getCallHierarchy then returns the functions that
			// call it, searched through the project's "searchIndex" index within the workspace
			// scope.
			CallHierarchyMatch root = processor.getCallHierarchyRoot(project.getCompilerProject(), twice);
			CallHierarchyMatch[] callers = processor.getCallHierarchy(project.getCompilerProject(), index, root, scope, new NullProgressMonitor());
			// twice appears among its callers, flagged recursive, because of its own call for
			// negative x.
			assertEquals(List.of("eight()", "four()", "run()", "twice(x:int) (recursive)"), names(callers));

			CallHierarchyMatch eight = Arrays.stream(callers).filter(m -> m.getName().equals("eight()")).findFirst().get();
			List<String> calls = new ArrayList<>();
			for (IDefinitionOccurrence occurrence : eight.getOccurrences())
				calls.add(eight.getLineNumber(occurrence) + ": " + eight.getText(occurrence));
			assertEquals(List.of("14: twice(twice(2))", "14: twice(2)"), calls);
			CallHierarchyMatch run = Arrays.stream(callers).filter(m -> m.getName().equals("run()")).findFirst().get();
			// run's definition comes from Other.as, which shows that callers are resolved across
			// files.
			assertTrue(run.getASDefinition().getDefinitionActualPath().endsWith("Other.as"), run.getASDefinition().getDefinitionActualPath());

			// one level up: the callers of four
			CallHierarchyMatch four = Arrays.stream(callers).filter(m -> m.getName().equals("four()")).findFirst().get();
			// Passing a caller match back to getCallHierarchy gives the next level up. four is
			// called only from run.
			assertEquals(List.of("run()"), names(processor.getCallHierarchy(project.getCompilerProject(), index, four, scope, new NullProgressMonitor())));
		} finally {
			close(editor);
		}
	}

	@Test
	public void newClassContentHasTheSuperclassTheInterfaceAndItsMethodStubs() throws Exception {
		IFile shape = file("b/IShape.as", """
				package b
				{
					import flash.events.Event;

					public interface IShape
					{
						function area():Number;
						function moveBy(dx:int, e:Event):void;
						function get name():String;
					}
				}
				""");
		// the project is loaded into the code model, as the IDE does when it starts
		CMFactory.getRegistrar().registerProject(shape.getProject(), null);
		ActionScriptClassModel model = new ActionScriptClassModel();
		model.setEclipseProject(shape.getProject());
		model.setPackageName("a");
		model.setElementName("Square");
		model.setSuperClassName("flash.display.Sprite");
		model.setInterfaceNames(new String[] { "b.IShape" });
		model.setGenerateConstructors(true);
		model.setGenerateInterfaces(true);
		// The builder's text is produced inside ui.
		String text = ui(() -> new ActionScriptClassBuilder(model).toActionScriptElement());
		// the file templates provider indents the file later (autoIndentNewFiles); this is the template's text
		assertEquals("""
				package a
				{
				import b.IShape;

				import flash.display.Sprite;
				import flash.events.Event;

				public class Square extends Sprite implements IShape
				{
				public function Square()
				{
					super();
				}

				public function area():Number
				{
					return 0;
				}

				public function moveBy(dx:int, e:Event):void
				{
				}

				public function get name():String
				{
					return null;
				}
				}
				}""", text);
	}

	@Test
	public void newClassContentLeavesOutTheMethodsItsSuperclassOfTheSamePackageHas() throws Exception {
		// IArea declares area and scale, and Base, in the same package b, already implements area.
		file("b/IArea.as", "package b\n{\n\tpublic interface IArea\n\t{\n\t\tfunction area():Number;\n\t\tfunction scale(f:Number):void;\n\t}\n}\n");
		IFile base = file("b/Base.as", "package b\n{\n\tpublic class Base\n\t{\n\t\tpublic function area():Number\n\t\t{\n\t\t\treturn 1;\n\t\t}\n\t}\n}\n");
		CMFactory.getRegistrar().registerProject(base.getProject(), null);
		ActionScriptClassModel model = new ActionScriptClassModel();
		model.setEclipseProject(base.getProject());
		model.setPackageName("b");
		model.setElementName("Circle");
		// Base is given unqualified, which works because Circle is created in the same package b.
		model.setSuperClassName("Base");
		model.setInterfaceNames(new String[] { "b.IArea" });
		model.setGenerateInterfaces(true);
		String text = ui(() -> new ActionScriptClassBuilder(model).toActionScriptElement());
		// No area stub is generated because Base already has area. Only scale gets a stub.
		assertTrue(text.contains("public class Circle extends Base implements IArea") && !text.contains("function area")
				&& text.contains("public function scale(f:Number):void"), text);
	}
}
