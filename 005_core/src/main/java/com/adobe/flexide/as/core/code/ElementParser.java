package com.adobe.flexide.as.core.code;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;
import com.adobe.flash.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flash.compiler.tree.as.IClassNode;
import com.adobe.flash.compiler.tree.as.IDefinitionNode;
import com.adobe.flash.compiler.tree.as.IExpressionNode;
import com.adobe.flash.compiler.tree.as.IFunctionCallNode;
import com.adobe.flash.compiler.tree.as.IFunctionNode;
import com.adobe.flash.compiler.tree.as.IIdentifierNode;
import com.adobe.flash.compiler.tree.as.IIfNode;
import com.adobe.flash.compiler.tree.as.ILiteralNode;
import com.adobe.flash.compiler.tree.as.IMemberAccessExpressionNode;
import com.adobe.flash.compiler.tree.as.IOperatorNode;
import com.adobe.flash.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexide.as.core.code.internal.BlockElement;
import com.adobe.flexide.as.core.code.internal.FunctionCallElement;
import com.adobe.flexide.as.core.code.internal.IfElement;
import com.adobe.flexide.as.core.code.internal.MemberAccessElement;
import com.adobe.flexide.as.core.code.internal.MemberAssignmentElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.internal.VariableElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses ActionScript code into an element tree.
 * IElement is not a canonical representation of ActionScript but rather a subset of possible constructs:
 * member assignments of literal values, function calls whose arguments are literals or function calls,
 * variable declarations initialized from a member access, and if statements without else branches that
 * compare a member to a literal. Parsing fails if any other statement is found.
 * <p>
 * Example input tree: 
 * <pre>
 * function ElementParser() 
 * {
 *    x = 3;
 *    sprite.x = 100;
 *    sprite.addChild(foo());
 * }
 * </pre>
 * Resulting Element Tree:
 * <br>
 * <pre>
 * BlockElement
 *   MemberAssignmentElement x = 3
 *   MemberAssignmentElement sprite.x = 100
 *   FunctionCallElement sprite.addChild(foo())
 * </pre>
 */
public class ElementParser
{
	/**
	 * The various results of attempted parsing.
	 */
	public enum ParseResult 
	{
		/**
		 * Parsing was fully successful and all ActionScript was understood.
		 */
		SUCCESS,
		/**
		 * Some code was found that is not supported by the element tree.
		 */
        UNEXPECTED_ITEM	
	}
	
	
	/**
	 * The result of parsing of code into element tree.
	 *
	 */
	public static class ElementParseResult 
	{
		/**
		 * Status of parsing.
		 */
		public ParseResult status;
		
		/**
		 * Root of element tree from code. This will be null if parsing fails for any 
		 * reason.
		 */
		public IElement root;
		
		/**
		 * Creates the result.
		 * @param status Status of parsing the tree. Must not be null.
		 * @param root Resulting element tree. Can be null for non-SUCCESS results.
		 */
		public ElementParseResult(ParseResult status, IElement root) {
			this.status = status;
			this.root = root;
		}
		
		@Override
		public String toString() {
			return "ElementParser: " + status + " " + root;
		}
	}
	
	/**
	 * Create a tree with no subtrees nor leaves.
	 * @return An empty block element
	 */
	public static IElement emptyTree() {
         return new BlockElement();
	}
	
	/**
	 * A function node is parsed from its body and any other node as a block. The result is SUCCESS
	 * only when every statement was understood; one unsupported statement anywhere makes the whole
	 * tree null.
	 */
	public ElementParseResult parse(IASNode root) {
		IElement tree;	
		if(root instanceof IFunctionNode) {
			tree = function((IFunctionNode)root);
		} else {
			tree = block(root);
		}
		
		// A null tree is the only failure signal. An empty body still yields an empty
		// BlockElement, so it counts as SUCCESS.
		ParseResult result = tree == null ? ParseResult.UNEXPECTED_ITEM : ParseResult.SUCCESS;
		return new ElementParseResult(result, tree);
	}
	
	private IElement function(IFunctionNode func) {
		// Only the function's scoped body is examined; its name and parameters play no part in the
		// tree.
		return block(func.getScopedNode());
	}
	
	/**
	 * A null node fails. The node is first tried as a single statement, so a bare statement parses
	 * without a surrounding block. Otherwise every direct child must be a supported statement, and
	 * the first unsupported child fails the whole block.
	 */
	private IElement block(IASNode node) {
		if(node == null) {
			return null;
		}
		IElement elem;
		if((elem = statement(node)) != null) {
			return elem;
		}
		List<IElement> childElems = new ArrayList<IElement>();
		int n = node.getChildCount();
		for(int i = 0; i<n; i++) {
			IASNode child = node.getChild(i);
			if((elem = statement(child)) != null) {
				childElems.add(elem);
			} else {
				return null;
			}
		}
		
		// No children gives a fresh empty block rather than null, so an empty body is not a
		// failure.
		if(childElems.isEmpty()) {
			return emptyTree();
		}
		// A single statement is returned unwrapped, so the root is not always a BlockElement;
		// condition() handles both shapes.
		if(childElems.size() == 1) {
			return childElems.get(0);
		}
		IBlockElement block = new BlockElement();
		block.setChildren(childElems);
		return block;
	}
	
	private IElement statement(IASNode node) {
		IElement elem;
		// The first matcher that returns non-null wins; null from all four means the statement is
		// unsupported.
		if((elem = memberAssignment(node)) != null) {
			return elem;
		}
		if((elem = functionCall(node)) != null) {
			return elem;
		}
		if((elem = variableDecl(node)) != null) {
			return elem;
		}
		if((elem = condition(node)) != null) {
			return elem;
		}
		return null;
	}
	
	private IElement condition(IASNode node) {
		if(node instanceof IIfNode) {
			IIfNode ifNode = (IIfNode)node;
			// Any else or else-if branch rejects the whole if statement.
			if(ifNode.getElseIfNodes().length > 0 || ifNode.getElseNode() != null) {
				return null;
			}
			
			IExpressionNode cond = ifNode.getConditionalExpressionNode();
			IfElement elem = new IfElement();
			
			// Only "==" conditions are recorded. Any other condition leaves member and value null,
			// so the check below rejects the if.
			if(cond instanceof IBinaryOperatorNode) {
				IBinaryOperatorNode opNode = (IBinaryOperatorNode)cond;
				if(opNode.getOperator() == IOperatorNode.OperatorType.EQUAL) {
					DefinitionResolutionResult target = id(opNode.getLeftOperandNode());
					if(target!=null) {
						elem.setDefinition(target.definition);
						elem.setTarget(target.unresolvableIdentifier);
						elem.setMember(target.referenecedMember);
					}
					// The right side must be a literal; a comparison such as a == b leaves value
					// null and is rejected.
					if(opNode.getRightOperandNode() instanceof ILiteralNode) {
						elem.setValue(((ILiteralNode)opNode.getRightOperandNode()).getValue());
					}
				}
			}
			
			// The body follows the same all-or-nothing rules, so an unsupported statement inside
			// it rejects the if and therefore the enclosing block.
			IElement block = block(ifNode.getStatementContentsNode());
			if(block != null && elem.getMember() != null && elem.getValue() != null) {
				// A multi-statement body is flattened into the if's own children, and a single
				// statement is wrapped in a one-element set. An empty body gives an if with no
				// children.
				if(block instanceof BlockElement) {
					elem.setChildren(((BlockElement)block).getChildren());
				} else {
					elem.setChildren(Collections.singleton(block));
				}
				
				return elem;
			} 
		}
		return null;
	}

	
	/**
	 * Accepts only "member = literal" or "target.member = literal". A non-literal right side or an
	 * unsupported left side returns null.
	 */
	private IElement memberAssignment(IASNode node) {
		if(node instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode opEx = (IBinaryOperatorNode)node;
			if(opEx.getOperator() == IOperatorNode.OperatorType.ASSIGNMENT) {
				IASNode left = opEx.getLeftOperandNode();
				IASNode right = opEx.getRightOperandNode();
				
				MemberAssignmentElement elem = new MemberAssignmentElement();
				if(right instanceof ILiteralNode) {
					elem.setValue(((ILiteralNode)right).getValue());
				}
				
				DefinitionResolutionResult target;
				if(( target = id(left)) != null) {
					elem.setMember(target.referenecedMember);
					elem.setDefinition(target.definition);
					elem.setTarget(target.unresolvableIdentifier);
				}	
				if(elem.getMember() != null && elem.getValue() != null) {
					return elem;
				}
			} 
		}
		return null;
	}
	
	private static class DefinitionResolutionResult {
		public String referenecedMember;
		public IDefinition definition;
		public String unresolvableIdentifier;
	}
	
	/**
	 * Parse an identifier or member access and resolve the definition of its target. For a member access
	 * whose target cannot be resolved, the target's identifier name is kept instead.
	 */
	private DefinitionResolutionResult id(IASNode node) {
		DefinitionResolutionResult result = new DefinitionResolutionResult();
				
		if(node instanceof IIdentifierNode) {
			// A bare identifier is attributed to the definition of the enclosing class. Outside a
			// class the definition stays null and no target is set.
			IDefinitionNode parent = (IDefinitionNode)node.getAncestorOfType(IClassNode.class);
			result.definition = parent == null ? null : parent.getDefinition();
			result.referenecedMember = ((IIdentifierNode)node).getName();
			return result;			
		} else if(node instanceof IMemberAccessExpressionNode) {
			IMemberAccessExpressionNode memNode = (IMemberAccessExpressionNode)node;
			if(memNode.getRightOperandNode() instanceof IIdentifierNode) {
				result.definition = ExpressionNodeUtils.getDefinition(memNode.getLeftOperandNode());
				// A chained left side such as a.b.c that cannot be resolved leaves both definition
				// and target null.
				if(result.definition == null && memNode.getLeftOperandNode() instanceof IIdentifierNode) {
					result.unresolvableIdentifier = ((IIdentifierNode)memNode.getLeftOperandNode()).getName();
				}
				result.referenecedMember = ((IIdentifierNode)memNode.getRightOperandNode()).getName();
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Accepted only when the initializer is an identifier or a member access. A declaration with
	 * no initializer or with a literal initializer makes id() return null and is rejected.
	 */
	private IElement variableDecl(IASNode node) {
		if(node instanceof IVariableNode) {
			IVariableElement var = new VariableElement();
			IVariableNode varNode = (IVariableNode)node;
			
			var.setType(varNode.getVariableType());
			var.setName(varNode.getName());
			
			IExpressionNode value = varNode.getAssignedValueNode();
			DefinitionResolutionResult valueId = id(value);
			if(valueId == null) {
				return null;
			} 
			MemberAccessElement memAccess = new MemberAccessElement();
			memAccess.setDefinition(valueId.definition);
			memAccess.setTarget(valueId.unresolvableIdentifier);
			memAccess.setMember(valueId.referenecedMember);
			
			var.setDefinition(memAccess);
			
			return var;
		}
		return null;
	}
	
	private IFunctionCallElement functionCall(IASNode node) {
		if(node instanceof IFunctionCallNode) {
			IFunctionCallNode func = (IFunctionCallNode)node;
			FunctionCallElement elem = new FunctionCallElement();
			List<IFunctionCallElement.IArgument> args = new ArrayList<IFunctionCallElement.IArgument>();
			// Every argument must be a literal or a nested call; one unsupported argument rejects
			// the whole call.
			for(IExpressionNode param: func.getArgumentNodes()) {
				IFunctionCallElement.IArgument arg = parameter(param);
				if(arg == null) {
					return null;
				} else {
					args.add(arg);
				}
			}
			elem.setArguments(args);
			
			// The called name must be an identifier or a member access; any other name expression
			// rejects the call.
			DefinitionResolutionResult funcName = id(func.getNameNode());
			if(funcName != null) {
				elem.setMember(funcName.referenecedMember);
				elem.setDefinition(funcName.definition);
				elem.setTarget(funcName.unresolvableIdentifier);
				elem.setInstantiation(func.isNewExpression());
				return elem;
			} 
		}
		return null;
	}
	
	/**
	 * Parse a parameter to the function call. This could be a literal or a function call.
	 */
	private IFunctionCallElement.IArgument parameter(IExpressionNode node) {
		// Literals are kept as the text from getValue(). Nested calls recurse through
		// functionCall(), so each level must obey the same rules.
		if(node instanceof ILiteralNode) {
			return FunctionCallElement.literalArgument(((ILiteralNode)node).getValue());
		} else {
			IFunctionCallElement func = functionCall(node);
			return func==null?null:FunctionCallElement.functionCallArgument(func);
		}
	}
}
