package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.problems.ICompilerProblem;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the ActionScript compiler's file node: the root of a file's tree, with the file's text and
 * the syntax problems the parser found.
 */
public class FileNode extends ScopedBlockNode implements IFileNode
{
	private final IFileSpecification fFileSpec;
	private final String fText;
	private final List<ICompilerProblem> fProblems = new ArrayList<ICompilerProblem>();

	public FileNode(IFileSpecification fileSpec, String text)
	{
		super(ASTNodeID.FileID, ContainerType.IMPLICIT);
		fFileSpec = fileSpec;
		fText = text;
		setStart(0, 0, 0);
		setEnd(text.length());
	}

	/** The file the tree was parsed from. */
	public IFileSpecification getFileSpec()
	{
		return fFileSpec;
	}

	/** The text the tree was parsed from. */
	public String getText()
	{
		return fText;
	}

	/** The syntax problems of the text. */
	public List<ICompilerProblem> getProblems()
	{
		return fProblems;
	}

	public IDefinitionNode[] getTopLevelDefinitionNodes(boolean includeDefinitionsOutsideOfPackage, boolean includeNonPublicDefinitions)
	{
		List<IDefinitionNode> result = new ArrayList<IDefinitionNode>();
		for (ASNode child : getChildren())
		{
			if (child instanceof PackageNode)
			{
				ScopedBlockNode block = ((PackageNode)child).getScopedNode();
				collectDefinitions(block, result, includeNonPublicDefinitions);
			}
			else if (includeDefinitionsOutsideOfPackage)
			{
				collectDefinitions(child, result, true);
			}
		}
		return result.toArray(new IDefinitionNode[result.size()]);
	}

	private static void collectDefinitions(ASNode node, List<IDefinitionNode> result, boolean includeNonPublic)
	{
		if (node instanceof DefinitionNode && !(node instanceof PackageNode))
		{
			if (includeNonPublic || "public".equals(((DefinitionNode)node).getNamespace())) //$NON-NLS-1$
				result.add((IDefinitionNode)node);
		}
		else if (node instanceof ContainerNode)
		{
			for (ASNode child : node.getChildren())
				collectDefinitions(child, result, includeNonPublic);
		}
	}

	/** All the import nodes of the file, in file order (see IFileNodeAccumulator). */
	public List<IImportNode> getImportNodes()
	{
		List<IImportNode> imports = new ArrayList<IImportNode>();
		collectImports(this, imports);
		return imports;
	}

	private static void collectImports(IASNode node, List<IImportNode> imports)
	{
		for (int i = 0; i < node.getChildCount(); i++)
		{
			IASNode child = node.getChild(i);
			if (child instanceof IImportNode)
				imports.add((IImportNode)child);
			else if (child != null)
				collectImports(child, imports);
		}
	}

	/** An include directive: the word include, then a quoted file name, outside any longer word. */
	private static final Pattern INCLUDE = Pattern.compile("(?<![\\w.$])include\\s*[\"']"); //$NON-NLS-1$

	/** Whether the text has an include directive (see IFileNode.hasIncludes). */
	@Override
	public boolean hasIncludes()
	{
		return fText != null && INCLUDE.matcher(fText).find();
	}

	public IDefinition[] getTopLevelDefinitions(boolean includeDefinitionsOutsideOfPackage, boolean includeNonPublicDefinitions)
	{
		List<IDefinition> result = new ArrayList<IDefinition>();
		for (IDefinitionNode node : getTopLevelDefinitionNodes(includeDefinitionsOutsideOfPackage, includeNonPublicDefinitions))
		{
			if (node.getDefinition() != null)
				result.add(node.getDefinition());
		}
		return result.toArray(new IDefinition[result.size()]);
	}
}
