package com.adobe.flexbuilder.codemodel;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the code model's helpers on definitions: only the members the plug-ins call. They answer
 * from the file that defines the class.
 */
public class CodeModelSupport
{
	private CodeModelSupport()
	{
	}

	/** Whether the class comes from a SWC library. */
	public static boolean isDefinitionFromSWC(IClassDefinition definition)
	{
		String path = definition.getContainingFilePath();
		return path != null && path.toLowerCase().endsWith(".swc"); //$NON-NLS-1$
	}

	/**
	 * The compiler project of the code model project (see CMFactory.getManager()) whose workspace
	 * project's folder holds the file that defines the class; null if no loaded project holds it, or if
	 * the definition is no class.
	 */
	public static ICompilerProject findCompilerProjectForDefinition(IDefinition definition)
	{
		if (!(definition instanceof IClassDefinition))
			return null;
		String path = ((IClassDefinition) definition).getContainingFilePath();
		if (path == null)
			return null;
		IPath file = new Path(path);
		IPath best = null;
		for (org.eclipse.core.resources.IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			IPath location = project.getLocation();
			// the innermost project folder wins
			if (location != null && location.isPrefixOf(file)
					&& (best == null || location.segmentCount() > best.segmentCount())
					&& CMFactoryInternal.getManager().getCMProjectFor(location) != null)
				best = location;
		}
		if (best == null)
			return null;
		IProject project = CMFactoryInternal.getManager().getCMProjectFor(best);
		return project.getCompilerProject();
	}
}
