package com.adobe.flexbuilder.project.sdks;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Stand-in for the IDE's SDK model: decides which SDKs may be used for a project.
 * An SDK whose status has ERROR severity is rejected; the status message says why.
 */
public interface IFlexSDKFilter
{
	/** Accepts every SDK. */
	IFlexSDKFilter ALLOW_ALL = flexSDK -> Status.OK_STATUS;

	/** The status of flexSDK for this filter: ERROR to reject it, OK (or a warning) to accept it. */
	IStatus filter(IFlexSDK flexSDK);
}
