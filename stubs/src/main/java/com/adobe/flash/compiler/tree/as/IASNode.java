package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's syntax tree node. Offsets count characters from the start of the
 * parsed text. A node's end lies one past its last character.
 */
public interface IASNode
{
	/** The kind of this node. */
	ASTNodeID getNodeID();

	/** The offset of the node's first character. */
	int getStart();

	/** The offset one past the node's last character. */
	int getEnd();

	/** The line of the node's first character, counting from 0. */
	int getLine();

	/** The same as getEnd: the stand-in parses whole files, so the offsets are those of the file. */
	int getAbsoluteEnd();

	/**
	 * The start of the node including what belongs to it in front of it: the metadata tags, ASDoc comment and
	 * modifiers of a definition. For other nodes the same as getStart.
	 */
	int getSpanningStart();

	/** Whether the offset lies in the node, both ends included. */
	boolean contains(int offset);

	/** The parent node; null for the file node. */
	IASNode getParent();

	/** The number of child nodes. */
	int getChildCount();

	/** The child node at that index; null when out of range. */
	IASNode getChild(int i);

	/** The nearest ancestor (not this node) of that type; null if none. */
	IASNode getAncestorOfType(Class<? extends IASNode> nodeType);

	/** The nearest enclosing scoped node (block of a file, package, class or function); null if none. */
	IScopedNode getContainingScope();

	/** The innermost node (this one or a descendant) that contains the offset; null if this node does not. */
	IASNode getContainingNode(int offset);

	/** The first child that starts at or after the offset; null if none. */
	IASNode getSucceedingNode(int offset);

	/**
	 * The name of the package the node is in (for a package node, its own name; "" for an unnamed package);
	 * null outside any package.
	 */
	String getPackageName();

	/** The path of the file the node comes from. */
	String getSourcePath();

	/** The file the node comes from. */
	IFileSpecification getFileSpecification();
}
