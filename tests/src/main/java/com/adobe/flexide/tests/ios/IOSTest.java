package com.adobe.flexide.tests.ios;

import static com.adobe.flexide.tests.mobile.MobileHelpers.LOG;
import static com.adobe.flexide.tests.mobile.MobileHelpers.programs;
import static com.adobe.flexide.tests.Workbench.ui;
import static com.adobe.flexide.tests.as.NavigationTest.waitFor;
import static com.adobe.flexide.tests.editorcore.EditorCoreTest.find;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.IOSPlatform;
import com.adobe.flexide.multiplatform.ios.devices.IIOSDevice;
import com.adobe.flexide.multiplatform.ios.devices.IOSDeviceFinder;
import com.adobe.flexide.multiplatform.ios.exportrelease.IOSExportReleaseHandler;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchConfiguration;
import com.adobe.flexide.multiplatform.ios.launching.IOSOnDeviceLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.tests.mobile.MobileHelpers;

/**
 * iOS (com.adobe.flexide.multiplatform.ios) on the mobile project "iosapp": the stand-in SDK's idb lists the
 * device of the file ios-devices beside the programs log, its adt.jar packages and installs. The project uses
 * an SDK of AIR 3.4 (the stand-in SDK's tools under a description of its own), where installing on a device
 * starts.
 */
public class IOSTest {

	static final String IOS = IOSPlatform.IOS_PLATFORM_ID;
	static final ILaunchManager LAUNCHES = DebugPlugin.getDefault().getLaunchManager();
	static final Path DEVICES = LOG.resolveSibling("ios-devices");
	static String sdks;
	static Path sdk;
	static IProject project;

	/** The SDK, the device, and the project with its certificate (password "secret") and provisioning profile. */
	@BeforeAll
	static void setUp() throws Exception {
		sdks = System.getProperty("flexide.sdks");
		Path stubSdk = Path.of(sdks.split(File.pathSeparator)[0]);
		sdk = Files.createTempDirectory("ios-sdk");
		Files.writeString(sdk.resolve("flex-sdk-description.xml"), "<flex-sdk-description><name>iOS test SDK</name>"
				+ "<version>4.6.0</version><target-player>11.4</target-player><air-version>3.4</air-version></flex-sdk-description>");
		Files.createSymbolicLink(sdk.resolve("lib"), stubSdk.resolve("lib"));
		Files.createSymbolicLink(sdk.resolve("frameworks"), stubSdk.resolve("frameworks"));
		System.setProperty("flexide.sdks", sdks + File.pathSeparator + sdk);
		Files.writeString(DEVICES, "7\tTest iPhone\tiPhone\t0123456789abcdef\n");

		project = ResourcesPlugin.getWorkspace().getRoot().getProject("iosapp");
		IMutableMultiPlatformActionScriptProjectSettings settings = MultiPlatformProjectCore
				.createMultiPlatformActionScriptProjectSettings(project.getName(), project.getLocation());
		settings.setFlexSDKName("iOS test SDK");
		IMutableMultiPlatformBuildTargetSettings device = (IMutableMultiPlatformBuildTargetSettings) ((MultiPlatformActionScriptProjectSettings) settings)
				.getOrCreateBuildTargetSettings(IOS, "device");
		device.setEnabled(true);
		((IMutableApolloBuildTargetSettings) device).setCertificatePath(new org.eclipse.core.runtime.Path("cert.p12"));
		device.setPathSetting(IOSBuildTargetSettingsWrapper.ATTR_PROVISIONING_FILE, new org.eclipse.core.runtime.Path("app.mobileprovision"));
		MobileHelpers.create(project, settings, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<application xmlns=\"http://ns.adobe.com/air/application/3.4\">\n"
				+ "<id>com.example.iosapp</id>\n<initialWindow><content>[set by the build]</content></initialWindow>\n</application>\n");

		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		store.store(bytes, "secret".toCharArray());
		create("cert.p12", bytes.toByteArray());
		create("app.mobileprovision", profile("ABCDE12345.com.example.*"));
		// The file the tests' packaging contributor (tests/plugin.xml) adds to packages for devices.
		create("bin-debug/extra.txt", "extra".getBytes());
	}

	@AfterAll
	static void tearDown() throws Exception {
		System.setProperty("flexide.sdks", sdks);
		Files.deleteIfExists(DEVICES);
		for (ILaunchConfiguration configuration : LAUNCHES.getLaunchConfigurations())
			if (configuration.getName().startsWith("iosapp"))
				configuration.delete();
		if (project != null)
			project.delete(true, null);
		try (Stream<Path> files = Files.walk(sdk)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	static void create(String path, byte[] content) throws CoreException {
		IFile file = project.getFile(path);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		else
			file.create(new ByteArrayInputStream(content), true, null);
	}

	/** A provisioning profile: the plist with the application id pattern inside the signature's bytes. */
	static byte[] profile(String applicationId) {
		return ("0\u0080\u0006\t*\u0086H signature\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n"
				+ "\t<key>AppIDName</key>\n\t<string>Example</string>\n\t<key>Entitlements</key>\n\t<dict>\n"
				+ "\t\t<key>application-identifier</key>\n\t\t<string>" + applicationId + "</string>\n\t</dict>\n</dict>\n</plist>\n"
				+ "\u00a0\u0001 more signature").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	static IMultiPlatformActionScriptProject mobileProject() {
		return (IMultiPlatformActionScriptProject) FlexProjectManager.getActionScriptOrFlexProject(project);
	}

	static ILaunchConfiguration configuration(String name) throws CoreException {
		ILaunchConfigurationWorkingCopy wc = LAUNCHES.getLaunchConfigurationType(
				"com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform").newInstance(null, name);
		MultiPlatformLaunchConfigurationWorkingCopy config = new MultiPlatformLaunchConfigurationWorkingCopy(wc);
		config.populateDefaultLaunchConfiguration(mobileProject());
		config.setApplication(project.getFile("src/iosapp.mxml"));
		config.setPlatform(MultiPlatformManager.getManager().getPlatformByID(IOS));
		config.setLaunchHandler(new IOSOnDeviceLaunchHandler());
		new IOSLaunchConfiguration(wc).setIsDeployOnDevice(true);
		return wc.doSave();
	}

	/**
	 * Launches the configuration as the Run menu does and answers the certificate password prompt as a user
	 * does: with the password and OK, or with Cancel when it is null.
	 */
	static ILaunch launch(ILaunchConfiguration configuration, String mode, String password) throws Exception {
		CompletableFuture<ILaunch> launch = CompletableFuture.supplyAsync(() -> {
			try {
				return configuration.launch(mode, new NullProgressMonitor());
			} catch (CoreException e) {
				throw new CompletionException(e);
			}
		});
		Shell prompt = waitFor(() -> {
			for (Shell shell : Display.getCurrent().getShells())
				if (shell.isVisible() && shell.getData() instanceof InputDialog)
					return shell;
			return null;
		}, 20_000);
		ui(() -> {
			assertEquals("Certificate Password", prompt.getText());
			if (password != null)
				find(prompt, Text.class).get(0).setText(password);
			for (Button button : find(prompt, Button.class))
				if (button.getText().replace("&", "").equals(password == null ? "Cancel" : "OK")) {
					button.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			throw new AssertionError("no button");
		});
		return launch.get(60, TimeUnit.SECONDS);
	}

	@Test
	void deviceFinderListsTheDevicesIdbReports() throws Exception {
		IIOSDevice[] devices = new IOSDeviceFinder(mobileProject()).getDevices(new NullProgressMonitor());
		assertEquals(1, devices.length);
		assertEquals("Test iPhone", devices[0].getName());
		assertEquals(7, devices[0].getHandle());
		assertEquals("iPhone", devices[0].getDeviceType());
	}

	@Test
	void launchOnDevicePackagesInstallsAndInDebugForwardsThePortAndConnects() throws Exception {
		String ipa = project.getFile("bin-debug/iosapp.ipa").getLocation().toOSString();
		ILaunchConfiguration configuration = configuration("iosapp device");
		// no password known yet (the export test gives one)
		CertificateManager.getInstance().setCertificatePassword(project.getFile("cert.p12").getLocation(), null, false);
		int lines = programs(0).size();
		launch(configuration, "run", null);
		assertFalse(programs(lines).stream().anyMatch(l -> l.startsWith("adt\t-package")), "Cancel stops the launch");
		launch(configuration, "run", "secret");
		List<String> run = programs(lines);
		String packaging = run.stream().filter(l -> l.startsWith("adt\t-package")).findFirst().orElseThrow();
		assertTrue(packaging.startsWith("adt\t-package\t-target\tipa-test\t-provisioning-profile\t"
				+ project.getFile("app.mobileprovision").getLocation().toOSString() + "\t-storetype\tpkcs12\t-keystore\t"
				+ project.getFile("cert.p12").getLocation().toOSString() + "\t-storepass\tsecret\tiosapp.ipa\tiosapp-app.xml\t"), packaging);
		try (ZipFile zip = new ZipFile(ipa)) {
			assertNotNull(zip.getEntry("Payload/iosapp.app/iosapp.swf"));
		}
		assertEquals("adt\t-installApp\t-platform\tios\t-device\t7\t-package\t" + ipa, run.get(run.size() - 1));

		lines = programs(0).size();
		ILaunch debug = launch(configuration, "debug", "secret");
		IFlexDebugTarget target = assertInstanceOf(IFlexDebugTarget.class, debug.getDebugTargets()[0]);
		assertFalse(target.isTerminated(), "the debugger connected through the forwarded port");
		List<String> log = programs(lines);
		assertTrue(log.stream().anyMatch(l -> l.matches("adt\t-package\t-target\tipa-debug\t-listen\t(\\d+)\t.*")), log.toString());
		String port = log.stream().filter(l -> l.startsWith("adt\t-package")).findFirst().orElseThrow().split("\t")[5];
		assertTrue(log.contains("idb\t-forward\t" + port + "\t" + port + "\t7"), log.toString());
		assertTrue(log.contains("adt\t-installApp\t-platform\tios\t-device\t7\t-package\t" + ipa), log.toString());
		target.terminate();
	}

	@Test
	void provisioningProfileOfAnotherApplicationIdAndAMissingCertificateAreRefused() throws Exception {
		create("app.mobileprovision", profile("ABCDE12345.org.other.*"));
		try {
			CoreException e = assertThrows(CoreException.class,
					() -> configuration("iosapp other profile").launch("run", new NullProgressMonitor()));
			assertEquals(IStatus.ERROR, e.getStatus().getSeverity());
			assertTrue(e.getStatus().getMessage().contains("com.example.iosapp") && e.getStatus().getMessage().contains("org.other.*"),
					e.getStatus().getMessage());
		} finally {
			create("app.mobileprovision", profile("ABCDE12345.com.example.*"));
		}
		project.getFile("cert.p12").move(new org.eclipse.core.runtime.Path("cert.moved"), true, null);
		try {
			ILaunchConfiguration configuration = configuration("iosapp no certificate");
			IStatus status = new IOSOnDeviceLaunchHandler().validate(new IOSLaunchConfiguration(configuration));
			assertEquals(IOSPlatform.PACKAGING_SETTINGS_CERTIFICATE_ERROR, status.getCode());
			assertTrue(status.getMessage().contains("cert.p12"), status.getMessage());
		} finally {
			project.getFile("cert.moved").move(new org.eclipse.core.runtime.Path("cert.p12"), true, null);
		}
	}

	@Test
	void exportReleaseWritesTheIpaWithTheHandlersSettings() throws Exception {
		IOSExportReleaseHandler handler = (IOSExportReleaseHandler) MultiPlatformManager.getManager().getPlatformByID(IOS)
				.getExportReleaseHandler();
		Map<String, String> attributes = new HashMap<>();
		attributes.put("ios.password", "secret");
		attributes.put("ios.packagetype", "adhoc");
		IMultiPlatformActionScriptProject mobile = mobileProject();
		handler.init(mobile, new HashMap<>(attributes), "device", true);
		IFile release = project.getFile("release/iosapp.ipa");
		int lines = programs(0).size();
		IStatus status = handler.doPackage(mobile, release.getLocation(), project.getFile("src/iosapp.mxml"),
				project.getFile("bin-debug/iosapp-app.xml"), project.getFolder("bin-debug").getLocation(),
				project.getFolder("bin-debug"), new NullProgressMonitor(), null);
		assertTrue(status.isOK(), status.getMessage());
		assertTrue(release.getLocation().toFile().isFile());
		String packaging = programs(lines).get(0);
		assertTrue(packaging.startsWith("adt\t-package\t-target\tipa-ad-hoc\t-provisioning-profile\t"
				+ project.getFile("app.mobileprovision").getLocation().toOSString() + "\t-storetype\tpkcs12\t"), packaging);
	}

	@Test
	void platformWritesItsDescriptorSettingsAndKeepsPackagesOutOfTheBuild() throws Exception {
		Path descriptor = Files.createTempFile("ios", "-app.xml");
		Files.writeString(descriptor, "<application xmlns=\"http://ns.adobe.com/air/application/3.4\"><id>a</id></application>");
		ApplicationXMLModel model = new ApplicationXMLModel(descriptor.toUri().toURL());
		var mobile = (MultiPlatformActionScriptProject) mobileProject();
		mobile.onApplicationDescriptorCreation(model);
		Element iPhone = (Element) model.getRootElement().getElementsByTagName("iPhone").item(0);
		String infoAdditions = iPhone.getElementsByTagName("InfoAdditions").item(0).getTextContent();
		assertEquals("\n\t\t\t<key>UIDeviceFamily</key>\n\t\t\t<array>\n\t\t\t\t<string>1</string>\n\t\t\t\t<string>2</string>"
				+ "\n\t\t\t</array>\n\t\t", infoAdditions);
		assertEquals("high", iPhone.getElementsByTagName("requestedDisplayResolution").item(0).getTextContent());
		Files.delete(descriptor);
		assertTrue(mobile.getBuildAutoExcludeExtensions(IOS).contains("ipa"));
		assertTrue(mobile.getBuildAutoExcludeFolders(IOS).contains("AOT"));
	}
}
