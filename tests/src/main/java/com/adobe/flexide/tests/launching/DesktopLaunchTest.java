/*
 * Tests launching desktop AIR applications. A workspace project is built on first use and supplies
 * the application. The AIR launch shortcut creates and runs a configuration, and the test checks
 * the adl command line that appears in the programs log; it then breaks or deletes the descriptor
 * and expects the descriptor error. A second test saves configurations that hold only the legacy
 * project and application attributes, and checks that migration maps them to resources. After each
 * test the hook deletes every configuration of the Apollo type, then terminates launches whose
 * configuration no longer exists.
 */
package com.adobe.flexide.tests.launching;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.air.export.LaunchParameter;
import com.adobe.flexide.launching.air.ADLLaunchHandler;
import com.adobe.flexide.launching.air.ADLLaunchParameters;
import com.adobe.flexide.launching.air.AIRLaunchShortcut;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;

/** Desktop (AIR) applications run with adl as Run As does, and old configurations migrated. */
public class DesktopLaunchTest {

	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();
	/**
	 * Configuration type id used to create the legacy configurations and to find every
	 * configuration the after-each hook deletes.
	 */
	static final String APOLLO = "com.adobe.flexbuilder.debug.launchConfigurationType.apollo";
	/**
	 * The run test expects adl to receive a descriptor of the same name under bin-debug after the
	 * build.
	 */
	static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n<id>desktoplaunch</id>\n"
			+ "<initialWindow><content>[set by the build]</content></initialWindow>\n</application>\n";

	/** The AIR project "desktoplaunch": src/desktoplaunch.mxml with its descriptor beside it, built. */
	static IFile application() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("desktoplaunch");
		// The project is created and built only when absent, so later calls return the existing
		// file; the run test deletes the project at its end, so the next call builds a fresh copy
		// with this descriptor.
		if (!project.exists()) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("desktoplaunch");
			ICommand builder = description.newCommand();
			// The project's only builder, which the full build below runs.
			builder.setBuilderName("stubs.flexbuilder");
			description.setBuildSpec(new ICommand[] { builder });
			project.create(description, null);
			project.open(null);
			project.getFolder("src").create(true, true, null);
			project.getFile("src/desktoplaunch.mxml").create(new ByteArrayInputStream(
					"<s:WindowedApplication xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n".getBytes()), true, null);
			project.getFile("src/desktoplaunch-app.xml").create(new ByteArrayInputStream(DESCRIPTOR.getBytes()),
					true, null);
			// Built here so the bin-debug output that the run test hands to adl exists before any
			// launch.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		}
		return project.getFile("src/desktoplaunch.mxml");
	}

	@AfterEach
	void deleteConfigurationsAndTheirLaunches() throws Exception {
		// Deleting the configurations first is what lets the loop below pick out this test's
		// launches: their configuration no longer exists.
		for (ILaunchConfiguration configuration : LAUNCHES.getLaunchConfigurations(LAUNCHES.getLaunchConfigurationType(APOLLO)))
			configuration.delete();
		// Launches without a configuration, and launches whose configuration still exists, are
		// left running.
		for (ILaunch launch : LAUNCHES.getLaunches())
			if (launch.getLaunchConfiguration() != null && !launch.getLaunchConfiguration().exists())
				launch.terminate();
	}

	@Test
	void runGivesAdlTheDescriptorRootAndArgumentsAndRefusedDescriptorsGiveTheDescriptorError() throws Exception {
		IFile file = application();
		IProject project = file.getProject();
		AIRLaunchShortcut shortcut = new AIRLaunchShortcut();
		ILaunchConfiguration configuration = shortcut.createConfiguration(
				FlexProjectManager.getActionScriptOrFlexProject(project), file);
		ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
		// A quoted argument; the expected adl line shows it split into "-mode" and "two words",
		// with the quotes removed.
		new ApolloLaunchConfigurationWorkingCopy(wc).setApolloCommandLineArguments("-mode \"two words\"");
		wc.doSave();
		String root = project.getFolder("bin-debug").getLocation().toOSString();
		// The content root is set to bin-debug through the handler's parameter update, and it
		// becomes adl's root directory argument; the first list stays empty.
		new ADLLaunchHandler().setUpdatedParameterInfo(new ApolloLaunchConfiguration(configuration), new ArrayList<>(),
				new ArrayList<>(List.of(new LaunchParameter(ADLLaunchParameters.AIRLaunchInfo_ApplicationContentRootDir, root))));

		Set<ILaunch> before = Set.of(LAUNCHES.getLaunches());
		ui(() -> {
			shortcut.launch(new StructuredSelection(file), "run");
			return null;
		});
		// The expected log line is tab separated: the program, -nodebug for run mode, the built
		// descriptor, the content root, then "--" and each user argument as its own field.
		String adl = "adl\t-nodebug\t" + project.getFile("bin-debug/desktoplaunch-app.xml").getLocation().toOSString()
				+ "\t" + root + "\t--\t-mode\ttwo words";
		List<String> lines = List.of();
		// Polls up to 300 times 100 ms apart, about 30 seconds, rereading the whole log each time;
		// the sleep sits in the update clause, so the first read happens at once.
		for (int i = 0; i < 300 && !lines.contains(adl); i++, Thread.sleep(100))
			lines = Files.readAllLines(Path.of(System.getenv("FLEXIDE_PROGRAMS_LOG")));
		assertTrue(lines.contains(adl), lines.toString());
		// This holds only if at least one current launch was absent from the snapshot taken before
		// the shortcut ran.
		assertFalse(before.containsAll(List.of(LAUNCHES.getLaunches())), "in the Debug view");

		// adl refuses a descriptor that is no <application>, and a project whose descriptor is gone is no
		// AIR project: both end in the descriptor error rather than an internal one.
		for (String descriptor : new String[] { "<app/>\n", null }) {
			IFile source = project.getFile("src/desktoplaunch-app.xml");
			// A null entry deletes the source descriptor; any other entry replaces its contents.
			if (descriptor == null)
				source.delete(true, null);
			else
				source.setContents(new ByteArrayInputStream(descriptor.getBytes()), true, false, null);
			// The third argument builds before launching, so each changed or deleted descriptor
			// goes through the build before adl runs.
			CoreException e = assertThrows(CoreException.class,
					() -> configuration.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor(), true));
			String message = e.getStatus().getMessage();
			assertTrue(message.startsWith("The application descriptor is not valid.") && message.contains("7"), message);
		}
		// The project is deleted because this test has damaged its descriptor; application() then
		// rebuilds it for the other test.
		project.delete(true, null);
	}

	@Test
	void oldConfigurationsOfAnOpenProjectGetTheProjectAndApplicationMapped() throws Exception {
		IFile file = application();
		// A configuration with only the legacy attributes and no mapped resources.
		ILaunchConfigurationWorkingCopy wc = LAUNCHES.getLaunchConfigurationType(APOLLO).newInstance(null, "old");
		wc.setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", "desktoplaunch");
		wc.setAttribute("com.adobe.flexbuilder.debug.ATTR_APPLICATION", "src/desktoplaunch.mxml");
		ILaunchConfiguration old = wc.doSave();
		// A copy that differs only in naming a project that is not in the workspace.
		wc = wc.copy("elsewhere");
		wc.setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", "notinworkspace");
		ILaunchConfiguration elsewhere = wc.doSave();

		assertTrue(old.isMigrationCandidate());
		// Only a configuration whose project is open in the workspace is a migration candidate.
		assertFalse(elsewhere.isMigrationCandidate());
		old.migrate();
		// Migration maps the project first, then the application file.
		assertArrayEquals(new IResource[] { file.getProject(), file }, old.getMappedResources());
		// After migrating, the configuration is no longer a candidate, so migration does not
		// repeat.
		assertFalse(old.isMigrationCandidate());
	}
}
