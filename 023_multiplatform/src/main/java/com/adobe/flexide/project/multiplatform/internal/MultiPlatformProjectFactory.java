package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.internal.AIRBasedProjectDelegate;
import com.adobe.flexbuilder.project.internal.FlexNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Makes the mobile project of a workspace project having the mobile nature, for the project model's
 * lookup (contributed in plugin.xml): a mobile ActionScript project when it has the
 * "multiplatformasnature" as well, else a mobile Flex project; both from the project's natures.
 */
public class MultiPlatformProjectFactory implements FlexProjectManager.IProjectFactory
{
	public static final String AS_NATURE_ID = "com.adobe.flexide.project.multiplatform.multiplatformasnature"; //$NON-NLS-1$

	public IActionScriptProject create(IProject project) throws CoreException
	{
		ActionScriptNature asNature = (ActionScriptNature)project.getNature(ActionScriptProject.NATURE_ID);
		ApolloNature apolloNature = (ApolloNature)project.getNature(AIRBasedProjectDelegate.APOLLO_NATURE_ID);
		MultiPlatformNature nature = (MultiPlatformNature)project.getNature(MultiPlatformNature.NATURE_ID);
		if (project.hasNature(AS_NATURE_ID))
			return new MultiPlatformActionScriptProject(asNature, apolloNature, nature, null);
		FlexNature flexNature = (FlexNature)project.getNature(AIRBasedProjectDelegate.FLEX_NATURE_ID);
		return new MultiPlatformProject(asNature, flexNature, apolloNature, nature, null);
	}
}
