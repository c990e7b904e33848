package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for the IDE's project builder: it compiles nothing, but writes, for each of the project's
 * application files (App.mxml or App.as), the outputs a launch opens, in the project's output folder:
 * App.swf (an empty movie), and App.html (the HTML wrapper embedding App.swf) or, for an AIR project,
 * App-app.xml (the source folder's descriptor with App.swf as the initial window's content).
 */
public class ProjectOutputBuilder extends IncrementalProjectBuilder
{
	/** The builder's id, as registered by the stand-ins' bundle. */
	public static final String BUILDER_ID = "stubs.flexbuilder"; //$NON-NLS-1$

	/** An empty SWF 10 movie: header, empty frame rectangle, 24 fps, 1 frame, end tag. */
	private static final byte[] EMPTY_SWF = { 'F', 'W', 'S', 10, 15, 0, 0, 0, 0, 0, 24, 1, 0, 0, 0 };

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(getProject());
		if (project != null)
			writeOutputs(project);
		return null;
	}

	/** Writes the outputs of each of the project's application files. */
	public static void writeOutputs(IActionScriptProject project) throws CoreException
	{
		IContainer output = project.getOutputContainer();
		if (output instanceof IFolder && !output.exists())
			((IFolder) output).create(true, true, null);
		for (IFile application : project.getApplicationFiles())
		{
			if (!application.exists())
				continue;
			String name = application.getFullPath().removeFileExtension().lastSegment();
			IFile swf = project.getOutputDebugSWFFile(application);
			write(swf, EMPTY_SWF);
			if (project.getProjectSettings().useAIRConfig())
			{
				IFile source = application.getParent().getFile(IPath.fromOSString(name + "-app.xml")); //$NON-NLS-1$
				if (source.exists())
				{
					String descriptor = new String(source.readAllBytes(), StandardCharsets.UTF_8);
					descriptor = descriptor.replaceFirst("(<initialWindow>[\\s\\S]*?<content>)[^<]*(</content>)", //$NON-NLS-1$
							"$1" + Matcher.quoteReplacement(swf.getName()) + "$2"); //$NON-NLS-1$ //$NON-NLS-2$
					write(output.getFile(IPath.fromOSString(source.getName())), descriptor.getBytes(StandardCharsets.UTF_8));
				}
			}
			else
			{
				write(output.getFile(IPath.fromOSString(name + ".html")), wrapper(name, swf.getName()).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			}
		}
	}

	private static String wrapper(String title, String swf)
	{
		return "<!DOCTYPE html>\n<html>\n<head><title>" + title + "</title></head>\n<body>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<object type=\"application/x-shockwave-flash\" data=\"" + swf + "\" width=\"100%\" height=\"100%\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<param name=\"movie\" value=\"" + swf + "\"/>\n</object>\n</body>\n</html>\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void write(IFile file, byte[] content) throws CoreException
	{
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		else
			file.create(new ByteArrayInputStream(content), true, null);
		file.setDerived(true, null);
	}
}
