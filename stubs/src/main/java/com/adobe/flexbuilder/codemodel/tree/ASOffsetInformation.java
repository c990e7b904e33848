package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.projects.ICompilerProject;
import com.adobe.flash.compiler.tree.as.FileNode;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IScopedDefinitionNode;
import com.adobe.flash.compiler.tree.as.IScopedNode;
import com.adobe.flash.compiler.tree.as.IdentifierNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode.IdentifierType;
import com.adobe.flash.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.internal.common.SourceText;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

/**
 * Stand-in for the code model's offset information: what stands at an offset of a file's syntax tree.
 * The nodes are looked up at the node offset (the caret's offset, or an offset moved back over white
 * space), the completion and context information (see CompletionAnalysis) at the caret's offset from
 * the text before it, the tree and the project's definitions.
 */
public class ASOffsetInformation
{
	private final IProject fProject;
	private final IASNode fRoot;
	private final int fNodeOffset;
	private final int fOffset;
	private IASNode fContainingNode;
	private boolean fContainingNodeKnown;

	/** What stands at the offset of the tree, in the project of the tree's file. */
	public ASOffsetInformation(int offset, IASNode root)
	{
		this(offset, offset, root);
	}

	/** What stands at the offset of the tree, its nodes looked up at nodeOffset, in the project of the tree's file. */
	public ASOffsetInformation(int nodeOffset, int offset, IASNode root)
	{
		this(projectOf(root), root, nodeOffset, offset);
	}

	ASOffsetInformation(IProject project, IASNode root, int nodeOffset, int offset)
	{
		fProject = project != null ? project : projectOf(root);
		fRoot = root;
		fNodeOffset = nodeOffset;
		fOffset = offset;
	}

	private static IProject projectOf(IASNode root)
	{
		String path = root == null ? null : root.getSourcePath();
		return path == null ? null : CMFactory.getManager().getProjectForFile(new Path(path));
	}

	/**
	 * The nodes of the expression text (a name, a dotted name or a member access) as the parser reads
	 * it at that offset: one node for a name, qualified or not.
	 */
	public static IExpressionNode[] getQualifiedNames(Object workspace, String text, int offset)
	{
		return CompletionAnalysis.parseExpressions(text, offset);
	}

	/**
	 * The names of the text, a name or, when list is true, a comma separated list of names (such as the
	 * states of an includeIn attribute), each at its offset in the text; items that are no name give none.
	 */
	public static IIdentifierNode[] getQualifiedNames(Object workspace, String text, int offset, boolean list)
	{
		List<IIdentifierNode> result = new ArrayList<IIdentifierNode>();
		int start = 0;
		while (text != null && start <= text.length())
		{
			int end = list ? text.indexOf(',', start) : -1;
			if (end < 0)
				end = text.length();
			String item = text.substring(start, end);
			String name = item.trim();
			if (!name.isEmpty())
			{
				for (IExpressionNode node : getQualifiedNames(workspace, name, offset + start + item.indexOf(name)))
				{
					if (node instanceof IIdentifierNode)
						result.add((IIdentifierNode) node);
				}
			}
			start = end + 1;
		}
		return result.toArray(new IIdentifierNode[result.size()]);
	}

	/** The root of the tree: the file node. */
	public IASNode getRootNode()
	{
		return fRoot;
	}

	/** The project the offset is looked at in; null if the tree's file is in none. */
	public IProject getProject()
	{
		return fProject;
	}

	/** The offset the nodes are looked up at. */
	public int getNodeOffset()
	{
		return fNodeOffset;
	}

	/** The caret's offset. */
	public int getOffset()
	{
		return fOffset;
	}

	/**
	 * The innermost node that contains the node offset (in the value of the name attribute of an [Event],
	 * [Style] or [Effect] tag, a node of that name whose parent is the tag); null if none does (outside
	 * the file node).
	 */
	public IASNode getContainingNode()
	{
		if (!fContainingNodeKnown)
		{
			fContainingNode = fRoot == null ? null : fRoot.getContainingNode(fNodeOffset);
			if (fContainingNode instanceof IMetaTagNode)
			{
				IASNode name = metadataNameNode((IMetaTagNode) fContainingNode);
				if (name != null)
					fContainingNode = name;
			}
			fContainingNodeKnown = true;
		}
		return fContainingNode;
	}

	/** The containing node or its nearest ancestor of that type; null if none. */
	public IASNode getContainingNodeOfType(Class<?> type)
	{
		IASNode node = getContainingNode();
		while (node != null && !type.isInstance(node))
			node = node.getParent();
		return node;
	}

	/**
	 * The containing node or its nearest ancestor of that type; in a metadata tag, the node of that type
	 * among the definition the tag decorates and its ancestors. Null if none.
	 */
	public IASNode getContainingOrDecoratedNodeOfType(Class<?> type)
	{
		IASNode metaTag = getContainingNodeOfType(IMetaTagNode.class);
		if (metaTag != null)
		{
			IASNode node = ((IMetaTagNode) metaTag).getDecoratedDefinitionNode();
			while (node != null && !type.isInstance(node))
				node = node.getParent();
			if (node != null)
				return node;
		}
		return getContainingNodeOfType(type);
	}

	/**
	 * The definition the name at the offset names: a definition's own name gives the definition, a name
	 * in an expression the definition it resolves to in the project, the name value of an [Event],
	 * [Style] or [Effect] tag on a class the event, style or effect it declares. Null if the offset is on
	 * no name or the name resolves to nothing.
	 */
	public IDefinition getDefinition()
	{
		IASNode node = getContainingNode();
		if (node == null)
			return null;
		if (node instanceof MetadataNameNode)
			return metadataDefinition(((MetadataNameNode) node).fTag);
		IASNode parent = node.getParent();
		if (node instanceof IIdentifierNode && parent instanceof IDefinitionNode && isNameOf((IDefinitionNode) parent, node))
			return ((IDefinitionNode) parent).getDefinition();
		if (node instanceof IDefinitionNode)
		{
			// the "{" that opens a package's or type's contents names nothing
			IScopedNode block = node instanceof IScopedDefinitionNode ? ((IScopedDefinitionNode) node).getScopedNode() : null;
			if (block != null && fNodeOffset >= block.getStart() - 1)
				return null;
			return ((IDefinitionNode) node).getDefinition();
		}
		if (node instanceof IExpressionNode)
		{
			ICompilerProject compilerProject = fProject == null ? null : fProject.getCompilerProject();
			return ((IExpressionNode) node).resolve(compilerProject);
		}
		return null;
	}

	/** The tags whose name attribute declares a definition of the class they are on. */
	private static final Pattern METADATA_NAME = Pattern.compile("\\bname\\s*=\\s*[\"']([^\"']*)[\"']"); //$NON-NLS-1$

	/**
	 * For the node offset in the value of the name attribute of an [Event], [Style] or [Effect] tag, a
	 * node of that name (the tag is its parent; it is not one of the tag's children); null otherwise.
	 */
	private IASNode metadataNameNode(IMetaTagNode tag)
	{
		String tagName = tag.getTagName();
		if (!"Event".equals(tagName) && !"Style".equals(tagName) && !"Effect".equals(tagName) || !(fRoot instanceof FileNode)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		String text = ((FileNode) fRoot).getText();
		if (text == null || tag.getStart() < 0 || tag.getEnd() > text.length())
			return null;
		Matcher matcher = METADATA_NAME.matcher(text).region(tag.getStart(), tag.getEnd());
		if (!matcher.find() || fNodeOffset < matcher.start(1) || fNodeOffset > matcher.end(1))
			return null;
		MetadataNameNode name = new MetadataNameNode(matcher.group(1), tag);
		int lineStart = text.lastIndexOf('\n', matcher.start(1) - 1) + 1;
		int line = 0;
		for (int i = 0; i < lineStart; i++)
		{
			if (text.charAt(i) == '\n')
				line++;
		}
		name.setStart(matcher.start(1), line, matcher.start(1) - lineStart);
		name.setEnd(matcher.end(1));
		return name;
	}

	/** The name in the name attribute of a metadata tag: an identifier whose parent is the tag. */
	private static final class MetadataNameNode extends IdentifierNode
	{
		final IMetaTagNode fTag;

		MetadataNameNode(String name, IMetaTagNode tag)
		{
			super(name, IdentifierType.NAME);
			fTag = tag;
		}

		@Override
		public IASNode getParent()
		{
			return fTag;
		}

		@Override
		public IASNode getAncestorOfType(Class<? extends IASNode> nodeType)
		{
			for (IASNode node = fTag; node != null; node = node.getParent())
			{
				if (nodeType.isInstance(node))
					return node;
			}
			return null;
		}

		@Override
		public String getSourcePath()
		{
			return fTag.getSourcePath();
		}
	}

	/** The [Event], [Style] or [Effect] definition the tag on a class declares; null for any other tag. */
	private IDefinition metadataDefinition(IMetaTagNode tag)
	{
		IDefinitionNode decorated = tag.getDecoratedDefinitionNode();
		IDefinition type = decorated == null ? null : decorated.getDefinition();
		if (!(type instanceof IClassDefinition))
			return null;
		ICompilerProject compilerProject = fProject == null ? null : fProject.getCompilerProject();
		List<IDefinition> definitions = new ArrayList<IDefinition>();
		java.util.Collections.addAll(definitions, ((IClassDefinition) type).findEventDefinitions(compilerProject));
		java.util.Collections.addAll(definitions, ((IClassDefinition) type).findStyleDefinitions(compilerProject));
		java.util.Collections.addAll(definitions, ((IClassDefinition) type).findEffectDefinitions(compilerProject));
		for (IDefinition definition : definitions)
		{
			if (definition.getStart() == tag.getStart() && type.getContainingFilePath() != null
					&& type.getContainingFilePath().equals(definition.getContainingFilePath()))
				return definition;
		}
		return null;
	}

	/** The same as getDefinition(); the cache is the project's (see ASDefinitionCache). */
	public IDefinition getDefinition(ASDefinitionCache cache)
	{
		return getDefinition();
	}

	/** Whether the node is the name of the definition node (it lies where the definition's name does). */
	private static boolean isNameOf(IDefinitionNode definitionNode, IASNode node)
	{
		IDefinition definition = definitionNode.getDefinition();
		return definition != null && definition.getNameStart() == node.getStart();
	}

	/**
	 * What is being typed at the caret's offset, from the text of the document (or of the tree's file if
	 * the document is none): see CompletionInformation. Null if there is no text.
	 */
	public CompletionInformation getCompletionInfo(IDocumentSpecification document)
	{
		String text = textOf(document);
		if (text == null)
			return null;
		return new CompletionAnalysis(this, text).getCompletionInfo();
	}

	/** The call whose arguments the caret's offset is in and the functions it may call; null if none. */
	public ContextInformation getContextInfo()
	{
		String text = textOf(null);
		if (text == null)
			return null;
		return new CompletionAnalysis(this, text).getContextInfo();
	}

	/** The text of the document, or else the current text of the tree's file. */
	private String textOf(IDocumentSpecification document)
	{
		if (document instanceof IDocument)
			return ((IDocument) document).get();
		String path = fRoot == null ? null : fRoot.getSourcePath();
		return path == null ? null : SourceText.current(path);
	}
}
