package com.adobe.flexide.project.multiplatform;

import java.util.Collection;

/**
 * Supplies the permissions of a platform in code, for the "permissionProvider" element of the
 * platform permission extension point.
 */
public interface IPlatformPermissionsProvider
{
	/**
	 * Returns the permissions of the platform, or null.
	 */
	Collection<IPlatformPermissions> getPlatformPermissions();
}
