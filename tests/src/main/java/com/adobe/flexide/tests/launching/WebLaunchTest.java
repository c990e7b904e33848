/*
 * Tests web launches. A project is built on first use and supplies an mxml application, and launch
 * shortcuts run it on the UI thread. Helpers poll the launch manager until a new launch has
 * started a process or debug target, and poll the log file named by FLEXIDE_PROGRAMS_LOG until it
 * has enough lines. The tests check four things: the browser line recorded for a run; a debug
 * target whose termination also ends the browser process; relaunches that reuse the shortcut's
 * configuration; and an editor on a file outside the workspace, which launches nothing. Callers
 * record the log's length before launching so they can index the lines their launch adds.
 */
package com.adobe.flexide.tests.launching;

import static com.adobe.flexide.tests.Workbench.ui;
import static com.adobe.flexide.tests.as.NavigationTest.page;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.FlexLaunchShortcut;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.FlexLaunchUtils.LaunchType;
import com.adobe.flexide.launching.IFlexDebugTarget;

/** Web applications launched as Run As / Debug As do: the browser gets the HTML wrapper's URL. */
public class WebLaunchTest {

	/**
	 * Shared by every helper and test to snapshot and scan launches and configurations.
	 */
	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();

	/** The project "weblaunch" with its application src/weblaunch.mxml, built by the stand-in builder. */
	static IFile application() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("weblaunch");
		// Created and built only when absent; nothing here deletes it, so every test works on the
		// same project.
		if (!project.exists()) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("weblaunch");
			ICommand builder = description.newCommand();
			builder.setBuilderName("stubs.flexbuilder");
			description.setBuildSpec(new ICommand[] { builder });
			project.create(description, null);
			project.open(null);
			project.getFolder("src").create(true, true, null);
			project.getFile("src/weblaunch.mxml").create(new ByteArrayInputStream(
					"<s:Application xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n".getBytes()), true, null);
			// The run test expects bin-debug/weblaunch.html to exist after this build, since its
			// file URL is what the browser receives.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		}
		return project.getFile("src/weblaunch.mxml");
	}

	/** Runs the shortcut on the file as Run As / Debug As does; answers the launch it added. */
	static ILaunch launch(IFile file, String mode) throws Exception {
		return launch(new FlexLaunchShortcut(), file, mode);
	}

	/** Runs the shortcut on the file as Run As / Debug As does; answers the launch it added. */
	public static ILaunch launch(ILaunchShortcut shortcut, IFile file, String mode) throws Exception {
		// A snapshot of existing launches, so added() can tell which launch the shortcut made.
		Set<ILaunch> before = Set.of(LAUNCHES.getLaunches());
		// The shortcut runs on the UI thread through ui(), which needs a return value, hence the
		// null.
		ui(() -> {
			shortcut.launch(new StructuredSelection(file), mode);
			return null;
		});
		return added(before);
	}

	/** The launch added since, once it has started something. */
	public static ILaunch added(Set<ILaunch> before) throws Exception {
		// Polls up to 300 times 100 ms apart, about 30 seconds. A new launch counts only once it
		// has a process or a debug target, so one that is registered but not yet started is
		// skipped. If several qualify, the first in the manager's order wins.
		for (int i = 0; i < 300; i++) {
			for (ILaunch launch : LAUNCHES.getLaunches())
				if (!before.contains(launch) && (launch.getProcesses().length > 0 || launch.getDebugTargets().length > 0))
					return launch;
			Thread.sleep(100);
		}
		// Fails the calling test when no new started launch appears in time.
		throw new AssertionError("no launch");
	}

	/** The programs log, once it has at least that many lines (the programs write it as they start). */
	static List<String> programs(int lines) throws Exception {
		// 50 tries 100 ms apart, about five seconds.
		return programs(lines, 50);
	}

	/** The programs log, once it has at least that many lines, asked for up to that many times 100 ms apart. */
	public static List<String> programs(int lines, int tries) throws Exception {
		Path file = Path.of(System.getenv("FLEXIDE_PROGRAMS_LOG"));
		List<String> log = List.of();
		for (int i = 0; i < tries && (log = Files.exists(file) ? Files.readAllLines(file) : List.of()).size() < lines; i++)
			Thread.sleep(100);
		return log;
	}

	static void waitTerminated(ILaunch launch) throws Exception {
		// Waits up to about ten seconds, then asserts so a hung launch fails here.
		for (int i = 0; i < 100 && !launch.isTerminated(); i++)
			Thread.sleep(100);
		assertTrue(launch.isTerminated());
	}

	/** The browser stand-in's processes. */
	static List<ProcessHandle> browsers() {
		// Matches descendants of this JVM whose command line contains "programs/browser"; a
		// process whose command line is unavailable is excluded by orElse(false).
		return ProcessHandle.current().descendants().filter(p -> p.info().commandLine()
				.map(c -> c.contains("programs/browser")).orElse(false)).collect(Collectors.toList());
	}

	static ILaunchConfiguration[] configurations() throws Exception {
		// Every configuration of the Flash type, compared before and after relaunches to show none
		// were added.
		return LAUNCHES.getLaunchConfigurations(
				LAUNCHES.getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.flash"));
	}

	@Test
	void runOpensTheWrapperInTheBrowserAndEnds() throws Exception {
		IFile file = application();
		String url = file.getProject().getFile("bin-debug/weblaunch.html").getLocation().toFile().toURI().toString();
		// The current log length; the run's browser line is then expected at index lines, and the
		// raw launch's at lines + 1.
		int lines = programs(0).size();
		// The file's context menu has Run As as the menu's enablement tests it.
		assertEquals(EvaluationResult.TRUE, new TestExpression("org.eclipse.debug.core", "launchable", null, "run")
				.evaluate(new EvaluationContext(null, file)));
		ILaunch launch = launch(file, "run");
		assertTrue(Arrays.asList(LAUNCHES.getLaunches()).contains(launch), "in the Debug view");
		// Waits for one more line, then checks it: the program name, a tab, and the wrapper's file
		// URL.
		assertEquals("browser\t" + url, programs(lines + 1).get(lines));
		launch.terminate();
		waitTerminated(launch);

		// A URL launched on its own, without a project, goes to the browser as well.
		String other = url.replace("weblaunch.html", "other.html");
		// Launched with no project; the browser must still get the URL as the next log line.
		ILaunch raw = FlexLaunchUtils.rawLaunch(null, new URL(other), LaunchMode.RUN, LaunchType.WEB, false, null);
		assertEquals("browser\t" + other, programs(lines + 2).get(lines + 1));
		raw.terminate();
		waitTerminated(raw);
	}

	@Test
	void debugConnectsAndTerminatingEndsThePlayer() throws Exception {
		// Browsers already running before the launch are removed later, so only this launch's
		// browser is counted.
		List<ProcessHandle> running = browsers();
		ILaunch launch = launch(application(), "debug");
		IFlexDebugTarget target = assertInstanceOf(IFlexDebugTarget.class, launch.getDebugTargets()[0]);
		assertEquals(launch, target.getLaunch());
		assertFalse(target.isTerminated());
		List<ProcessHandle> browsers = browsers();
		browsers.removeAll(running);
		// Exactly one new browser process must belong to the debug launch.
		assertEquals(1, browsers.size(), "the browser's process");
		target.terminate();
		waitTerminated(launch);
		// Polls up to about five seconds for the browser process to exit after the debug target
		// ends.
		for (int i = 0; i < 50 && browsers.get(0).isAlive(); i++)
			Thread.sleep(100);
		assertFalse(browsers.get(0).isAlive());
	}

	@Test
	void relaunchReusesTheShortcutsConfiguration() throws Exception {
		IFile file = application();
		DebugUITools.getLastLaunch("org.eclipse.debug.ui.launchGroup.run"); // the Run menu's history, kept from here on
		launch(file, "run").terminate();
		// Taken after the first launch; the second launch and the history relaunch must leave this
		// array unchanged.
		ILaunchConfiguration[] configurations = configurations();
		ILaunch again = launch(file, "run");
		// The run history's last entry must be the configuration the second shortcut launch
		// reused.
		ILaunchConfiguration last = DebugUITools.getLastLaunch("org.eclipse.debug.ui.launchGroup.run");
		assertEquals(again.getLaunchConfiguration(), last);
		again.terminate();
		Set<ILaunch> before = Set.of(LAUNCHES.getLaunches());
		ui(() -> {
			// Relaunches the history entry as the Run menu does, on the UI thread.
			DebugUITools.launch(last, "run");
			return null;
		});
		// Waits for the relaunch to start, then ends it before the configurations are compared.
		added(before).terminate();
		assertArrayEquals(configurations, configurations());

		// A configuration whose Metro mode attribute cannot be read still launches in the browser.
		ILaunchConfigurationWorkingCopy copy = last.getWorkingCopy();
		// Stores a string where the launch reads a Metro mode flag; the launch must still write
		// exactly one browser line.
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_METRO_MODE", "no");
		int browsers = programs(0).size();
		// The working copy is launched unsaved, with no progress monitor.
		ILaunch metro = copy.launch("run", null);
		assertEquals(browsers + 1, programs(browsers + 1).size());
		metro.terminate();
	}

	@Test
	void runFromAnEditorOnAFileOutsideTheWorkspaceLaunchesNothing() throws Exception {
		// A temporary file, outside the workspace, that the editor opens by URI.
		Path external = Files.createTempFile("external", ".mxml");
		Files.writeString(external, "<s:Application xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n");
		Set<ILaunch> before = Set.of(LAUNCHES.getLaunches());
		IEditorPart editor = ui(() -> IDE.openEditor(page(), external.toUri(),
				IDE.getEditorDescriptor(external.getFileName().toString(), true, false).getId(), true));
		try {
			// A precondition: the editor's input must not adapt to a workspace file, or the test
			// would not cover this case.
			assertNull(editor.getEditorInput().getAdapter(IFile.class), "not a workspace file");
			ui(() -> {
				new FlexLaunchShortcut().launch(editor, "run");
				return null;
			});
			// The launch set must be exactly as before: nothing added and nothing removed.
			assertEquals(before, Set.of(LAUNCHES.getLaunches()));
		} finally {
			// Closes the editor without saving and deletes the file even when an assertion fails.
			ui(() -> page().closeEditor(editor, false));
			Files.delete(external);
		}
	}
}
