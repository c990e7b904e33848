package com.adobe.flexbuilder.project.dotnet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the IDE's ASP.NET development server manager. There is no ASP.NET server on this
 * machine: it only keeps which web roots were asked to be served, and at which virtual path.
 */
public class DotNetServerManager
{
	private static final DotNetServerManager s_instance = new DotNetServerManager();

	private final Map<String, String> fInstances = new LinkedHashMap<String, String>();

	public static DotNetServerManager getInstance()
	{
		return s_instance;
	}

	/** Serves the folder rootPath at virtualPath (e.g. "/MyApp"); asking twice keeps one instance. */
	public synchronized void startInstance(String rootPath, String virtualPath)
	{
		fInstances.put(rootPath, virtualPath);
	}
}
