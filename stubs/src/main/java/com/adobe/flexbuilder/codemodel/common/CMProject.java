package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

/**
 * Part of the stand-in code model (see CMFactory): the code model project of a registered workspace
 * project, or the external project (no workspace project, no files). Its indices answer from the files
 * under the project's folder, looked at anew on each question:
 * <ul>
 * <li>a class a.b.C is defined by a source file a/b/C.as or a/b/C.mxml in any folder of the project (an
 * .as file must also declare package a.b), or else by a SWC file in the project whose catalog lists it;
 * </li>
 * <li>a tag in the namespace "a.b.*" (or "*") names the class a.b.Tag (or Tag); a tag in any other
 * namespace names the component a SWC of the project lists for that namespace and tag name.</li>
 * </ul>
 * SWCs outside the project's folder (such as an SDK's) are not looked at.
 */
final class CMProject implements IProject
{
	private static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*([\\w.$]*)\\s*\\{"); //$NON-NLS-1$

	/** The workspace project; null for the external project. */
	final org.eclipse.core.resources.IProject fProject;

	private final ICompilerProject fCompilerProject = new ICompilerProject()
	{
		@Override
		public String toString()
		{
			return "compiler project of " + CMProject.this; //$NON-NLS-1$
		}
	};

	private final IClassNameIndex fClassNameIndex = this::findClass;

	private final ITagInformationIndex fTagIndex = (tagName, provider) -> {
		ClassDefinition classDefinition = findClassForTag(tagName);
		if (classDefinition == null)
			return null;
		return new ITagInformation()
		{
			@Override
			public ClassDefinition getClassForTag()
			{
				return classDefinition;
			}
		};
	};

	CMProject(org.eclipse.core.resources.IProject project)
	{
		fProject = project;
	}

	@Override
	public Object getIndex(String name)
	{
		if ("className".equals(name)) //$NON-NLS-1$
			return fClassNameIndex;
		if ("tagInfo".equals(name)) //$NON-NLS-1$
			return fTagIndex;
		return null;
	}

	@Override
	public ICompilerProject getCompilerProject()
	{
		return fCompilerProject;
	}

	/** The project's folder in the file system; null for the external project or a project without one. */
	IPath getLocation()
	{
		return fProject == null ? null : fProject.getLocation();
	}

	/** The class of that qualified name in the project; null if none. */
	ClassDefinition findClass(String qualifiedName)
	{
		if (qualifiedName == null || qualifiedName.isEmpty())
			return null;
		List<File> swcs = new ArrayList<File>();
		List<File> sources = new ArrayList<File>();
		collectFiles(swcs, sources);
		String classPath = qualifiedName.replace('.', '/');
		String packageName = SourceText.packageName(qualifiedName);
		for (File source : sources)
		{
			String path = source.getPath().replace(File.separatorChar, '/');
			String withoutExtension = path.substring(0, path.lastIndexOf('.'));
			if (!withoutExtension.endsWith("/" + classPath)) //$NON-NLS-1$
				continue;
			if (path.endsWith(".as") && !packageName.equals(declaredPackage(source.getPath()))) //$NON-NLS-1$
				continue;
			return new ClassDefinition(qualifiedName, source.getPath(), this);
		}
		for (File swc : swcs)
		{
			if (SWCCatalog.of(swc).definesClass(qualifiedName))
				return new ClassDefinition(qualifiedName, swc.getPath(), this);
		}
		return null;
	}

	/** The class the MXML tag of that name makes an instance of; null if none. */
	ClassDefinition findClassForTag(XMLName tagName)
	{
		String namespace = tagName.getXMLNamespace();
		if (namespace.equals("*")) //$NON-NLS-1$
			return findClass(tagName.getName());
		if (namespace.endsWith(".*")) //$NON-NLS-1$
			return findClass(namespace.substring(0, namespace.length() - 1) + tagName.getName());
		List<File> swcs = new ArrayList<File>();
		collectFiles(swcs, new ArrayList<File>());
		for (File swc : swcs)
		{
			SWCCatalog.Component component = SWCCatalog.of(swc).componentForTag(namespace, tagName.getName());
			if (component != null)
				return findClass(component.className);
		}
		return null;
	}

	/** The package an ActionScript file declares; null if it declares none or cannot be read. */
	private static String declaredPackage(String path)
	{
		String text = SourceText.read(path);
		if (text == null)
			return null;
		Matcher m = PACKAGE.matcher(SourceText.maskComments(text, false));
		return m.find() ? m.group(1) : null;
	}

	/** The SWC, ActionScript and MXML files under the project's folder, in a stable order. */
	private void collectFiles(List<File> swcs, List<File> sources)
	{
		IPath location = getLocation();
		if (location != null)
			collectFiles(location.toFile(), swcs, sources);
	}

	private static void collectFiles(File folder, List<File> swcs, List<File> sources)
	{
		File[] children = folder.listFiles();
		if (children == null)
			return;
		java.util.Arrays.sort(children);
		for (File child : children)
		{
			String name = child.getName();
			if (name.startsWith(".")) //$NON-NLS-1$
				continue;
			if (child.isDirectory())
				collectFiles(child, swcs, sources);
			else if (name.endsWith(".swc")) //$NON-NLS-1$
				swcs.add(child);
			else if (name.endsWith(".as") || name.endsWith(".mxml")) //$NON-NLS-1$ //$NON-NLS-2$
				sources.add(child);
		}
	}

	@Override
	public String toString()
	{
		return fProject == null ? "external project" : "code model project " + fProject.getName(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
