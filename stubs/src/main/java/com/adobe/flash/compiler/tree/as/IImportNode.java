package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.common.IImportTarget;

/**
 * Stand-in for the ActionScript compiler's import node: import a.b.C; or import a.b.*;
 */
public interface IImportNode extends IStatementNode
{
	/** How an import arises. */
	enum ImportKind
	{
		/** An import statement in ActionScript. */
		AS_SCOPED_IMPORT,
		/** An import that the compiler adds itself. */
		IMPLICIT_IMPORT,
		/** The import a namespace of an MXML document gives. */
		MXML_NAMESPACE_IMPORT
	}

	/** The imported name as written, such as a.b.C or a.b.*. */
	String getImportName();

	/** The node of the imported name; null in incomplete code. */
	IExpressionNode getImportNameNode();

	/** How the import arises. */
	ImportKind getImportKind();

	/** The imported target: its package and name, and whether it is a wildcard. */
	IImportTarget getImportTarget();
}
