package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.common.XMLName;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.metadata.IMetaTag;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in code model (see CMFactory): a class found by a project's index (see CMProject),
 * defined by an .as or .mxml source file or by a SWC. What it says of itself it reads from its source
 * file: the class it extends (an .as file's "extends", resolved through its imports or its package; an
 * .mxml file's root tag) and its metadata (the tags before an .as file's class declaration, or in an
 * .mxml file's Metadata block). Of a class from a SWC it knows only the name.
 */
final class ClassDefinition implements IClassDefinition
{
	private static final Pattern METADATA = Pattern.compile("\\[\\s*(\\w+)\\s*(?:\\((.*?)\\))?\\s*\\]", //$NON-NLS-1$
			Pattern.DOTALL);
	private static final Pattern METADATA_ATTRIBUTE = Pattern.compile(
			"(?:(\\w+)\\s*=\\s*)?(?:\"([^\"]*)\"|'([^']*)'|([^,\\s\"']+))"); //$NON-NLS-1$
	private static final Pattern MXML_METADATA = Pattern.compile("<(?:[\\w.-]+:)?Metadata\\s*>(.*?)</(?:[\\w.-]+:)?Metadata\\s*>", //$NON-NLS-1$
			Pattern.DOTALL);
	private static final Pattern PACKAGE_START = Pattern.compile("\\bpackage\\s*[\\w.$]*\\s*\\{"); //$NON-NLS-1$

	private final String fQualifiedName;
	private final String fPath;
	private final CMProject fProject;

	ClassDefinition(String qualifiedName, String path, CMProject project)
	{
		fQualifiedName = qualifiedName;
		fPath = path;
		fProject = project;
	}

	@Override
	public String getQualifiedName()
	{
		return fQualifiedName;
	}

	@Override
	public String getContainingFilePath()
	{
		return fPath;
	}

	/**
	 * Follows the chain of classes this class extends as far as the project's files tell it. The
	 * classes are looked up in the project of the compiler project handed in, or else in the project
	 * that found this class.
	 */
	@Override
	public boolean isInstanceOf(String baseClassName, ICompilerProject project)
	{
		CMProject where = CMFactory.getManager().projectFor(project);
		if (where == null)
			where = fProject;
		Set<String> seen = new HashSet<String>();
		ClassDefinition current = this;
		while (current != null && seen.add(current.fQualifiedName))
		{
			if (current.fQualifiedName.equals(baseClassName))
				return true;
			String superClass = current.superClassName(where);
			if (superClass == null)
				return false;
			if (superClass.equals(baseClassName))
				return true;
			current = where.findClass(superClass);
		}
		return false;
	}

	/** The qualified name of the class this one extends; null if the source does not say. */
	private String superClassName(CMProject project)
	{
		String text = SourceText.read(fPath);
		if (text == null)
			return null;
		if (fPath.endsWith(".mxml")) //$NON-NLS-1$
		{
			String masked = SourceText.maskComments(text, true);
			Matcher root = SourceText.findRootElement(masked);
			if (root == null)
				return null;
			String prefix = root.group(1);
			Matcher xmlns = Pattern.compile("\\sxmlns" + (prefix == null ? "" : ":" + Pattern.quote(prefix)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(masked.substring(root.start())); //$NON-NLS-1$
			if (!xmlns.find())
				return null;
			ClassDefinition superClass = project.findClassForTag(new XMLName(xmlns.group(1), root.group(2)));
			return superClass == null ? null : superClass.fQualifiedName;
		}
		if (!fPath.endsWith(".as")) //$NON-NLS-1$
			return null;
		String masked = SourceText.maskComments(text, false);
		Matcher declaration = SourceText.findClassDeclaration(masked, SourceText.simpleName(fQualifiedName));
		if (declaration == null || declaration.group(1) == null)
			return null;
		String superClass = declaration.group(1);
		if (superClass.indexOf('.') >= 0)
			return superClass;
		Matcher imported = Pattern.compile("\\bimport\\s+([\\w.$]*\\." + Pattern.quote(superClass) + ")\\s*;") //$NON-NLS-1$ //$NON-NLS-2$
				.matcher(masked);
		if (imported.find())
			return imported.group(1);
		String packageName = SourceText.packageName(fQualifiedName);
		if (!packageName.isEmpty() && project.findClass(packageName + "." + superClass) != null) //$NON-NLS-1$
			return packageName + "." + superClass; //$NON-NLS-1$
		return superClass;
	}

	@Override
	public IMetaTag getMetaTagByName(String name)
	{
		String metadata = metadataText();
		if (metadata == null)
			return null;
		Matcher tag = METADATA.matcher(metadata);
		while (tag.find())
		{
			if (!tag.group(1).equals(name))
				continue;
			Map<String, String> attributes = new HashMap<String, String>();
			if (tag.group(2) != null)
			{
				Matcher attribute = METADATA_ATTRIBUTE.matcher(tag.group(2));
				while (attribute.find())
				{
					String key = attribute.group(1) == null ? "" : attribute.group(1); //$NON-NLS-1$
					String value = attribute.group(2) != null ? attribute.group(2)
							: attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
					attributes.putIfAbsent(key, value);
				}
			}
			return key -> attributes.getOrDefault(key, ""); //$NON-NLS-1$
		}
		return null;
	}

	/** The source text that holds the class's metadata; null if there is none. */
	private String metadataText()
	{
		String text = SourceText.read(fPath);
		if (text == null)
			return null;
		if (fPath.endsWith(".mxml")) //$NON-NLS-1$
		{
			Matcher block = MXML_METADATA.matcher(SourceText.maskComments(text, true));
			StringBuilder metadata = new StringBuilder();
			while (block.find())
				metadata.append(SourceText.maskComments(block.group(1), false)).append('\n');
			return metadata.toString();
		}
		if (!fPath.endsWith(".as")) //$NON-NLS-1$
			return null;
		String masked = SourceText.maskComments(text, false);
		Matcher declaration = SourceText.findClassDeclaration(masked, SourceText.simpleName(fQualifiedName));
		if (declaration == null)
			return null;
		Matcher packageStart = PACKAGE_START.matcher(masked);
		int start = packageStart.find() && packageStart.end() <= declaration.start() ? packageStart.end() : 0;
		return masked.substring(start, declaration.start());
	}

	@Override
	public String toString()
	{
		return fQualifiedName + " (" + fPath + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
