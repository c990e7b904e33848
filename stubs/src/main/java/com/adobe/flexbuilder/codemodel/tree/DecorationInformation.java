package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;

/**
 * Stand-in for the code model's decoration information of a definition node: the span its
 * decorations (metadata tags, ASDoc comment, modifiers) take in front of it, and its ASDoc comment
 * ("/** ... *&#47;") among them, found in the current text of the node's file.
 */
public class DecorationInformation
{
	private final int fSpanningStart;
	private final int fCommentStart;

	public DecorationInformation(IASNode node, ICompilerProject project)
	{
		fSpanningStart = node == null ? -1 : node.getSpanningStart();
		fCommentStart = node == null ? -1 : findComment(node);
	}

	private static int findComment(IASNode node)
	{
		String path = node.getSourcePath();
		String text = path == null ? null : SourceText.current(path);
		int start = Math.min(node.getSpanningStart(), node.getStart());
		if (text == null || start < 0 || node.getStart() > text.length())
			return -1;
		String masked = SourceText.maskComments(text, false);
		// the comment is in the decorations, or just before them with only white space between
		int from = start;
		while (from > 0 && Character.isWhitespace(text.charAt(from - 1)))
			from--;
		int search = text.lastIndexOf("/**", node.getStart()); //$NON-NLS-1$
		if (search < 0)
			return -1;
		int end = text.indexOf("*/", search + 3); //$NON-NLS-1$
		if (end < 0 || end + 2 > node.getStart())
			return -1;
		boolean inDecorations = search >= start;
		boolean justBefore = end + 2 == from;
		if (!inDecorations && !justBefore)
			return -1;
		// a "/**" inside a string is no comment: masking leaves it
		return masked.charAt(search) == ' ' ? search : -1;
	}

	/** The start of the node with its decorations. */
	public int getSpanningStart()
	{
		return fCommentStart >= 0 ? Math.min(fSpanningStart, fCommentStart) : fSpanningStart;
	}

	/** Whether the node has an ASDoc comment of its own. */
	public boolean hasExplicitComment()
	{
		return fCommentStart >= 0;
	}

	/** The start of the node's ASDoc comment; -1 if it has none. */
	public int getCommentStart()
	{
		return fCommentStart;
	}
}
