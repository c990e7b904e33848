package com.adobe.flexide.project.multiplatform;

/**
 * A permission (or group of permissions) an application may ask for on a platform.
 */
public interface IPlatformPermissions extends Cloneable
{
	IPlatformPermissions clone();

	IPlatform getPlatform();

	String getPlatformID();

	String getDescription();

	String[] getUserVisibleNames();

	String[] getPermissionIDs();

	/**
	 * Returns the comment written into the application descriptor beside the permission.
	 */
	String getComment();

	boolean isEnabledByDefault();

	String getCustomAttribute(String attrName);

	void setCustomAttribute(String attrName, String attrValue);

	boolean isEnabled();

	void setEnabled(boolean enabled);
}
