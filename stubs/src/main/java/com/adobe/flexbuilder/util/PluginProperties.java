package com.adobe.flexbuilder.util;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Stand-in for the IDE's utilities: a plug-in's options, read from the platform's debug options
 * (the -debug options file), e.g. "com.adobe.flexide.launching/debug=true".
 */
public class PluginProperties
{
	public PluginProperties(Bundle bundle)
	{
	}

	/** The option's value as a boolean; defaultValue when the option is not set. */
	public boolean getBooleanOption(String key, boolean defaultValue)
	{
		String value = Platform.getDebugOption(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** The option's value; null when the option is not set. */
	public String getOption(String key)
	{
		return Platform.getDebugOption(key);
	}
}
