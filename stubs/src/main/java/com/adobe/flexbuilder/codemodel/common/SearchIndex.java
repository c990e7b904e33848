package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IFileNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.search.AdvancedSearchFilter;
import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Part of the stand-in code model (see CMProject): a project's search index
 * (IProject.getIndex("searchIndex")). It walks the trees of the files in the scope (one file, or the
 * project's own files) and reports
 * <ul>
 * <li>as a declaration, the name of a definition node whose definition is the one searched for;</li>
 * <li>as a reference, each identifier of that name that resolves (see IExpressionNode.resolve) to
 * the definition searched for.</li>
 * </ul>
 * Two definitions are the same when they have the same qualified name and kind and come from the same
 * place of the same file, so a definition found in an older tree of a file still matches.
 */
final class SearchIndex implements ISearchIndex
{
	private final CMProject fProject;

	SearchIndex(CMProject project)
	{
		fProject = project;
	}

	@Override
	public void getOccurrences(IDefinitionLink link, SearchScope scope, SearchFilter filter, CollectorAdapter collector)
	{
		IDefinition definition = link == null ? null : link.resolveLink();
		if (definition != null)
			getOccurrences(definition, scope, filter, collector);
	}

	@Override
	public void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, CollectorAdapter collector)
	{
		if (definition == null || collector == null)
			return;
		ISearchProgressListener listener = collector instanceof ISearchProgressListener ? (ISearchProgressListener) collector : null;
		List<String> files = files(scope);
		if (listener != null)
		{
			listener.searchAboutToBegin();
			listener.searchStarted(files.size());
		}
		try
		{
			int fileNumber = 0;
			for (String path : files)
			{
				if (listener != null && listener.isCancelled())
					return;
				IFileNode fileNode = fProject.fileNode(path);
				List<IDefinitionOccurrence> occurrences = new ArrayList<IDefinitionOccurrence>();
				if (fileNode != null)
					collect(fileNode, definition, filter, occurrences);
				if (listener != null)
					listener.fileSearched(++fileNumber);
				for (IDefinitionOccurrence occurrence : occurrences)
				{
					if (!collector.addOccurrence(occurrence))
						return;
				}
			}
		}
		finally
		{
			if (listener != null)
				listener.searchFinished();
		}
	}

	/** The files of the scope: its file, or the project's own files (its file first if it is one of them). */
	private List<String> files(SearchScope scope)
	{
		String path = scope == null || scope.getPath() == null ? null : CMProject.normalize(scope.getPath().toOSString());
		if (scope != null && scope.isFileScope())
			return path == null ? Collections.<String> emptyList() : Collections.singletonList(path);
		List<String> files = fProject.projectFiles();
		if (path != null && path.endsWith(".as") && !files.contains(path)) //$NON-NLS-1$
			files.add(0, path);
		return files;
	}

	/** The occurrences in the tree under the node, in the order of their offsets. */
	private void collect(IASNode node, IDefinition definition, SearchFilter filter, List<IDefinitionOccurrence> out)
	{
		if (node instanceof IIdentifierNode)
		{
			IIdentifierNode identifier = (IIdentifierNode) node;
			if (definition.getBaseName().equals(identifier.getName()) && accepted(node, filter))
			{
				IASNode parent = node.getParent();
				boolean declaration = parent instanceof IDefinitionNode && ((IDefinitionNode) parent).getDefinition() != null
						&& ((IDefinitionNode) parent).getDefinition().getNameStart() == node.getStart();
				if (declaration)
				{
					if (filter.includeDeclarations() && same(((IDefinitionNode) parent).getDefinition(), definition))
						out.add(new Occurrence(identifier, definition));
				}
				else if (filter.includeReferences() && same(identifier.resolve(fProject.getCompilerProject()), definition))
					out.add(new Occurrence(identifier, definition));
			}
		}
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child != null)
				collect(child, definition, filter, out);
		}
	}

	private static boolean accepted(IASNode node, SearchFilter filter)
	{
		if (!(filter instanceof AdvancedSearchFilter) || ((AdvancedSearchFilter) filter).getAdvancedSearchVisitor() == null)
			return true;
		return ((AdvancedSearchFilter) filter).getAdvancedSearchVisitor().accept(node);
	}

	/** Whether the two are the same definition (see the class comment). */
	static boolean same(IDefinition a, IDefinition b)
	{
		if (a == b)
			return true;
		if (a == null || b == null)
			return false;
		return a.getClass() == b.getClass() && Objects.equals(a.getQualifiedName(), b.getQualifiedName())
				&& Objects.equals(normalizedPath(a), normalizedPath(b)) && a.getNameStart() == b.getNameStart();
	}

	private static String normalizedPath(IDefinition definition)
	{
		String path = definition.getContainingFilePath();
		return path == null ? null : CMProject.normalize(path);
	}

	/** An occurrence: an identifier that names the definition. */
	private static final class Occurrence implements IDefinitionOccurrence
	{
		private final IIdentifierNode fNode;
		private final IDefinition fDefinition;

		Occurrence(IIdentifierNode node, IDefinition definition)
		{
			fNode = node;
			fDefinition = definition;
		}

		@Override
		public String getPath()
		{
			return fNode.getSourcePath();
		}

		@Override
		public int getStart()
		{
			return fNode.getStart();
		}

		@Override
		public int getEnd()
		{
			return fNode.getEnd();
		}

		@Override
		public int getLength()
		{
			return fNode.getEnd() - fNode.getStart();
		}

		@Override
		public IASNode getNode()
		{
			return fNode;
		}

		@Override
		public IFileSpecification getFileSpecification()
		{
			return fNode.getFileSpecification();
		}

		/** The definition of the nearest definition node around the name, other than the one it declares. */
		@Override
		public IDefinition getContainingDefinition()
		{
			IASNode node = fNode.getParent();
			if (node instanceof IDefinitionNode && ((IDefinitionNode) node).getDefinition() != null
					&& ((IDefinitionNode) node).getDefinition().getNameStart() == fNode.getStart())
				node = node.getParent();
			while (node != null && !(node instanceof IDefinitionNode))
				node = node.getParent();
			return node == null ? null : ((IDefinitionNode) node).getDefinition();
		}

		@Override
		public IDefinition getContainer()
		{
			return fDefinition;
		}

		/** The stand-in reports only names that resolve to the definition, never a same-named member of an instance of another type. */
		@Override
		public boolean isInstance()
		{
			return false;
		}

		/** The stand-in searches one definition, never its paired accessor. */
		@Override
		public boolean isAccessorMatch()
		{
			return false;
		}

		@Override
		public String toString()
		{
			return getPath() + "[" + getStart() + ", " + getLength() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
