/*
 * Checks that the multi-platform launch shortcut runs adl for a built mobile project on a
 * registered virtual device, and that packaging contributors add files only for a device launch.
 * The first test registers a device in the shared device preferences, builds the project through
 * application(), launches it in run mode and then in debug mode, and compares the lines each
 * launch appends to the programs log with an expected adl command line. Its finally block deletes
 * the launch configurations, the device and the project, so later tests start without them. The
 * second test calls every registered contributor directly, once for a device and once for the
 * desktop.
 */
package com.adobe.flexide.tests.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchShortcut;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.multiplatform.android.AndroidPlatform;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.tests.launching.WebLaunchTest;

/** Mobile applications: run on the desktop with adl through the shortcut, packaging contributors. */
public class MobileLaunchTest {

	/**
	 * The cleanup uses it to delete every launch configuration of the multiplatform type, so none
	 * of them outlives the test.
	 */
	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();

	/**
	 * The mobile ActionScript project "mobilelaunch" targeting Android devices, with src/mobilelaunch.mxml and its
	 * descriptor, built by the stand-in builder.
	 */
	static IFile application() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilelaunch");
		// Enabling the Android "device" build target makes the project an Android one, and the
		// expected adl line in the first test is built for that target.
		IMutableMultiPlatformActionScriptProjectSettings settings = MultiPlatformProjectCore
				.createMultiPlatformActionScriptProjectSettings(project.getName(), project.getLocation());
		((IMutableMultiPlatformBuildTargetSettings) ((MultiPlatformActionScriptProjectSettings) settings)
				.getOrCreateBuildTargetSettings(AndroidPlatform.ANDROID_PLATFORM_ID, "device")).setEnabled(true);
		// MobileHelpers.create writes this text to src/mobilelaunch-app.xml beside the MXML file
		// and then runs a full build.
		MobileHelpers.create(project, settings, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n<id>mobilelaunch</id>\n"
				+ "<initialWindow><content>[set by the build]</content></initialWindow>\n</application>\n");
		return project.getFile("src/mobilelaunch.mxml");
	}

	/** Runs the shortcut on the file as Run As / Debug As does; answers the launch it added. */
	static ILaunch launch(IFile file, String mode) throws Exception {
		return WebLaunchTest.launch(new MultiPlatformLaunchShortcut(), file, mode);
	}

	/** The programs log, once it has at least that many lines (waiting up to 10 s). */
	static List<String> programs(int lines) throws Exception {
		return WebLaunchTest.programs(lines, 100);
	}

	@Test
	void shortcutRunsAdlOnThePlatformsVirtualDeviceAndDebugConnects() throws Exception {
		IDevicePreferencesWorkingCopy devices = MultiPlatformPlugin.getDefault().getDevicePreferences().getWorkingCopy();
		MobileHelpers.addDevice(devices, "Launch Phone", "launchphone",
				MultiPlatformManager.getManager().getPlatformByID(AndroidPlatform.ANDROID_PLATFORM_ID));
		devices.commit();
		IFile file = application();
		IProject project = file.getProject();
		try {
			String descriptor = project.getFile("bin-debug/mobilelaunch-app.xml").getLocation().toOSString();
			// Counting the lines already in the log lets each launch's line be read by index. If
			// the log holds 3 lines, the run line is at index 3 and the debug line at index 4.
			int lines = programs(1).size();
			ILaunch run = launch(file, "run");
			// Arguments are tab-separated. 480x762:480x800 is the usable size and then the full
			// resolution, and 240 is the PPI, all set by MobileHelpers.addDevice. The last
			// argument is the descriptor's location under bin-debug.
			String adl = "adl\t-profile\tmobileDevice\t-screensize\t480x762:480x800\t-XscreenDPI\t240\t-XversionPlatform\tAND\t"
					+ descriptor;
			String line = programs(lines + 1).get(lines);
			// The run-mode line must equal the debug form with -nodebug inserted right after adl,
			// and nothing else may differ.
			assertEquals(adl.replace("adl\t", "adl\t-nodebug\t"), line, "no arguments");
			run.terminate();

			ILaunch debug = launch(file, "debug");
			// The first debug target must be a Flex debug target that is still alive, which is
			// taken to mean adl connected back to the debugger.
			IFlexDebugTarget target = assertInstanceOf(IFlexDebugTarget.class, debug.getDebugTargets()[0]);
			assertFalse(target.isTerminated(), "adl connected to the debugger");
			line = programs(lines + 2).get(lines + 1);
			// A prefix match is used because the debug line may carry more arguments after the
			// descriptor.
			assertTrue(line.startsWith(adl), line);
			target.terminate();
		} finally {
			// Cleanup runs even when an assertion fails. Configurations go first, then the device,
			// then the project.
			for (ILaunchConfiguration configuration : LAUNCHES.getLaunchConfigurations(LAUNCHES
					.getLaunchConfigurationType("com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform")))
				configuration.delete();
			// A fresh working copy is taken, because the copy used above has already been
			// committed.
			devices = MultiPlatformPlugin.getDefault().getDevicePreferences().getWorkingCopy();
			devices.removeItem("Launch Phone");
			devices.commit();
			project.delete(true, null);
		}
	}

	@Test
	void contributorRegisteredInPluginXmlAddsItsFilesForADeviceLaunchOnly() {
		// Only file handles are needed here. The project need not exist, since the contributor
		// just takes the parent folder of the first file.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilepackaging");
		IFile[] files = { project.getFile("src/app.swf"), project.getFile("src/app-app.xml") };
		IMultiPlatformPackagingContributor[] contributors = MultiPlatformPackagingContributorManager.getManager()
				.getPlatformPackagingExtensions();
		assertNotNull(contributors, "the test contributor is registered");
		List<IFile> device = new ArrayList<>(), desktop = new ArrayList<>();
		// Each contributor is asked twice, first for a device launch and then for a desktop
		// launch, and null answers are skipped. TestPackagingContributor answers src/extra.txt for
		// the device and null for the desktop.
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
