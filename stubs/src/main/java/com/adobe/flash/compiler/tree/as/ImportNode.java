package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.common.IImportTarget;
import com.adobe.flash.compiler.common.ImportTarget;
import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's import node: import a.b.C; or import a.b.*; Its name node is one
 * identifier with the dotted name as written.
 */
public class ImportNode extends ASNode implements IImportNode
{
	private IdentifierNode fName;

	public ImportNode()
	{
		super(ASTNodeID.ImportID);
	}

	public String getImportName()
	{
		return fName != null ? fName.getName() : ""; //$NON-NLS-1$
	}

	public IExpressionNode getImportNameNode()
	{
		return fName;
	}

	public ImportKind getImportKind()
	{
		return ImportKind.AS_SCOPED_IMPORT;
	}

	public IImportTarget getImportTarget()
	{
		return new ImportTarget(getImportName());
	}

	public void setImportNameNode(IdentifierNode name)
	{
		fName = name;
		addChild(name);
	}
}
