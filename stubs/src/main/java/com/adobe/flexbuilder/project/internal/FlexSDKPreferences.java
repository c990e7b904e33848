package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IDE's SDK preferences: the SDKs installed on this machine.
 * The SDKs are the folders the system property "flexide.sdks" lists (separated by the path
 * separator, ':' on Linux), read afresh on each call; the first one is the default Flex and Flash
 * SDK. A folder without a readable flex-sdk-description.xml is logged and left out.
 */
class FlexSDKPreferences implements IFlexSDKPreferences
{
	static final String SDKS_PROPERTY = "flexide.sdks"; //$NON-NLS-1$

	@Override
	public IFlexSDK[] getItems()
	{
		List<IFlexSDK> sdks = new ArrayList<IFlexSDK>();
		String folders = System.getProperty(SDKS_PROPERTY, ""); //$NON-NLS-1$
		for (String folder : folders.split(File.pathSeparator))
		{
			if (folder.isBlank())
				continue;
			try
			{
				sdks.add(FlexSDK.read(new File(folder.trim())));
			}
			catch (Exception e)
			{
				GlobalLog.log("Not an SDK folder: " + folder, e); //$NON-NLS-1$
			}
		}
		return sdks.toArray(new IFlexSDK[sdks.size()]);
	}

	@Override
	public IFlexSDK getItem(String name)
	{
		if (name.isEmpty())
			return getDefaultFlexSDK();
		for (IFlexSDK sdk : getItems())
		{
			if (sdk.getName().equals(name))
				return sdk;
		}
		return null;
	}

	@Override
	public IFlexSDK getDefaultFlexSDK()
	{
		IFlexSDK[] sdks = getItems();
		return sdks.length == 0 ? null : sdks[0];
	}

	@Override
	public IFlexSDK getDefaultFlashSDK()
	{
		return getDefaultFlexSDK();
	}
}
