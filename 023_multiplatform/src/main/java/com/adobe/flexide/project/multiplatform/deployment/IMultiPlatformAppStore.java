package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IPlatform;

/**
 * An application store of a platform, with the link to the AIR runtime it offers.
 */
public interface IMultiPlatformAppStore
{
	IPlatform getPlatform();

	String getName();

	String getAIRRuntimeURL();
}
