/*
 * Exercises the multi-platform plug-in against platforms, permissions and devices declared for
 * tests. The tests cover platform lookup by id and by name and the disabledPlatforms debug option,
 * and permission lists merged from an extension and a provider. They also cover virtual devices
 * added, renamed and removed through working copies and kept in the plug-in preferences, and a
 * mobile ActionScript project whose settings are saved, read back and validated. The device tests
 * share the plug-in's global device preferences, so each one removes the devices it added before
 * it ends.
 */
package com.adobe.flexide.tests.mobile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;
import com.adobe.flexide.project.multiplatform.devices.DevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDeviceWorkingCopy;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProjectSettings;

/** Jobs of com.adobe.flexide.project.multiplatform (023), with the platforms (TestPlatform) and permissions of tests/plugin.xml. */
public class MobileProjectTest {

	/**
	 * Counts the registered platforms with exactly this name, or gives 0 when the manager returns
	 * null. The count rather than mere presence lets the restart test see whether a platform was
	 * registered once more.
	 */
	private static long count(String name) {
		IPlatform[] all = MultiPlatformManager.getManager().getPlatforms();
		return all == null ? 0 : Arrays.stream(all).filter(p -> p.getName().equals(name)).count();
	}

	@Test
	void platformsAreListedAndADisabledOneIsLeftOut() throws Exception {
		MultiPlatformManager manager = MultiPlatformManager.getManager();
		assertNotNull(MultiPlatformPlugin.getDefault());
		assertEquals("HP7 Platform A", manager.getPlatformByID("hp7.platformA").getName());
		assertEquals("hp7.platformB", manager.getPlatformByName("HP7 Platform B").getPlatformId());
		// Restart the plug-in with hp7.disabled in the disabledPlatforms option: only B registers again.
		Bundle bundle = Platform.getBundle(MultiPlatformPlugin.PLUGIN_ID);
		BundleContext context = bundle.getBundleContext();
		DebugOptions options = context.getService(context.getServiceReference(DebugOptions.class));
		// OSGi DebugOptions ignores setOption while debugging is off, so it is enabled first.
		options.setDebugEnabled(true);
		// The value is a comma-separated list, and getDisabledPlatformIds later returns it split
		// in the same order.
		options.setOption(MultiPlatformPlugin.PLUGIN_ID + "/disabledPlatforms", "hp7.disabled,other");
		// Counts taken before the restart are the baseline. The restart registers the platforms
		// again, so B gains one entry while the disabled one gains none.
		long before = count("HP7 Disabled"), beforeB = count("HP7 Platform B");
		bundle.stop();
		bundle.start();
		assertEquals(beforeB + 1, count("HP7 Platform B"));
		assertEquals(before, count("HP7 Disabled"));
		assertEquals(List.of("hp7.disabled", "other"), MultiPlatformPlugin.getDefault().getDisabledPlatformIds());
	}

	@Test
	void permissionsComeFromTheExtensionAndItsProviderWithTheirDefaults() {
		// For hp7.platformA the extension's entries come first and the provider's entry comes
		// last. Joining the ids with "+" shows that the second entry groups two ids.
		List<IPlatformPermissions> perms = MultiPlatformPlugin.getDefault().getPlatformPermissions("hp7.platformA");
		List<String> ids = perms.stream().map(p -> String.join("+", p.getPermissionIDs())).collect(Collectors.toList());
		assertEquals(List.of("CAMERA", "INTERNET+WIFI", "GPS"), ids);
		IPlatformPermissions camera = perms.get(0), group = perms.get(1);
		// The camera entry is both enabled by default and currently enabled, while the network
		// group reports not enabled.
		assertTrue(camera.isEnabledByDefault() && camera.isEnabled());
		assertEquals("x", camera.getCustomAttribute("extra"));
		assertArrayEquals(new String[] { "Internet", "Wifi" }, group.getUserVisibleNames());
		assertEquals("Network", group.getDescription());
		assertFalse(group.isEnabled());
		// A forced reload keeps only what the provider gives.
		assertEquals(List.of("GPS"), Arrays.asList(MultiPlatformPlugin.getDefault()
				.getPlatformPermissions("hp7.platformA", true).get(0).getPermissionIDs()));
		// An unknown platform id gives null rather than an empty list.
		assertNull(MultiPlatformPlugin.getDefault().getPlatformPermissions("hp7.none"));
	}

	@Test
	void aVirtualDeviceAddedThroughAWorkingCopyIsListedByNameAndKeptInThePreferences() throws Exception {
		IDevicePreferences devices = MultiPlatformPlugin.getDefault().getDevicePreferences();
		IPlatform platform = MultiPlatformManager.getManager().getPlatformByID("hp7.platformB");
		IDevicePreferencesWorkingCopy copy = devices.getWorkingCopy();
		// Each device's id is its lower-cased name, for example "hp7 phone". Tablet is added
		// before Phone.
		for (String name : new String[] { "hp7 Tablet", "HP7 Phone" })
			MobileHelpers.addDevice(copy, name, name.toLowerCase(), platform);
		assertNull(devices.getItem("HP7 Phone"), "only the working copy has it before its commit");
		copy.commit();
		// Filtering on the hp7 prefix ignores any other devices in the shared preferences. The
		// list comes back in name order, Phone before Tablet, which is not the order the devices
		// were added.
		assertEquals(List.of("HP7 Phone", "hp7 Tablet"), Arrays.stream(devices.getItems()).map(IVirtualDevice::getName)
				.filter(n -> n.toLowerCase().startsWith("hp7")).collect(Collectors.toList()));
		// The lowercase name still finds "HP7 Phone", so lookup by name ignores case.
		IVirtualDevice phone = devices.getItem("hp7 phone");
		assertEquals(new Pair<>(480, 762), phone.getUsableSize());
		// The commit saved the list in the plug-in's preferences: a list read from them has the device.
		DevicePreferences read = new DevicePreferences();
		// A separate DevicePreferences loaded from the store shows that the commit wrote the
		// device out, rather than only updating the in-memory list.
		read.loadFromPreferenceStore(MultiPlatformPlugin.getDefault().getPluginPreferences());
		IVirtualDevice again = read.getItem("HP7 Phone");
		assertEquals(List.of(240, new Pair<>(480, 800), new Pair<>(800, 442), "hp7 phone", "hp7.platformB"),
				List.of(again.getPPI(), again.getResolution(), again.getUsableSizeLandscape(), again.getID(),
						again.getPlatform().getPlatformId()));
		// Both devices are removed so later tests and runs do not see them.
		copy = devices.getWorkingCopy();
		copy.removeItem("HP7 Phone");
		copy.removeItem("hp7 Tablet");
		copy.commit();
		assertNull(devices.getItem("HP7 Phone"));
	}

	@Test
	void deletingADeviceAndRenamingAnotherToItsNameKeepsTheRenamedOne() throws Exception {
		IDevicePreferences devices = MultiPlatformPlugin.getDefault().getDevicePreferences();
		IPlatform platform = MultiPlatformManager.getManager().getPlatformByID("hp7.platformB");
		// A working copy is committed for each device, so Zeta is stored before Alpha is added.
		for (String name : new String[] { "HP7 Zeta", "HP7 Alpha" }) { // Zeta is stored first
			IDevicePreferencesWorkingCopy copy = devices.getWorkingCopy();
			MobileHelpers.addDevice(copy, name, name.toLowerCase(), platform);
			copy.commit();
		}
		// One working copy deletes Alpha and renames Zeta to Alpha.
		IDevicePreferencesWorkingCopy copy = devices.getWorkingCopy();
		copy.removeItem("HP7 Alpha");
		// Changes made through the device's working copy reach the list only when that device is
		// committed. The list's own commit then saves them to the preferences.
		IVirtualDeviceWorkingCopy zeta = copy.modifyItem("HP7 Zeta");
		zeta.setName("HP7 Alpha");
		zeta.commit();
		copy.commit();
		// The removal hits the original Alpha, not the renamed Zeta. The remaining "HP7 Alpha"
		// carries Zeta's id "hp7 zeta".
		assertNotNull(devices.getItem("HP7 Alpha"), "the renamed device is kept");
		assertEquals("hp7 zeta", devices.getItem("HP7 Alpha").getID());
		assertNull(devices.getItem("HP7 Zeta"));
		// The renamed device is removed to restore the shared preferences.
		copy = devices.getWorkingCopy();
		copy.removeItem("HP7 Alpha");
		copy.commit();
	}

	@Test
	void mobileProjectSettingsAreSavedInTheProjectReadBackAndValidatedPlatformFirst() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("mobilesettings");
		IMutableMultiPlatformActionScriptProjectSettings settings = MultiPlatformProjectCore
				.createMultiPlatformActionScriptProjectSettings(project.getName(), project.getLocation());
		IMutableMultiPlatformBuildTargetSettings device = (IMutableMultiPlatformBuildTargetSettings)
				((MultiPlatformActionScriptProjectSettings) settings).getOrCreateBuildTargetSettings("hp7.platformA", "device");
		device.setEnabled(true);
		// The path is not a directory, so TestPlatform.validateProjectSettings refuses the
		// settings later on.
		device.setNativeSDKPathString("/nonexistent/hp7sdk");
		MultiPlatformProjectCore.createMultiPlatformActionScriptProject(settings, false, null);

		// A lookup of the project model reads the mobile project back from its natures and settings file.
		IMultiPlatformActionScriptProject read = assertInstanceOf(IMultiPlatformActionScriptProject.class,
				FlexProjectManager.getActionScriptOrFlexProject(project));
		// The reloaded settings list only hp7.platformA as a platform, taken from its enabled
		// device target.
		IMultiPlatformActionScriptProjectSettings readSettings = read.getMultiPlatformProjectSettings();
		assertEquals(List.of("hp7.platformA"), Arrays.stream(readSettings.getPlatforms()).map(IPlatform::getPlatformId)
				.collect(Collectors.toList()));
		IMultiPlatformBuildTargetSettings readDevice = readSettings.getPlatformBuildTargetSettings("hp7.platformA", "device");
		assertTrue(readDevice.getEnabled());
		assertEquals("/nonexistent/hp7sdk", readDevice.getNativeSDKPathString());
		assertTrue(project.hasNature("com.adobe.flexide.project.multiplatform.multiplatformasnature"));

		// The platform's refusal comes first; a disabled target's platform is not asked, and then the SDK
		// without the mobile configuration is refused.
		IMutableMultiPlatformActionScriptProjectSettings clone = read.getMultiPlatformProjectSettingsClone();
		// With the target enabled, the message is TestPlatform's, which shows the platform check
		// runs before any other check.
		assertEquals("The HP7 SDK folder /nonexistent/hp7sdk does not exist.",
				((MultiPlatformActionScriptProjectSettings) clone).validate(true).getMessage());
		((IMutableMultiPlatformBuildTargetSettings) clone.getPlatformBuildTargetSettings("hp7.platformA", "device"))
				.setEnabled(false);
		// Once the only target is disabled, the settings list no platforms, so no platform
		// validator is asked.
		assertEquals(0, clone.getPlatforms().length);
		IStatus status = ((MultiPlatformActionScriptProjectSettings) clone).validate(true);
		assertTrue(status.matches(IStatus.ERROR) && status.getMessage().endsWith("does not support mobile projects. Use Flex SDK 4.5 or later."),
				status.getMessage());
		// The clone's change left the settings read from the project untouched.
		assertTrue(readSettings.getPlatformBuildTargetSettings("hp7.platformA", "device").getEnabled(), "the clone is a copy");
		// A mobile Flex project's settings validate the same way.
		IMutableMultiPlatformProjectSettings flex = MultiPlatformProjectCore.createMultiPlatformProjectSettings("mobileflex",
				project.getLocation(), FlexServerType.ASP_SERVER);
		// Settings for a mobile Flex project at the same location fail with the same message as
		// the ActionScript clone.
		assertEquals(status.getMessage(), ((MultiPlatformProjectSettings) flex).validate(true).getMessage());
		project.delete(true, null);
	}
}
