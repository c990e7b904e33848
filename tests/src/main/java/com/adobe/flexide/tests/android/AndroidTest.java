/*
 * Exercises the Android platform support against the adb the tests run, whose devices are lines of
 * a file beside the programs log. It covers the device finder, run and debug launches on a device,
 * release export and deployment, and the permissions written into the application descriptor. Each
 * test writes its device list with devices and builds a fresh project with project. It reads back
 * the tool calls through programs(from), and deletes its launch configurations and project in a
 * finally block.
 */
package com.adobe.flexide.tests.android;

import static com.adobe.flexide.tests.mobile.MobileHelpers.LOG;
import static com.adobe.flexide.tests.mobile.MobileHelpers.programs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.MultiPlatformDebugPortManager;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchShortcut;
import com.adobe.flexide.multiplatform.android.AndroidPlatform;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.devices.AndroidDeviceFinder;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler;
import com.adobe.flexide.multiplatform.android.launching.Messages;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.tests.mobile.MobileHelpers;

/**
 * The Android platform (019) on the stand-in adb (its devices: the file adb-devices beside the programs log):
 * the device list, launching on a device, exporting a release package, the descriptor's Android settings.
 */
public class AndroidTest {

	/**
	 * Used by delete, which clears every saved launch configuration.
	 */
	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();

	/** The stand-in adb's devices: lines "serial TAB state TAB Android version TAB AIR version or - TAB packages". */
	static void devices(String... lines) throws Exception {
		// Whatever an earlier test left under adb-devices.installed is removed, so no install from
		// before carries over.
		Path installed = LOG.resolveSibling("adb-devices.installed");
		if (Files.exists(installed))
			try (Stream<Path> files = Files.walk(installed)) {
				// Reverse order lists a directory's entries before the directory itself, and
				// Files.delete refuses a directory that is not empty.
				for (Path file : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
					Files.delete(file);
			}
		// No lines writes an empty file, a list with nothing attached; otherwise every line ends
		// in a newline.
		Files.writeString(LOG.resolveSibling("adb-devices"), lines.length == 0 ? "" : String.join("\n", lines) + "\n");
	}

	/**
	 * The mobile ActionScript project of the name targeting Android devices, with src/NAME.mxml and its descriptor
	 * (id com.example.NAME, asking for INTERNET), built by the stand-in builder.
	 */
	static IMultiPlatformActionScriptProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The settings start from the project's location, and the one build target enabled is the
		// Android "device" target.
		IMutableMultiPlatformActionScriptProjectSettings settings = MultiPlatformProjectCore
				.createMultiPlatformActionScriptProjectSettings(name, project.getLocation());
		((IMutableMultiPlatformBuildTargetSettings) ((MultiPlatformActionScriptProjectSettings) settings)
				.getOrCreateBuildTargetSettings(AndroidPlatform.ANDROID_PLATFORM_ID, "device")).setEnabled(true);
		// The descriptor's id com.example.NAME is what the launch and deploy tests later expect as
		// the package air.com.example.NAME.
		MobileHelpers.create(project, settings, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n<id>com.example." + name + "</id>\n"
				+ "<initialWindow><content>[set by the build]</content></initialWindow>\n<android><manifestAdditions><![CDATA["
				+ "<manifest><uses-permission android:name=\"android.permission.INTERNET\"/></manifest>]]></manifestAdditions></android>\n"
				+ "</application>\n");
		// The cast relies on the project having just been created with multi-platform settings.
		return (IMultiPlatformActionScriptProject) FlexProjectManager.getActionScriptOrFlexProject(project);
	}

	/** The location of the AIR runtime package for Android devices in the project's SDK. */
	static String runtime(IMultiPlatformActionScriptProject project) {
		// Launch and deploy tests match adb install lines against this absolute SDK path.
		return project.getProjectSettings().getFlexSDK().getLocation().append("runtimes/air/android/device/Runtime.apk").toOSString();
	}

	/** A launch configuration of the project's application on an Android device. */
	static ILaunchConfiguration onDevice(IMultiPlatformActionScriptProject project) throws Exception {
		// The application file is the src/NAME.mxml that project created.
		IFile application = project.getProject().getFile("src/" + project.getProject().getName() + ".mxml");
		// The shortcut fills a working copy for the application; the on-device launch handler is
		// then set on it.
		ILaunchConfigurationWorkingCopy copy = new MultiPlatformLaunchShortcut().createConfigurationWorkingCopy(project, application);
		new MultiPlatformLaunchConfigurationWorkingCopy(copy).setLaunchHandler(new AndroidOnDeviceLaunchHandler());
		// doSave returns the stored configuration, which is what the tests launch.
		return copy.doSave();
	}

	static void delete(IMultiPlatformActionScriptProject project) throws Exception {
		// Every saved configuration goes, not only this project's, before the project's files are
		// force-deleted.
		for (ILaunchConfiguration configuration : LAUNCHES.getLaunchConfigurations())
			configuration.delete();
		project.getProject().delete(true, null);
	}

	@Test
	void deviceFinderListsTheAttachedDevicesWithTheirStateAndVersions() throws Exception {
		// Three devices: one online with AIR, an online emulator without AIR ("-"), and one
		// offline.
		devices("0123ABCD\tdevice\t4.4.2\t3.1.0.4880\t", "emulator-5554\tdevice\t2.3.3\t-\t", "FEDC9876\toffline\t4.0\t-\t");
		IMultiPlatformActionScriptProject project = project("droiddevices");
		try {
			AndroidDeviceFinder finder = new AndroidDeviceFinder(project);
			// Both device kinds and both version columns are asked for.
			IAndroidDevice[] all = finder.getDevices(AndroidDeviceFinder.PHYSICAL_DEVICE | AndroidDeviceFinder.EMULATOR,
					AndroidDeviceFinder.INFO_OS_VERSION | AndroidDeviceFinder.INFO_AIR_VERSION, new NullProgressMonitor());
			assertEquals(3, all.length);
			assertEquals("0123ABCD", all[0].getID());
			assertTrue(all[0].getStatus() && !all[0].isEmulator());
			assertEquals("4.4.2", all[0].getOSVersion());
			// The AIR column comes back as a version whose text equals the column.
			assertEquals("3.1.0.4880", all[0].getAIRVersion().toString());
			// An online device with AIR validates OK, while the offline one below validates as
			// ERROR.
			assertEquals(IStatus.OK, all[0].validate().getSeverity());
			assertEquals("emulator-5554", all[1].getID());
			assertTrue(all[1].getStatus() && all[1].isEmulator());
			assertNull(all[1].getAIRVersion(), "no AIR runtime on the emulator");
			assertFalse(all[2].getStatus(), "offline");
			assertEquals(IStatus.ERROR, all[2].validate().getSeverity());
			// Physical devices only: the emulator drops out, the offline device stays, and file
			// order is kept.
			IAndroidDevice[] physical = finder.getDevices(AndroidDeviceFinder.PHYSICAL_DEVICE, new NullProgressMonitor());
			assertEquals(List.of("0123ABCD", "FEDC9876"), List.of(physical[0].getID(), physical[1].getID()));
		} finally {
			delete(project);
		}
	}

	@Test
	void launchOnADevicePackagesInstallsTheRuntimeAndTheApplicationAndStartsItAndDebugsOverUSB() throws Exception {
		// The device carries AIR 3.0.0.4080, which the run below replaces with the SDK's runtime.
		devices("0123ABCD\tdevice\t4.4.2\t3.0.0.4080\t");
		IMultiPlatformActionScriptProject project = project("droidlaunch");
		try {
			ILaunchConfiguration configuration = onDevice(project);
			// the file the tests' packaging contributor adds to a package for a device
			project.getProject().getFile("bin-debug/extra.txt").create(new ByteArrayInputStream(new byte[0]), true, null);
			String apk = project.getProject().getFile("bin-debug/droidlaunch.apk").getLocation().toOSString();
			String runtime = runtime(project);
			// The log's length so far; programs(from) then holds only what this launch ran.
			int from = programs(0).size();
			ILaunch run = configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			List<String> log = programs(from);
			// The first tool call starts the adb server.
			assertTrue(log.get(0).startsWith("adb\t") && log.get(0).endsWith("\tstart-server"), log.toString());
			// The run package is a plain apk target and names the output file.
			String packaged = log.stream().filter(line -> line.startsWith("apkpackager\t-package\t-target\tapk\t") && line.contains("\t" + apk + "\t"))
					.findFirst().orElseThrow();
			// Picks the field after -keystore out of the tab-separated line.
			String keystore = packaged.replaceFirst(".*\t-keystore\t([^\t]*)\t.*", "$1");
			assertTrue(Files.isRegularFile(Path.of(keystore)), "the debug certificate is a file: " + keystore);
			// upgrade > 0 proves the runtime install happened and leaves a line before it, which
			// must uninstall the device's old runtime.
			int upgrade = log.indexOf("adb\t-s\t0123ABCD\tinstall\t" + runtime);
			assertTrue(upgrade > 0 && log.get(upgrade - 1).endsWith("\tuninstall\tcom.adobe.air"), "the older AIR runtime is replaced: " + log);
			// The launch ends with a reinstall of the package (-r) and a start of its AppEntry
			// activity; the package id is air. plus the descriptor id.
			assertEquals(List.of("adb\t-s\t0123ABCD\tinstall\t-r\t" + apk,
					"adb\t-s\t0123ABCD\tshell\tam\tstart\t-a\tandroid.intent.action.MAIN\t-n\tair.com.example.droidlaunch/.AppEntry"),
					log.subList(log.size() - 2, log.size()));
			try (ZipFile zip = new ZipFile(apk)) {
				// The manifest inside the package carries the same prefixed id.
				assertTrue(new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes()).contains("package=\"air.com.example.droidlaunch\""));
				// The build output and the contributed extra.txt both land under assets/.
				assertTrue(zip.getEntry("assets/droidlaunch.swf") != null && zip.getEntry("assets/extra.txt") != null, "the outputs and contributed files are packaged");
			}
			// The run launch is ended before the debug launch on the same device.
			run.terminate();

			from = programs(0).size();
			ILaunch debug = configuration.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
			// assertInstanceOf returns the target already cast, so it can be checked and
			// terminated later.
			IFlexDebugTarget target = assertInstanceOf(IFlexDebugTarget.class, debug.getDebugTargets()[0]);
			assertFalse(target.isTerminated(), "the debugger connected to the application over the forwarded port");
			log = programs(from);
			String packaging = log.stream().filter(line -> line.startsWith("apkpackager\t")).findFirst().orElseThrow();
			// The debug package uses the apk-debug target and listens for the debugger.
			assertTrue(packaging.startsWith("apkpackager\t-package\t-target\tapk-debug\t-listen\t"), packaging);
			// Fields 0 to 4 are apkpackager, -package, -target, apk-debug and -listen, so field 5
			// is the port.
			String port = packaging.split("\t")[5];
			assertTrue(Integer.parseInt(port) >= MultiPlatformDebugPortManager.FIRST_DEBUG_PORT, "the port manager hands out " + port);
			// adb forwards the same port number on both sides, the path the debugger takes to the
			// application.
			assertTrue(log.contains("adb\t-s\t0123ABCD\tforward\ttcp:" + port + "\ttcp:" + port), log.toString());
			// The first launch already upgraded the runtime, so no line names Runtime.apk.
			assertFalse(log.stream().anyMatch(line -> line.contains("Runtime.apk")), "the runtime is up to date now");
			target.terminate();
		} finally {
			delete(project);
		}
	}

	@Test
	void launchWithoutAnAttachedOrWithAnOfflineDeviceFails() throws Exception {
		IMultiPlatformActionScriptProject project = project("droidnodevice");
		try {
			ILaunchConfiguration configuration = onDevice(project);
			// Two failing setups: an empty device file, then a single offline device.
			for (String[] devices : new String[][] { {}, { "FEDC9876\toffline\t4.0\t-\t" } }) {
				devices(devices);
				int from = programs(0).size();
				CoreException e = assertThrows(CoreException.class, () -> configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor()));
				// Both fail with the same could-not-determine-device message.
				assertEquals(Messages.getString("ADBLaunchHandler.DetermineDeviceFailed"), e.getMessage());
				assertFalse(programs(from).stream().anyMatch(line -> line.contains("install")), "nothing is installed");
			}
		} finally {
			delete(project);
		}
	}

	@Test
	void exportReleasePackagesTheApkAndDeploysItToEachAttachedDevice() throws Exception {
		// One device already has AIR and the other has none ("-"), which changes what deploy
		// installs on each.
		devices("0123ABCD\tdevice\t4.4.2\t3.1.0.4880\t", "0456EFAB\tdevice\t4.1.2\t-\t");
		IMultiPlatformActionScriptProject project = project("droidexport");
		try {
			IProject eclipseProject = project.getProject();
			// An empty PKCS12 store, saved under the password secret, becomes release.p12 in the
			// project.
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(null, null);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			store.store(bytes, "secret".toCharArray());
			eclipseProject.getFile("release.p12").create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
			IMultiPlatformExportReleaseHandler handler = MultiPlatformManager.getManager()
					.getPlatformByID(AndroidPlatform.ANDROID_PLATFORM_ID).getExportReleaseHandler();
			IPath destination = eclipseProject.getLocation().append("droidexport.apk");
			IFile application = eclipseProject.getFile("src/droidexport.mxml");
			IFile descriptor = eclipseProject.getFile("bin-debug/droidexport-app.xml");
			// With the wrong password first, packaging must end in an ERROR that names the
			// certificate file.
			handler.init(project, new HashMap<>(Map.of("android.certificate", "release.p12", "android.password", "wrong")), "device", false);
			IStatus refused = handler.doPackage(project, destination, application, descriptor, project.getOutputContainer().getLocation(),
					project.getOutputContainer(), new NullProgressMonitor(), null);
			assertTrue(refused.getSeverity() == IStatus.ERROR && refused.getMessage().contains("release.p12"), refused.toString());
			// The same handler is initialised again, this time with the right password.
			handler.init(project, new HashMap<>(Map.of("android.certificate", "release.p12", "android.password", "secret")), "device", false);
			int from = programs(0).size();
			IStatus status = handler.doPackage(project, destination, application, descriptor, project.getOutputContainer().getLocation(),
					project.getOutputContainer(), new NullProgressMonitor(), null);
			assertTrue(status.isOK(), status.getMessage());
			String packaging = programs(from).get(0);
			// The release command line carries the store type, the certificate's absolute path,
			// the password and the destination, in this order.
			assertTrue(packaging.startsWith("apkpackager\t-package\t-target\tapk\t-storetype\tpkcs12\t-keystore\t"
					+ eclipseProject.getLocation().append("release.p12").toOSString() + "\t-storepass\tsecret\t" + destination.toOSString()), packaging);
			assertTrue(destination.toFile().isFile());

			from = programs(0).size();
			// Deploy takes the package path without its .apk extension and the descriptor id
			// without the air. prefix.
			status = handler.doDeploy(project, destination.removeFileExtension(), "com.example.droidexport", new NullProgressMonitor());
			assertTrue(status.isOK(), status.toString());
			List<String> log = programs(from);
			String id = "air.com.example.droidexport";
			for (String serial : List.of("0123ABCD", "0456EFAB")) {
				// adb, tab, -s and tab make 7 characters, each serial here 8, plus one tab:
				// substring(16) leaves the subcommand and its arguments.
				List<String> calls = log.stream().filter(line -> line.startsWith("adb\t-s\t" + serial + "\t")).map(line -> line.substring(16))
						.collect(Collectors.toList());
				// Each device gets the old package removed, then the new one installed and
				// started.
				List<String> expected = new ArrayList<>(List.of("uninstall\t" + id, "install\t" + destination.toOSString(),
						"shell\tam\tstart\t-a\tandroid.intent.action.MAIN\t-n\t" + id + "/.AppEntry"));
				// The device without AIR first has the runtime removed and the SDK's runtime
				// installed.
				if (serial.equals("0456EFAB"))
					expected.addAll(0, List.of("uninstall\tcom.adobe.air", "install\t" + runtime(project)));
				// Only the tail is compared, so any earlier calls for the serial are ignored.
				assertEquals(expected, calls.subList(calls.size() - expected.size(), calls.size()), serial);
			}

			// A descriptor that does not exist makes packaging fail.
			status = handler.doPackage(project, destination, application, eclipseProject.getFile("bin-debug/missing-app.xml"),
					project.getOutputContainer().getLocation(), project.getOutputContainer(), new NullProgressMonitor(), null);
			assertEquals(IStatus.ERROR, status.getSeverity());
			// Formatting the message with an empty argument yields its fixed leading text.
			assertTrue(status.getMessage().startsWith(Messages.format("ADBLaunchHandler.PackagingFailed", "")), status.getMessage());
		} finally {
			delete(project);
		}
	}

	@Test
	void platformWritesPermissionsAndColorDepthIntoTheDescriptorAndReadsThemBack() throws Exception {
		IMultiPlatformActionScriptProject project = project("droidpermissions");
		try {
			IPlatform platform = MultiPlatformManager.getManager().getPlatformByID(AndroidPlatform.ANDROID_PLATFORM_ID);
			// The input manifest additions hold an unrelated uses-feature and a WAKE_LOCK
			// permission.
			ApplicationXMLModel model = new ApplicationXMLModel(new ByteArrayInputStream(("<application xmlns=\"http://ns.adobe.com/air/application/3.1\">"
					+ "<id>x</id><android><manifestAdditions><![CDATA[<manifest><uses-feature android:name=\"x.y\"/>"
					+ "<uses-permission android:name=\"android.permission.WAKE_LOCK\"/></manifest>]]></manifestAdditions></android></application>").getBytes()));
			List<IPlatformPermissions> permissions = permissions();
			// Enables just the entries that include CAMERA or ACCESS_WIFI_STATE; an entry can hold
			// several IDs.
			for (IPlatformPermissions permission : permissions)
				permission.setEnabled(List.of(permission.getPermissionIDs()).contains("android.permission.CAMERA")
						|| List.of(permission.getPermissionIDs()).contains("android.permission.ACCESS_WIFI_STATE"));
			// The platform writes the chosen permissions into the model.
			IStatus status = platform.onApplicationDescriptorCreation(project, model, permissions, null);
			assertTrue(status.isOK(), status.getMessage());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			model.write(out);
			String written = out.toString();
			// Besides the permissions, a 16-bit colour depth is written.
			assertTrue(written.contains("<colorDepth>16bit</colorDepth>"), written);
			assertTrue(written.contains("<uses-feature android:name=\"x.y\"/>"), "other manifest additions stay: " + written);

			List<IPlatformPermissions> read = permissions();
			// Read back into a fresh set of copies from the bytes just written.
			status = AndroidPlatformManager.getManager().readPermissions(new ApplicationXMLModel(new ByteArrayInputStream(out.toByteArray())), read);
			assertTrue(status.isOK(), status.getMessage());
			// Flattens the IDs of each enabled entry, in list order.
			List<String> enabled = read.stream().filter(IPlatformPermissions::isEnabled).flatMap(permission -> Stream.of(permission.getPermissionIDs()))
					.collect(Collectors.toList());
			// Three IDs come back though only two were chosen, and WAKE_LOCK from the input is not
			// among them.
			assertEquals(List.of("android.permission.CAMERA", "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"), enabled);
		} finally {
			delete(project);
		}
	}

	/** Copies of the Android platform's permissions (plugin.xml). */
	static List<IPlatformPermissions> permissions() {
		// Each call hands out its own clones for a test to enable and disable.
		return MultiPlatformPlugin.getDefault().getPlatformPermissions(AndroidPlatform.ANDROID_PLATFORM_ID).stream()
				.map(IPlatformPermissions::clone).collect(Collectors.toList());
	}
}
