/*
 * Drives the FlashLaunchAndEdit singleton the way the MXML design view does: it resolves the
 * source document for a component or movie, sends edit requests over the bridge, and answers
 * listeners registered for a source path. Each test gets a fresh project named "flash" with a bin
 * folder, and the record file named by BRIDGETALK_LOG is emptied first; requests and replies are
 * checked by reading that file. The tests follow one call order: get or create the document,
 * register a listener for its source path, check the version, then call edit. The version system
 * property decides what the bridge reports.
 */
package com.adobe.flexide.tests.externaleditors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLTextRange;
import com.adobe.flexide.externaleditors.FlashDocumentException;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashDocument;
import com.adobe.flexide.externaleditors.IFlashResponseListener;
import com.adobe.flexide.externaleditors.Messages;

/**
 * FlashLaunchAndEdit called as the MXML design view calls it, against the BridgeTalk stand-in, which stands
 * for Flash and is set up through the system property bridgetalk.flash.version.
 */
class FlashLaunchAndEditTest {

	/**
	 * System property that sets the version the bridge reports; clearing it makes the bridge
	 * absent.
	 */
	static final String VERSION = "bridgetalk.flash.version";
	/**
	 * If BRIDGETALK_LOG is unset, Path.of receives null and the class fails to initialize.
	 */
	static final Path RECORD = Path.of(System.getenv("BRIDGETALK_LOG"));

	/**
	 * The shared instance from getInstance, so anything it keeps carries over from one test to the
	 * next.
	 */
	final FlashLaunchAndEdit launcher = FlashLaunchAndEdit.getInstance();
	IProject project;
	final List<String> responses = new ArrayList<>();
	/**
	 * Writes result, source path, class name and mxml separated by spaces; a null prints as
	 * "null", so "0 <fla> Gauge " means an empty mxml value.
	 */
	final IFlashResponseListener listener = (result, fla, className, mxml) -> responses
			.add(result + " " + fla + " " + className + " " + mxml);

	@BeforeAll
	static void flashIsInstalled() {
		// Before the launcher exists, so that it registers with the bridge.
		System.setProperty(VERSION, "12.0");
	}

	@BeforeEach
	void createProject() throws Exception {
		// Reset for every test, because the version test changes and then clears the property.
		System.setProperty(VERSION, "12.0");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("flash");
		project.create(null);
		project.open(null);
		project.getFolder("bin").create(true, true, null);
		// Deleting the record means each test reads only its own requests and replies.
		Files.deleteIfExists(RECORD);
	}

	@AfterEach
	void deleteProject() throws CoreException {
		project.delete(true, null);
	}

	/**
	 * Creates an empty workspace file and returns its file-system location; this fails if the file
	 * already exists or its folder is missing.
	 */
	IPath workspaceFile(String path) throws CoreException {
		IFile file = project.getFile(path);
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		return file.getLocation();
	}

	@Test
	void newComponentIsCreatedInTheAssetsFlaAndTheListenerIsAnsweredOnce() throws Exception {
		IPath swc = workspaceFile("bin/Gauge.swc");
		IFlashDocument document = launcher.createComponentFlashDocument(null, project, "Gauge", swc, null,
				IFlashDocument.TYPE_NEW_COMPONENT, 200, 100, 10);
		// The new FLA goes under the project's assets folder and is named after the class.
		IPath fla = project.getFolder("assets").getLocation().append("Gauge.fla");
		assertEquals(fla, document.getSourceFilePath());
		launcher.registerFlashListener(fla, listener);
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		document.edit();

		// Only request lines are compared, since the record also holds the reply.
		assertEquals(List.of("request\tflash-12.0\tfb.flashLaunchComponent('" + fla + "','" + swc + "','Gauge',1,200,100,10)"),
				Files.readAllLines(RECORD).stream().filter(l -> l.startsWith("request")).toList());
		// One answer with result 0, the FLA path, the class name and an empty mxml value.
		assertEquals(List.of("0 " + fla + " Gauge "), responses);
		assertTrue(fla.toFile().exists());
		// The listener was removed with the answer.
		launcher.handleBridgeTalkMessage("flash-12.0", "fb.flashLaunchComponentDone('" + fla + "','Gauge','')");
		assertEquals(1, responses.size());
	}

	@Test
	void storedFlaLocationWinsWhileItsFileExists() throws Exception {
		IPath swc = workspaceFile("bin/Gauge.swc");
		IPath stored = workspaceFile("Stored.fla");
		QualifiedName key = new QualifiedName("com.adobe.flexide.externaleditors", "FLASH_SOURCE_LOCATION_KEY");
		project.getFile("bin/Gauge.swc").setPersistentProperty(key, stored.toPortableString());
		// The swc's persistent property points at Stored.fla, and that path is used while the file
		// exists; once it is deleted, the default assets/Gauge.fla is computed even though no
		// assets folder exists.
		assertEquals(stored, launcher.getComponentFlashDocument(null, project, "Gauge", swc, null, false).getSourceFilePath());

		project.getFile("Stored.fla").delete(true, null);
		assertEquals(project.getLocation().append("assets/Gauge.fla"),
				launcher.getComponentFlashDocument(null, project, "Gauge", swc, null, false).getSourceFilePath());
	}

	@Test
	void existingMovieIsOpenedFromItsFla() throws Exception {
		IPath swf = workspaceFile("bin/Intro.swf");
		// The FLA is created under assets beforehand, so the movie document resolves to it and the
		// listener is registered under the same path.
		project.getFolder("assets").create(true, true, null);
		IPath fla = workspaceFile("assets/Intro.fla");
		IFlashDocument document = launcher.getFlashMovieDocument(null, project, swf, null, false, IFlashDocument.TYPE_MOVIE);
		launcher.registerFlashListener(fla, listener);
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		document.edit();

		// The whole record is compared, so exactly one request and one reply must be logged; the
		// reply carries empty class and mxml values, which shows as two spaces in the response.
		assertEquals(List.of("request\tflash-12.0\tfb.flashLaunchSWFLoader('" + fla + "','" + swf + "',-1,-1,9)",
				"reply\tflash-12.0\tfb.flashLaunchSWFLoaderDone('" + fla + "','','')"), Files.readAllLines(RECORD));
		assertEquals(List.of("0 " + fla + "  "), responses);
	}

	@Test
	void errorFromFlashReachesEveryListenerWithItsMessage() throws Exception {
		IPath swf = workspaceFile("bin/Missing.swf");
		IFlashDocument document = launcher.getFlashMovieDocument(null, project, swf, null, false, IFlashDocument.TYPE_MOVIE);
		launcher.registerFlashListener(document.getSourceFilePath(), listener);
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		document.edit();

		// Result code 6 with the source path, class name and mxml all null; the message for code 6
		// is the unsupported-file text.
		assertEquals(List.of("6 null null null"), responses);
		assertEquals(Messages.getString("BridgeTalk.error.unsupportedFile"), new FlashDocumentException(6).getMessage());
	}

	@Test
	void versionCheckNeedsTheBridgeAndFlash11_5() throws Exception {
		// The property is set to 11.0, 11.5, 0 and finally cleared: 11.0 and 0 are refused with
		// errors, 11.5 passes and becomes the latest version, and with no property the error is
		// that the application is not running.
		System.setProperty(VERSION, "11.0");
		FlashDocumentException old = assertThrows(FlashDocumentException.class,
				launcher::checkBridgeTalkInitedAndCorrectFlashVersionInstalled);
		assertEquals(Messages.getString("BridgeTalk.error.appNotInstalled"), old.getMessage());
		System.setProperty(VERSION, "11.5");
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		assertEquals("flash-11.5", launcher.getLatestFlashVersion());
		System.setProperty(VERSION, "0");
		assertThrows(FlashDocumentException.class, launcher::checkBridgeTalkInitedAndCorrectFlashVersionInstalled);
		System.clearProperty(VERSION);
		FlashDocumentException noBridge = assertThrows(FlashDocumentException.class,
				launcher::checkBridgeTalkInitedAndCorrectFlashVersionInstalled);
		assertEquals(Messages.getString("BridgeTalk.error.appNotRunning"), noBridge.getMessage());
	}

	/**
	 * The component name getAsClass makes the generated accessor implement getAsClass;
	 * isInstanceOf checks membership in classes, and the tag and property methods return null,
	 * which the classification checks do not need.
	 */
	record Instance(String getAsClass, Set<String> classes) implements IComponentInstance {
		public boolean isInstanceOf(String qualifiedClassName) {
			return classes.contains(qualifiedClassName);
		}

		public IMXMLTextRange getProperty(String name) {
			return null;
		}

		public IMXMLTextRange getTag() {
			return null;
		}
	}

	@Test
	void componentInstancesAreClassifiedByTheirFlashClass() {
		// Both placeholders are classified by their class name alone, with an empty class set.
		assertEquals(IFlashDocument.TYPE_NEW_COMPONENT, type("Gauge", "mx.flash.UIMovieClip"));
		assertEquals(IFlashDocument.TYPE_NEW_COMPONENT, type(IFlashDocument.PLACEHOLDER_FLASH_COMPONENT));
		assertEquals(IFlashDocument.TYPE_NEW_CONTAINER, type("Box", "mx.flash.ContainerMovieClip"));
		assertEquals(IFlashDocument.TYPE_NEW_CONTAINER, type(IFlashDocument.PLACEHOLDER_FLASH_CONTAINER));
		assertEquals(IFlashDocument.TYPE_MOVIE, type("mx.controls.SWFLoader", "mx.controls.SWFLoader"));
		// An Image that also counts as an instance of SWFLoader still gets -1, as do a null class
		// name and a null instance.
		assertEquals(-1, type("mx.controls.Image", "mx.controls.SWFLoader", "mx.controls.Image"));
		assertEquals(-1, type("mx.controls.Button"));
		assertEquals(-1, type(null, "mx.flash.UIMovieClip"));
		assertEquals(-1, launcher.getFlashTypeForComponentInstance(null));
	}

	/**
	 * Builds an Instance whose getAsClass is className; Set.of throws on duplicate or null
	 * entries, so the classes passed must be distinct and non-null.
	 */
	int type(String className, String... classes) {
		return launcher.getFlashTypeForComponentInstance(new Instance(className, Set.of(classes)));
	}
}
