/*
 * Builds fresh projects from fixed ActionScript, MXML and CSS sources in package a.b and its
 * users. It moves files or a whole package with the Flex move refactoring, then compares every
 * affected file's text with the expected rewrite. The helpers create each project and register it
 * with the code model, read files back and fail on a missing one. A move runs as the wizard runs
 * it: update, check the conditions, create the change, then validate and perform it. The expected
 * texts are derived from the same constants by string replacement, so each assertion shows only
 * what the move should change.
 */
package com.adobe.flexide.tests.refactoring;

import static com.adobe.flexide.tests.as.NavigationTest.mkdirs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;
import com.adobe.flexide.refactoring.core.FlexMoveRefactoringProcessor;
import com.adobe.flexide.refactoring.core.PackageFolder;

/** Moving files and packages through the move processor's API (the API the library import calls). */
public class MoveRefactoringTest {

	/**
	 * Widget uses Helper from its own package, so it needs no import while both stay in a.b.
	 */
	static final String WIDGET = "package a.b\n{\n\tpublic class Widget\n\t{\n\t\tpublic var helper:Helper;\n\t}\n}\n";

	static final String HELPER = "package a.b\n{\n\tpublic class Helper\n\t{\n\t}\n}\n";

	static final String PANEL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<s:Group xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<fx:Script>\n\t\t<![CDATA[\n\t\t\tprivate var h:Helper;\n\t\t]]>\n\t</fx:Script>\n</s:Group>\n";

	/**
	 * User reaches a.b in three ways: explicit imports, a wildcard import and a fully qualified
	 * type name, so every kind of reference is checked.
	 */
	static final String USER = "package c\n{\n\timport a.b.Widget;\n\timport a.b.Panel;\n\timport a.b.*;\n\n\tpublic class User\n\t{\n"
			+ "\t\tprivate var w:a.b.Widget = new Widget();\n\t\tprivate var p:Panel;\n\t\tprivate var h:Helper;\n\t}\n}\n";

	static final String MAIN = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\" xmlns:ab=\"a.b.*\">\n"
			+ "\t<ab:Widget></ab:Widget>\n\t<ab:Panel/>\n\t<ab:Helper/>\n</s:Application>\n";

	static final String CSS = "@namespace ab \"a.b.*\";\nab|Widget\n{\n\tskin: ClassReference(\"a.b.Widget\");\n}\n";

	/**
	 * One selector names three a.b types: Helper, which is not moved, Widget with a pseudo-class,
	 * and Panel. Only the moved types may change.
	 */
	static final String MORE_CSS = "@namespace ab \"a.b.*\";\nab|Helper ab|Widget:up, ab|Panel\n{\n\tcolor: red\n}\n";

	/** A fresh project with the files (path, text, path, text...), loaded into the code model. */
	static IProject project(String name, String... files) throws Exception {
		IProject project = RefactoringTest.project(name, files);
		CMFactory.getRegistrar().registerProject(project, null);
		return project;
	}

	static String text(IProject project, String path) throws Exception {
		String text = RefactoringTest.text(project, path);
		// Fails with the path in the message when the file is absent, instead of comparing against
		// null.
		assertNotNull(text, path + " is missing");
		return text;
	}

	/** Checks the conditions, then performs the change, as the refactoring wizard does. */
	static void perform(FlexMoveFileAndPackageRefactoring move) throws Exception {
		// Reference updating is switched on before update() and the condition check, and any error
		// status fails the test with the status text.
		move.setUpdateReferences(true);
		move.update();
		RefactoringStatus status = move.checkAllConditions(new NullProgressMonitor());
		assertFalse(status.hasError(), status.toString());
		Change change = move.createChange(new NullProgressMonitor());
		change.initializeValidationData(new NullProgressMonitor());
		change.perform(new NullProgressMonitor());
	}

	@Test
	public void movingFilesToAnotherPackageUpdatesTheirPackageAndTheReferencesInActionScriptMXMLAndCSS() throws Exception {
		IProject project = project("movefiles", "src/a/b/Widget.as", WIDGET, "src/a/b/Helper.as", HELPER, "src/a/b/Panel.mxml", PANEL,
				"src/c/User.as", USER, "src/Main.mxml", MAIN, "src/styles.css", CSS, "src/more.css", MORE_CSS);
		// The destination folder is created first, so the move has an existing package folder to
		// go into.
		mkdirs(project.getFolder("src/d"));
		FlexMoveFileAndPackageRefactoring move = new FlexMoveFileAndPackageRefactoring(new FlexMoveRefactoringProcessor());
		move.addSourceFile(project.getFile("src/a/b/Widget.as"));
		move.addSourceFile(project.getFile("src/a/b/Panel.mxml"));
		move.setDestinationPackage(new PackageFolder(project.getFolder("src/d")));
		perform(move);

		assertFalse(project.getFile("src/a/b/Widget.as").exists());
		// the moved files: their package, and an import of what they used from their old package
		assertEquals(WIDGET.replace("package a.b\n{\n", "package d\n{\n\timport a.b.Helper;\n\n"), text(project, "src/d/Widget.as"));
		assertEquals(PANEL.replace("\t\t\tprivate", "\t\t\timport a.b.Helper;\n\t\t\tprivate"), text(project, "src/d/Panel.mxml"));
		// the references: imports and qualified names, tags with a namespace of the new package, CSS
		assertEquals(USER.replace("import a.b.Widget;", "import d.Widget;").replace("import a.b.Panel;", "import d.Panel;")
				.replace("w:a.b.Widget", "w:d.Widget"), text(project, "src/c/User.as"));
		// Main gets a new d namespace for the moved tags, while ab stays declared for ab:Helper.
		assertEquals(MAIN.replace("xmlns:ab=\"a.b.*\">", "xmlns:ab=\"a.b.*\" xmlns:d=\"d.*\">").replace("ab:Widget", "d:Widget")
				.replace("ab:Panel", "d:Panel"), text(project, "src/Main.mxml"));
		assertEquals("@namespace ab \"a.b.*\";\n@namespace d \"d.*\";\nd|Widget\n{\n\tskin: ClassReference(\"d.Widget\");\n}\n",
				text(project, "src/styles.css"));
		// in a selector of more than one type, each moved type alone, the rest as it was
		assertEquals(MORE_CSS.replace(";\n", ";\n@namespace d \"d.*\";\n").replace("ab|Widget", "d|Widget").replace("ab|Panel", "d|Panel"),
				text(project, "src/more.css"));
	}

	@Test
	public void movingAPackageRenamesItsWildcardImportsAndMXMLNamespaces() throws Exception {
		IProject project = project("movepackage", "src/a/b/Widget.as", WIDGET, "src/a/b/Helper.as", HELPER, "src/a/b/Panel.mxml", PANEL,
				"src/c/User.as", USER, "src/Main.mxml", MAIN);
		mkdirs(project.getFolder("src/d"));
		FlexMoveFileAndPackageRefactoring move = new FlexMoveFileAndPackageRefactoring(new FlexMoveRefactoringProcessor());
		// Moving a.b into d with subpackages makes the package d.b, and the old folder must be
		// gone afterwards.
		move.addSourcePackage(new PackageFolder(project.getFolder("src/a/b")));
		move.setDestinationPackage(new PackageFolder(project.getFolder("src/d")));
		move.setIncludeSubpackages(true);
		perform(move);

		assertFalse(project.getFolder("src/a/b").exists());
		assertEquals(WIDGET.replace("package a.b", "package d.b"), text(project, "src/d/b/Widget.as"));
		assertEquals(HELPER.replace("package a.b", "package d.b"), text(project, "src/d/b/Helper.as"));
		// Panel has no package line and refers to Helper, which moves with it, so its text must
		// stay the same.
		assertEquals(PANEL, text(project, "src/d/b/Panel.mxml"));
		// Replacing a.b. with d.b. covers the two explicit imports, the wildcard import and the
		// qualified type name.
		assertEquals(USER.replace("a.b.", "d.b."), text(project, "src/c/User.as"));
		// The namespace declaration is expected to take the prefix b for d.b.*, and every ab: tag
		// prefix to follow it.
		assertEquals(MAIN.replace("xmlns:ab=\"a.b.*\"", "xmlns:b=\"d.b.*\"").replace("ab:", "b:"), text(project, "src/Main.mxml"));
	}
}
