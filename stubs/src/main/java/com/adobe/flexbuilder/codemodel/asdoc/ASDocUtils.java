package com.adobe.flexbuilder.codemodel.asdoc;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

import java.util.regex.Matcher;

/**
 * Stand-in for the code model's ASDoc helpers: only the member the plug-ins call. It reads the ASDoc
 * comment from the class's source file: the /** *&#47; comment just before an ActionScript class
 * declaration (only metadata and modifiers between them), or the &lt;!--- --&gt; comment just before an
 * MXML file's root tag.
 */
public class ASDocUtils
{
	private ASDocUtils()
	{
	}

	/** A comment's text, which toString() gives. */
	private static final class DefinitionComment implements IDefinitionComment
	{
		private final String fText;

		DefinitionComment(String text)
		{
			fText = text;
		}

		@Override
		public String toString()
		{
			return fText;
		}
	}

	/**
	 * The ASDoc comment of the definition; null if it has none, or if it is no class from a source file
	 * (the stand-in does not read a SWC's documentation).
	 */
	public static IDefinitionComment getCommentForDefinition(ICompilerProject project, IDefinition definition)
	{
		if (!(definition instanceof IClassDefinition))
			return null;
		IClassDefinition classDefinition = (IClassDefinition) definition;
		String path = classDefinition.getContainingFilePath();
		if (path == null)
			return null;
		String text = SourceText.read(path);
		if (text == null)
			return null;
		if (path.endsWith(".mxml")) //$NON-NLS-1$
		{
			Matcher root = SourceText.findRootElement(SourceText.maskComments(text, true));
			if (root == null)
				return null;
			int end = text.lastIndexOf("-->", root.start()); //$NON-NLS-1$
			int start = end < 0 ? -1 : text.lastIndexOf("<!---", end); //$NON-NLS-1$
			if (start < 0 || start + 5 > end || !text.substring(end + 3, root.start()).isBlank())
				return null;
			return new DefinitionComment(text.substring(start + 5, end).trim());
		}
		if (!path.endsWith(".as")) //$NON-NLS-1$
			return null;
		String masked = SourceText.maskComments(text, false);
		Matcher declaration = SourceText.findClassDeclaration(masked,
				SourceText.simpleName(classDefinition.getQualifiedName()));
		if (declaration == null)
			return null;
		int end = text.lastIndexOf("*/", declaration.start()); //$NON-NLS-1$
		int start = end < 0 ? -1 : text.lastIndexOf("/**", end); //$NON-NLS-1$
		if (start < 0 || start + 3 > end || masked.charAt(start) != ' ')
			return null;
		String between = masked.substring(end + 2, declaration.start())
				.replaceAll("\\[[^\\]]*\\]", "") //$NON-NLS-1$ //$NON-NLS-2$
				.replaceAll("\\b(public|internal|final|dynamic)\\b", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!between.isBlank())
			return null;
		StringBuilder comment = new StringBuilder();
		for (String line : text.substring(start + 3, end).split("\\R")) //$NON-NLS-1$
		{
			String trimmed = line.strip();
			if (trimmed.startsWith("*")) //$NON-NLS-1$
				trimmed = trimmed.substring(1).strip();
			if (comment.length() > 0 || !trimmed.isEmpty())
				comment.append(trimmed).append('\n');
		}
		return new DefinitionComment(comment.toString().strip());
	}
}
