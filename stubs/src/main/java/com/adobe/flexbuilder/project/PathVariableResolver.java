/*
 * Stand-in for the IDE project model (path variables), kept to what the mobile plug-ins call.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class PathVariableResolver
{
	private PathVariableResolver()
	{
	}

	/** Replaces ${PROJECT_FRAMEWORKS} with the frameworks folder of the settings' SDK. */
	public static IPath resolvePath(IPath path, IActionScriptProjectSettings settings)
	{
		String text = path.toString();
		IFlexSDK sdk = settings == null ? null : settings.getFlexSDK();
		if (sdk != null && sdk.getLocation() != null && text.contains("${PROJECT_FRAMEWORKS}")) //$NON-NLS-1$
			text = text.replace("${PROJECT_FRAMEWORKS}", sdk.getLocation().append("frameworks").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		return new Path(text);
	}
}
