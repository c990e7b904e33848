package com.adobe.flexide.tests.mobile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

/** Jobs of com.adobe.flexide.project.multiplatform (023), with the platforms and permissions of tests/plugin.xml. */
public class MobileProjectTest {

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
		options.setDebugEnabled(true);
		options.setOption(MultiPlatformPlugin.PLUGIN_ID + "/disabledPlatforms", "hp7.disabled,other");
		long before = count("HP7 Disabled"), beforeB = count("HP7 Platform B");
		bundle.stop();
		bundle.start();
		assertEquals(beforeB + 1, count("HP7 Platform B"));
		assertEquals(before, count("HP7 Disabled"));
		assertEquals(List.of("hp7.disabled", "other"), MultiPlatformPlugin.getDefault().getDisabledPlatformIds());
	}

	@Test
	void permissionsComeFromTheExtensionAndItsProviderWithTheirDefaults() {
		List<IPlatformPermissions> perms = MultiPlatformPlugin.getDefault().getPlatformPermissions("hp7.platformA");
		List<String> ids = perms.stream().map(p -> String.join("+", p.getPermissionIDs())).collect(Collectors.toList());
		assertEquals(List.of("CAMERA", "INTERNET+WIFI", "GPS"), ids);
		IPlatformPermissions camera = perms.get(0), group = perms.get(1);
		assertTrue(camera.isEnabledByDefault() && camera.isEnabled());
		assertEquals("x", camera.getCustomAttribute("extra"));
		assertArrayEquals(new String[] { "Internet", "Wifi" }, group.getUserVisibleNames());
		assertEquals("Network", group.getDescription());
		assertFalse(group.isEnabled());
		// A forced reload keeps only what the provider gives.
		assertEquals(List.of("GPS"), Arrays.asList(MultiPlatformPlugin.getDefault()
				.getPlatformPermissions("hp7.platformA", true).get(0).getPermissionIDs()));
		assertNull(MultiPlatformPlugin.getDefault().getPlatformPermissions("hp7.none"));
	}
}
