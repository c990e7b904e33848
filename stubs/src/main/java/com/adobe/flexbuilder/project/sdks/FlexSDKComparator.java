package com.adobe.flexbuilder.project.sdks;

import java.util.Comparator;

/**
 * Stand-in for the IDE's SDK model: the order SDKs are listed in for the user.
 * Orders by version, lowest first, and SDKs of the same version by name.
 */
public class FlexSDKComparator implements Comparator<IFlexSDK>
{
	@Override
	public int compare(IFlexSDK sdk1, IFlexSDK sdk2)
	{
		int result = sdk1.getVersion().compareTo(sdk2.getVersion());
		if (result != 0)
			return result;
		return sdk1.getName().compareTo(sdk2.getName());
	}
}
