package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's syntax tree node: the base of the nodes the stand-in parser
 * (com.adobe.flash.compiler.parsing.ASParser) builds. Offsets count from the start of the file's text;
 * lines and columns count from 0.
 */
public class ASNode implements IASNode
{
	private final ASTNodeID fID;
	private int fStart;
	private int fEnd;
	private int fLine;
	private int fColumn;
	private ASNode fParent;
	private final List<ASNode> fChildren = new ArrayList<ASNode>(2);

	public ASNode(ASTNodeID id)
	{
		fID = id;
	}

	public ASTNodeID getNodeID()
	{
		return fID;
	}

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public int getLine()
	{
		return fLine;
	}

	/** The column of the node's first character, counting from 0. */
	public int getColumn()
	{
		return fColumn;
	}

	public int getAbsoluteEnd()
	{
		return fEnd;
	}

	public int getSpanningStart()
	{
		return fStart;
	}

	public boolean contains(int offset)
	{
		return fStart <= offset && offset <= fEnd;
	}

	public IASNode getParent()
	{
		return fParent;
	}

	public int getChildCount()
	{
		return fChildren.size();
	}

	public IASNode getChild(int i)
	{
		return i >= 0 && i < fChildren.size() ? fChildren.get(i) : null;
	}

	/** The child nodes, in source order. */
	public List<ASNode> getChildren()
	{
		return fChildren;
	}

	public IASNode getAncestorOfType(Class<? extends IASNode> nodeType)
	{
		for (ASNode node = fParent; node != null; node = node.fParent)
		{
			if (nodeType.isInstance(node))
				return node;
		}
		return null;
	}

	public IScopedNode getContainingScope()
	{
		return (IScopedNode)getAncestorOfType(IScopedNode.class);
	}

	public IASNode getContainingNode(int offset)
	{
		if (!contains(offset))
			return null;
		for (ASNode child : fChildren)
		{
			IASNode found = child.getContainingNode(offset);
			if (found != null)
				return found;
		}
		return this;
	}

	public IASNode getSucceedingNode(int offset)
	{
		for (ASNode child : fChildren)
		{
			if (child.getStart() >= offset)
				return child;
		}
		return null;
	}

	public String getPackageName()
	{
		IPackageNode packageNode = this instanceof IPackageNode ? (IPackageNode)this : (IPackageNode)getAncestorOfType(IPackageNode.class);
		return packageNode != null ? packageNode.getPackageName() : null;
	}

	public String getSourcePath()
	{
		IFileSpecification file = getFileSpecification();
		return file != null ? file.getPath() : null;
	}

	public IFileSpecification getFileSpecification()
	{
		ASNode root = this;
		while (root.fParent != null)
			root = root.fParent;
		return root instanceof FileNode ? ((FileNode)root).getFileSpec() : null;
	}

	/** The file node at the root of the tree; null if the node is not in a file's tree. */
	public FileNode getFileNode()
	{
		ASNode root = this;
		while (root.fParent != null)
			root = root.fParent;
		return root instanceof FileNode ? (FileNode)root : null;
	}

	// building (the parser)

	/** Adds the child at the end; null is ignored. */
	public void addChild(ASNode child)
	{
		if (child != null)
		{
			child.fParent = this;
			fChildren.add(child);
		}
	}

	/** Sets the start, with its line and column. */
	public void setStart(int start, int line, int column)
	{
		fStart = start;
		fLine = line;
		fColumn = column;
	}

	/** Sets the start, line and column those of the other node. */
	public void setStartFrom(ASNode node)
	{
		setStart(node.fStart, node.fLine, node.fColumn);
	}

	public void setEnd(int end)
	{
		fEnd = end;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[" + fStart + "," + fEnd + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
