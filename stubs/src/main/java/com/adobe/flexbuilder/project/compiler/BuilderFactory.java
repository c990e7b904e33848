/*
 * Stand-in for the IDE project model (builder registry), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project.compiler;

import java.util.HashMap;
import java.util.Map;

public final class BuilderFactory
{
	private static final Map<Class<?>, String> BUILDERS = new HashMap<Class<?>, String>();

	private BuilderFactory()
	{
	}

	public static synchronized void register(Class<?> projectClass, String builderClassName)
	{
		BUILDERS.put(projectClass, builderClassName);
	}

	public static synchronized String getBuilderClassName(Class<?> projectClass)
	{
		return BUILDERS.get(projectClass);
	}
}
