/*
 * Supplies one permission entry for hp7.platformA. MobileProjectTest expects its id GPS last in
 * the merged list, and as the only entry after a forced reload.
 */
package com.adobe.flexide.tests.mobile;

import java.util.Collection;
import java.util.List;

import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.IPlatformPermissionsProvider;
import com.adobe.flexide.project.multiplatform.PlatformPermissions;

/** The permissionProvider contributed in tests/plugin.xml for hp7.platformA. */
public class TestPermissionsProvider implements IPlatformPermissionsProvider {
	public Collection<IPlatformPermissions> getPlatformPermissions() {
		return List.of(new PlatformPermissions("hp7.platformA", null, null, "Location", "GPS", false));
	}
}
