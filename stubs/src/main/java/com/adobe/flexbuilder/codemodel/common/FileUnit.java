package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.DefinitionBuilder;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.units.IInvisibleCompilationUnit;
import com.adobe.flash.compiler.units.requests.IRequest;
import com.adobe.flash.compiler.units.requests.ISyntaxTreeRequestResult;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.io.File;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

/**
 * Part of the stand-in code model (see CMProject): the compilation unit of one .as file of a project.
 * Its syntax tree is parsed from the file's current text (see SourceText.current) when asked for, and
 * parsed again only when that text changed; clean() drops it.
 */
final class FileUnit implements IInvisibleCompilationUnit
{
	private final CMProject fProject;
	private final String fPath;
	private String fText;
	/** The time stamp and length of the file the tree was parsed from; -1 if from an open document. */
	private long fFileStamp = -1;
	private IFileNode fFileNode;
	private List<ICompilerProblem> fProblems = new ArrayList<ICompilerProblem>();

	FileUnit(CMProject project, String path)
	{
		fProject = project;
		fPath = path;
	}

	@Override
	public String getAbsoluteFilename()
	{
		return fPath;
	}

	/**
	 * The tree of the file's current text; null if the file cannot be read. Without an open document,
	 * the file is read again only when its time stamp or length changed.
	 */
	IFileNode getFileNode()
	{
		synchronized (CMFactory.getLockObject())
		{
			String text;
			IDocumentSpecification document = CMFactory.getCodeChangeProxy().getDocumentForPath(new Path(fPath));
			if (document instanceof IDocument)
			{
				text = ((IDocument) document).get();
				fFileStamp = -1;
			}
			else
			{
				File file = new File(fPath);
				long stamp = file.lastModified() * 31 + file.length();
				if (fFileNode != null && fFileStamp == stamp && stamp != 0)
					return fFileNode;
				text = SourceText.read(fPath);
				fFileStamp = stamp;
			}
			if (text == null)
				return null;
			if (fFileNode == null || !text.equals(fText))
			{
				List<ICompilerProblem> problems = new ArrayList<ICompilerProblem>();
				fFileNode = ASSourceParser.parse(fPath, text, fProject.getCompilerProject(), problems);
				fProblems = problems;
				fText = text;
			}
			return fFileNode;
		}
	}

	@Override
	public IRequest<ISyntaxTreeRequestResult> getSyntaxTreeRequest()
	{
		return () -> {
			final IASNode tree = getFileNode();
			return () -> tree;
		};
	}

	/** The qualified names of the definitions the file declares at package level. */
	@Override
	public List<String> getQualifiedNames()
	{
		List<String> names = new ArrayList<String>();
		IFileNode node = getFileNode();
		if (node != null)
		{
			for (IDefinition definition : node.getTopLevelDefinitions(false, true))
				names.add(definition.getQualifiedName());
		}
		return names;
	}

	/** Drops the tree, so the next request parses the file's current text anew. */
	@Override
	public void clean()
	{
		synchronized (CMFactory.getLockObject())
		{
			fFileNode = null;
			fText = null;
			fFileStamp = -1;
			CMFactory.getRegistrar().changed();
		}
	}

	/**
	 * The problems the parser found in the file's current text, then those of its declarations and
	 * names that do not resolve in the project (see DefinitionBuilder.findProblems).
	 */
	@Override
	public void getCompilerProblems(Collection<ICompilerProblem> problems)
	{
		IFileNode fileNode = getFileNode();
		problems.addAll(fProblems);
		if (fileNode != null)
			DefinitionBuilder.findProblems(fileNode, fProject.getCompilerProject(), problems);
	}

	@Override
	public String toString()
	{
		return "compilation unit of " + fPath; //$NON-NLS-1$
	}
}
