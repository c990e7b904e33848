/*
 * Drives editor-core services inside the running workbench: the SDK preference page, quick-fix
 * providers reached through the marker help registry, code template provider lookup, completion of
 * file template variables, and the name matchers. Each test that registers a listener, a provider
 * or a project takes it away again in a finally block. find is a public helper that CSSPartsTest
 * also uses to search widget trees.
 */
package com.adobe.flexide.tests.editorcore;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.adobe.flash.compiler.problems.ProblemID;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateContentAssistProcessor;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateContextType;
import com.adobe.flexide.editorcore.filetemplates.FileTemplateVariableResolver;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;
import com.adobe.flexide.editorcore.quickfix.FlexCorrectionProcessor;
import com.adobe.flexide.editorcore.quickfix.IProblemLocation;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

/** The editor core's jobs in the workbench: SDK preferences, quick fixes, code and file templates, name matching. */
public class EditorCoreTest {

	/**
	 * Preference page id passed to PreferencesUtil to open the SDK page.
	 */
	static final String SDK_PAGE = "com.adobe.flexide.editorcore.ui.FlexSDKPreferences";
	/**
	 * Plug-in preference key that the page's check box writes on performOk.
	 */
	static final String IMPORT_PROMPT = "com.adobe.flexbuilder.project.dontShowASProjectImport";

	/**
	 * Walks the widget tree depth-first, parent before children and children in getChildren order,
	 * and collects every control of type, including control itself; it returns an empty list when
	 * nothing matches. Callers that take get(0) or findFirst depend on this order.
	 */
	public static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	@Test
	void sdkPreferencePageShowsTheDefaultSdkRunsUpdateAndStoresItsCheckBox() {
		List<String> executed = new ArrayList<>();
		// Records each command id as it starts executing; the other three callbacks do nothing.
		IExecutionListener listener = new IExecutionListener() {
			public void preExecute(String commandId, ExecutionEvent event) {
				executed.add(commandId);
			}

			public void postExecuteSuccess(String commandId, Object returnValue) {
			}

			public void postExecuteFailure(String commandId, ExecutionException exception) {
			}

			public void notHandled(String commandId, NotHandledException exception) {
			}
		};
		ui(() -> {
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			// The listener is added before the dialog opens and removed in finally, so it records
			// only what happens while this page is open.
			commands.addExecutionListener(listener);
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, SDK_PAGE, null, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				IPreferencePage sdkPage = (IPreferencePage) dialog.getSelectedPage();
				Control page = sdkPage.getControl();
				String sdks = System.getProperty("flexide.sdks");
				assertTrue(find(page, Label.class).stream().anyMatch(l -> l.getText().equals("Default SDK: Flex 4.6.0")));
				// The expected text is built from the flexide.sdks system property; if that
				// property is unset, the expected string ends in "null".
				assertTrue(find(page, Text.class).stream().anyMatch(t -> t.getText().equals("AIR SDK location: " + sdks)));

				// Firing Selection with a bare Event acts as a click on the first link; the list
				// must then hold exactly the Update command, so any other command run in the
				// meantime fails the check.
				find(page, Link.class).get(0).notifyListeners(SWT.Selection, new Event());
				assertEquals(List.of("com.adobe.flexide.commands.Update"), executed);

				// get throws NoSuchElementException if the page has no check box.
				Button prompt = find(page, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get();
				prompt.setSelection(true);
				// Each performOk writes the check box state to the plug-in preferences, which are
				// read back straight away.
				sdkPage.performOk();
				assertEquals("_PROMPT", FlexProjectCore.getDefault().getPluginPreferences().getString(IMPORT_PROMPT));
				prompt.setSelection(false);
				sdkPage.performOk();
				// getString also returns the empty string for a key that is not set, so a removed
				// key passes this check as well as an empty value.
				assertEquals("", FlexProjectCore.getDefault().getPluginPreferences().getString(IMPORT_PROMPT));
			} finally {
				dialog.close();
				commands.removeExecutionListener(listener);
			}
			return null;
		});
	}

	@Test
	void quickFixesOfRegisteredProvidersResolveMarkersWithACompilerProblem() throws Exception {
		// Offers one proposal that replaces the problem range with "Sprite" and puts the cursor at
		// 6, just after the inserted word; canFix accepts only UNKNOWN_TYPE.
		IQuickFixProvider provider = new IQuickFixProvider() {
			public ICompletionProposal[] getProposals(IDocument document, IProblemLocation problem) {
				return new ICompletionProposal[] { new CompletionProposal("Sprite", problem.getStart(),
						problem.getEnd() - problem.getStart(), 6, null, "Change to Sprite", null, null) };
			}

			public boolean canFix(ProblemID problem) {
				return problem == ProblemID.UNKNOWN_TYPE;
			}
		};
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("quickfix");
		// create throws if a project named quickfix already exists, so the project is deleted in
		// finally.
		project.create(null);
		project.open(null);
		FlexCorrectionProcessor.addQuickFixProvider(provider);
		try {
			IFile file = project.getFile("Main.flextest");
			file.create(new ByteArrayInputStream("var x:Sprit;".getBytes()), true, null);
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			// Characters 6 to 11 of "var x:Sprit;" are "Sprit" (end is exclusive), the same range
			// the proposal replaces, which turns the text into "var x:Sprite;".
			marker.setAttributes(Map.of(IMarker.CHAR_START, 6, IMarker.CHAR_END, 11, "flexCompilerError", "UNKNOWN_TYPE"));
			// Same range but without the flexCompilerError attribute; the asserts below require
			// that this marker gets no resolutions.
			IMarker plain = file.createMarker(IMarker.PROBLEM);
			plain.setAttributes(Map.of(IMarker.CHAR_START, 6, IMarker.CHAR_END, 11));

			String text = ui(() -> {
				assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(plain));
				assertEquals(0, IDE.getMarkerHelpRegistry().getResolutions(plain).length);
				IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
				assertEquals(List.of("Change to Sprite"), Arrays.stream(resolutions).map(IMarkerResolution::getLabel).toList());
				// Running the resolution opens the file in TestFlexEditor and applies the proposal
				// there; the text is read from the editor's document before the editor is closed
				// without saving.
				resolutions[0].run(marker);
				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				assertInstanceOf(TestFlexEditor.class, editor);
				ITextEditor textEditor = (ITextEditor) editor;
				String result = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()).get();
				editor.getSite().getPage().closeEditor(editor, false);
				return result;
			});
			assertEquals("var x:Sprite;", text);
		} finally {
			// The provider is removed even on failure, so other tests do not see it.
			FlexCorrectionProcessor.removeQuickFixProvider(provider);
			project.delete(true, null);
		}
	}

	@Test
	void contributedCodeTemplatesProviderIsFoundByItsContextType() {
		assertInstanceOf(TestCodeTemplatesProvider.class,
				CodeTemplatesManager.getInstance().getProvider(TestCodeTemplatesProvider.CONTEXT));
		// A context type that no provider contains yields null rather than an exception.
		assertNull(CodeTemplatesManager.getInstance().getProvider("com.adobe.flexide.tests.other"));
	}

	@Test
	void fileTemplateVariablesAreProposedForThePrefixTyped() {
		// createResolver is overridden to build a plain resolver named after the type; the three
		// variables are then added with addResolver.
		FileTemplateContextType contextType = new FileTemplateContextType("com.adobe.flexide.tests.newfile") {
			@Override
			protected FileTemplateVariableResolver createResolver(String type, boolean ignoreLineIfVariableEmpty) {
				return new FileTemplateVariableResolver(type, "The " + type, ignoreLineIfVariableEmpty);
			}
		};
		for (String type : List.of("project_name", "package", "file_name"))
			contextType.addResolver(new FileTemplateVariableResolver(type, "The " + type, false));
		FileTemplateContentAssistProcessor processor = new FileTemplateContentAssistProcessor(contextType);
		ui(() -> {
			// The shell and viewer exist only because computeCompletionProposals takes a text
			// viewer; the shell is disposed in finally.
			Shell shell = new Shell();
			try {
				TextViewer viewer = new TextViewer(shell, SWT.NONE);
				Document document = new Document("Hello ${pro");
				viewer.setDocument(document);
				// At the end of "Hello ${pro" the prefix "pro" matches only project_name, and
				// applying the proposal completes it to "${project_name}".
				ICompletionProposal[] proposals = processor.computeCompletionProposals(viewer, document.getLength());
				assertEquals(List.of("project_name"), Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList());
				proposals[0].apply(document);
				assertEquals("Hello ${project_name}", document.get());

				document.set("Hello ${zz");
				// The prefix "zz" matches no variable, yet all three are offered, sorted by name
				// rather than in the order they were added.
				proposals = processor.computeCompletionProposals(viewer, document.getLength());
				assertEquals(List.of("file_name", "package", "project_name"),
						Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList());
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	void nameMatchersMatchPrefixesCamelCaseAndTheFirstOfSeveral() {
		StartsWithMatcher startsWith = new StartsWithMatcher();
		// With false the filter ignores case, so "Get" matches "getName"; with true it does not.
		startsWith.setFilter("Get", false);
		assertTrue(startsWith.matches("getName"));
		startsWith.setFilter("Get", true);
		assertFalse(startsWith.matches("getName"));
		assertTrue(startsWith.matches("GetName"));
		assertEquals("Get", startsWith.getFilterString());

		CamelCaseMatcher camelCase = new CamelCaseMatcher();
		// "gNC" matches the humps g-et, N-ame and C-ount of getNameCount; "gN" fails on getX,
		// which has no N hump, and on setName, whose first letter differs. An empty filter matches
		// nothing.
		camelCase.setFilter("gNC", true);
		assertTrue(camelCase.matches("getNameCount"));
		camelCase.setFilter("gN", true);
		assertFalse(camelCase.matches("getX"));
		assertFalse(camelCase.matches("setName"));
		camelCase.setFilter("", true);
		assertFalse(camelCase.matches("getName"));

		CompositeFlexNameMatcher composite = new CompositeFlexNameMatcher();
		composite.addMatcher(new StartsWithMatcher());
		composite.addMatcher(new CamelCaseMatcher());
		// setFilter on the composite reaches the matchers added without a filter, and getId
		// reports which of them matched the last call: CamelCase for getNameCount, which does not
		// start with "gnc", StartsWith for gncThing, "nomatch" for count, and StartsWith again for
		// the empty string, which camel case rejects.
		composite.setFilter("gNC", false);
		assertTrue(composite.matches("getNameCount"));
		assertEquals(CamelCaseMatcher.ID, composite.getId());
		assertTrue(composite.matches("gncThing"));
		assertEquals(StartsWithMatcher.ID, composite.getId());
		assertFalse(composite.matches("count"));
		assertEquals("nomatch", composite.getId());
		assertTrue(composite.matches(""));
		assertEquals(StartsWithMatcher.ID, composite.getId());
	}
}
