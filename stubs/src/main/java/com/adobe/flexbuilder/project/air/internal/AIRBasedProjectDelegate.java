package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's project model: what the AIR projects share, their nature ids and the
 * filter of the SDKs they can be built with (those that name an AIR version).
 */
public class AIRBasedProjectDelegate
{
	/** The nature of AIR projects. */
	public static final String APOLLO_NATURE_ID = "com.adobe.flexbuilder.apollo.apollonature"; //$NON-NLS-1$

	/** The nature of Flex projects. */
	public static final String FLEX_NATURE_ID = "com.adobe.flexbuilder.project.flexnature"; //$NON-NLS-1$

	/** Accepts the SDKs that name an AIR version; rejects the others with an error. */
	public static final IFlexSDKFilter APOLLO_SDK_FILTER = flexSDK ->
	{
		if (flexSDK != null && flexSDK.getAirVersion() != null)
			return Status.OK_STATUS;
		return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project", "The SDK does not support AIR."); //$NON-NLS-1$
	};
}
