package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

/**
 * Stand-in for the ActionScript compiler's statement nodes the stand-in parser does not tell apart (for,
 * while, do, switch, try, throw, break, continue, with...): the keyword, and the expressions, declarations
 * and blocks of the statement as children.
 */
public class StatementNode extends ASNode implements IStatementNode
{
	private final String fKeyword;

	public StatementNode(String keyword)
	{
		super(ASTNodeID.StatementID);
		fKeyword = keyword;
	}

	/** The statement's keyword, such as for or while. */
	public String getKeyword()
	{
		return fKeyword;
	}
}
