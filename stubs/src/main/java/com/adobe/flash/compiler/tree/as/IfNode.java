package com.adobe.flash.compiler.tree.as;

import com.adobe.flash.compiler.tree.ASTNodeID;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ActionScript compiler's if node: if (c) s [else if (c) s]... [else s]. The first branch's
 * node holds the else-if branches (each an IfNode without branches of its own) and the final else.
 */
public class IfNode extends ASNode implements IIfNode
{
	private ExpressionNode fCondition;
	private ASNode fContents;
	private final List<IfNode> fElseIfs = new ArrayList<IfNode>();
	private ASNode fElse;

	public IfNode()
	{
		super(ASTNodeID.IfStatementID);
	}

	public IExpressionNode getConditionalExpressionNode()
	{
		return fCondition;
	}

	public IASNode getStatementContentsNode()
	{
		return fContents;
	}

	public IIfNode[] getElseIfNodes()
	{
		return fElseIfs.toArray(new IIfNode[fElseIfs.size()]);
	}

	public IASNode getElseNode()
	{
		return fElse;
	}

	public void setConditionalExpressionNode(ExpressionNode condition)
	{
		fCondition = condition;
		addChild(condition);
	}

	public void setStatementContentsNode(ASNode contents)
	{
		fContents = contents;
		addChild(contents);
	}

	public void addElseIfNode(IfNode elseIf)
	{
		fElseIfs.add(elseIf);
		addChild(elseIf);
	}

	public void setElseNode(ASNode elseNode)
	{
		fElse = elseNode;
		addChild(elseNode);
	}
}
