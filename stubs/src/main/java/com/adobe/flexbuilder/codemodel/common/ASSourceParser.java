package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.filespecs.FileSpecification;
import com.adobe.flash.compiler.parsing.ASParser;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.mxml.MXMLFileNode;

import java.util.Collection;

/**
 * Part of the stand-in code model (see CMProject): hands a file's text to the stand-in compiler's
 * parser (ASParser), which makes its syntax tree and has the definitions of its declarations built; the
 * text of an .mxml file goes to MXMLFileNode, which parses the ActionScript of its Script tags.
 */
final class ASSourceParser
{
	private ASSourceParser()
	{
	}

	/** The tree of the text of the file at that path; the parser's problems go to problems. */
	static IFileNode parse(String path, String text, ICompilerProject project, Collection<ICompilerProblem> problems)
	{
		FileNode fileNode = path != null && path.toLowerCase().endsWith(".mxml") //$NON-NLS-1$
				? MXMLFileNode.parse(new FileSpecification(path, text), text) : ASParser.parse(new FileSpecification(path, text), text);
		if (fileNode.getProblems() != null)
			problems.addAll(fileNode.getProblems());
		return fileNode;
	}
}
