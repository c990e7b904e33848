package com.adobe.flexide.multiplatform.ios.launching;

/**
 * What the handler of IOSLaunchStatus.PACKAGING_IN_PROGRESS may answer to hear when the packaging it
 * shows progress for has ended (successfully, with errors or by an exception).
 */
public interface IIOSPackagingListener
{
	/**
	 * Packaging has ended.
	 */
	public void packagingCompleted();
}
