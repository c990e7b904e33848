package com.adobe.flexide.tests.mobile;

import static com.adobe.flexide.tests.Workbench.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchShortcut;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDeviceWorkingCopy;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;

/** Mobile applications: run on the desktop with adl through the shortcut, packaging contributors. */
public class MobileLaunchTest {

	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();

	/**
	 * The mobile ActionScript project "mobilelaunch" targeting hp7.platformA, with src/mobilelaunch.mxml and its
	 * descriptor, built by the stand-in builder.
	 */
	static IFile application() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilelaunch");
		IMutableMultiPlatformActionScriptProjectSettings settings = MultiPlatformProjectCore
				.createMultiPlatformActionScriptProjectSettings(project.getName(), project.getLocation());
		((IMutableMultiPlatformBuildTargetSettings) ((MultiPlatformActionScriptProjectSettings) settings)
				.getOrCreateBuildTargetSettings("hp7.platformA", "device")).setEnabled(true);
		MultiPlatformProjectCore.createMultiPlatformActionScriptProject(settings, false, null);
		IProjectDescription description = project.getDescription();
		ICommand builder = description.newCommand();
		builder.setBuilderName("stubs.flexbuilder");
		description.setBuildSpec(new ICommand[] { builder });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		project.getFile("src/mobilelaunch.mxml").create(new ByteArrayInputStream(
				"<s:ViewNavigatorApplication xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n".getBytes()), true, null);
		project.getFile("src/mobilelaunch-app.xml").create(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n<id>mobilelaunch</id>\n"
				+ "<initialWindow><content>[set by the build]</content></initialWindow>\n</application>\n").getBytes()), true, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		return project.getFile("src/mobilelaunch.mxml");
	}

	/** Runs the shortcut on the file as Run As / Debug As does; answers the launch it added. */
	static ILaunch launch(IFile file, String mode) throws Exception {
		Set<ILaunch> before = Set.of(LAUNCHES.getLaunches());
		ui(() -> {
			new MultiPlatformLaunchShortcut().launch(new StructuredSelection(file), mode);
			return null;
		});
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (ILaunch launch : LAUNCHES.getLaunches())
				if (!before.contains(launch) && (launch.getProcesses().length > 0 || launch.getDebugTargets().length > 0))
					return launch;
		throw new AssertionError("no launch");
	}

	/** The programs log's lines from the given one on, once there is one. */
	static List<String> programs(int from) throws Exception {
		Path file = Path.of(System.getenv("FLEXIDE_PROGRAMS_LOG"));
		List<String> log = List.of();
		for (int i = 0; i < 100 && (log = Files.exists(file) ? Files.readAllLines(file) : List.of()).size() <= from; i++)
			Thread.sleep(100);
		return log.subList(Math.min(from, log.size()), log.size());
	}

	@Test
	void shortcutRunsAdlOnThePlatformsVirtualDeviceAndDebugConnects() throws Exception {
		IDevicePreferencesWorkingCopy devices = MultiPlatformPlugin.getDefault().getDevicePreferences().getWorkingCopy();
		IVirtualDeviceWorkingCopy device = devices.addItem();
		device.setName("HP7 Launch Phone");
		device.setID("hp7launchphone");
		device.setPlatform(MultiPlatformManager.getManager().getPlatformByID("hp7.platformA"));
		device.setResolution(new Pair<>(480, 800));
		device.setUsableSize(new Pair<>(480, 762));
		device.setUsableSizeLandscape(new Pair<>(800, 442));
		device.setPPI(240);
		device.commit();
		devices.commit();
		IFile file = application();
		IProject project = file.getProject();
		try {
			String descriptor = project.getFile("bin-debug/mobilelaunch-app.xml").getLocation().toOSString();
			int lines = programs(0).size();
			ILaunch run = launch(file, "run");
			String adl = "adl\t-profile\tmobileDevice\t-screensize\t480x762:480x800\t-XscreenDPI\t240\t-XversionPlatform\tHP7\t"
					+ descriptor;
			String line = programs(lines).get(0);
			assertTrue(line.startsWith(adl.replace("adl\t", "adl\t-nodebug\t")), line);
			run.terminate();

			ILaunch debug = launch(file, "debug");
			IFlexDebugTarget target = assertInstanceOf(IFlexDebugTarget.class, debug.getDebugTargets()[0]);
			assertFalse(target.isTerminated(), "adl connected to the debugger");
			line = programs(lines + 1).get(0);
			assertTrue(line.startsWith(adl), line);
			target.terminate();
		} finally {
			for (ILaunchConfiguration configuration : LAUNCHES.getLaunchConfigurations(LAUNCHES
					.getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform")))
				configuration.delete();
			devices = MultiPlatformPlugin.getDefault().getDevicePreferences().getWorkingCopy();
			devices.removeItem("HP7 Launch Phone");
			devices.commit();
			project.delete(true, null);
		}
	}

	@Test
	void contributorRegisteredInPluginXmlAddsItsFilesForADeviceLaunchOnly() {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilepackaging");
		IFile[] files = { project.getFile("src/app.swf"), project.getFile("src/app-app.xml") };
		IMultiPlatformPackagingContributor[] contributors = MultiPlatformPackagingContributorManager.getManager()
				.getPlatformPackagingExtensions();
		assertNotNull(contributors, "the test contributor is registered");
		List<IFile> device = new ArrayList<>(), desktop = new ArrayList<>();
		for (IMultiPlatformPackagingContributor contributor : contributors) {
			Collection<IFile> added = contributor.contributeFilesToPackage(null, files, true);
			if (added != null)
				device.addAll(added);
			added = contributor.contributeFilesToPackage(null, files, false);
			if (added != null)
				desktop.addAll(added);
		}
		assertEquals(List.of(project.getFile("src/extra.txt")), device);
		assertEquals(List.of(), desktop);
	}
}
