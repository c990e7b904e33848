package com.adobe.flexbuilder.project.ANE;

import com.adobe.flexbuilder.project.air.IANEPackageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IDE's project model: the native-extension handlers of the platforms, by platform
 * id, as the launching plug-in registers them.
 */
public class ANEPackageHandler
{
	private static final ANEPackageHandler s_handler = new ANEPackageHandler();

	private final Map<String, IANEPackageHandler> fHandlers = new HashMap<String, IANEPackageHandler>();

	public static ANEPackageHandler getHandler()
	{
		return s_handler;
	}

	/** Registers the handler of the platform; a later one for the same platform replaces it. */
	public synchronized void addPlatformANEHandler(String platformId, IANEPackageHandler handler)
	{
		fHandlers.put(platformId, handler);
	}

	/** The handler of the platform; null when none is registered. */
	public synchronized IANEPackageHandler getPlatformANEHandlder(String platformId)
	{
		return fHandlers.get(platformId);
	}
}
