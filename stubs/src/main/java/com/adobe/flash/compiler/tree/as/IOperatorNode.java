package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's operator node.
 */
public interface IOperatorNode extends IExpressionNode
{
	/** The operators the stand-in parser knows. */
	enum OperatorType
	{
		ASSIGNMENT("="),
		ADD_ASSIGNMENT("+="),
		SUBTRACT_ASSIGNMENT("-="),
		MULTIPLY_ASSIGNMENT("*="),
		DIVIDE_ASSIGNMENT("/="),
		MODULO_ASSIGNMENT("%="),
		BITWISE_AND_ASSIGNMENT("&="),
		BITWISE_OR_ASSIGNMENT("|="),
		BITWISE_XOR_ASSIGNMENT("^="),
		LOGICAL_AND_ASSIGNMENT("&&="),
		LOGICAL_OR_ASSIGNMENT("||="),
		LEFT_SHIFT_ASSIGNMENT("<<="),
		RIGHT_SHIFT_ASSIGNMENT(">>="),
		UNSIGNED_RIGHT_SHIFT_ASSIGNMENT(">>>="),
		CONDITIONAL("?"),
		LOGICAL_OR("||"),
		LOGICAL_AND("&&"),
		BITWISE_OR("|"),
		BITWISE_XOR("^"),
		BITWISE_AND("&"),
		EQUAL("=="),
		NOT_EQUAL("!="),
		STRICT_EQUAL("==="),
		STRICT_NOT_EQUAL("!=="),
		LESS_THAN("<"),
		LESS_THAN_EQUALS("<="),
		GREATER_THAN(">"),
		GREATER_THAN_EQUALS(">="),
		IS("is"),
		AS("as"),
		IN("in"),
		INSTANCEOF("instanceof"),
		LEFT_SHIFT("<<"),
		RIGHT_SHIFT(">>"),
		UNSIGNED_RIGHT_SHIFT(">>>"),
		ADD("+"),
		SUBTRACT("-"),
		MULTIPLY("*"),
		DIVIDE("/"),
		MODULO("%"),
		LOGICAL_NOT("!"),
		BITWISE_NOT("~"),
		INCREMENT("++"),
		DECREMENT("--"),
		TYPEOF("typeof"),
		VOID("void"),
		DELETE("delete"),
		NEW("new"),
		COMMA(","),
		MEMBER_ACCESS("."),
		DESCENDANT_ACCESS(".."),
		DYNAMIC_ACCESS("[]");

		private final String fText;

		OperatorType(String text)
		{
			fText = text;
		}

		/** The operator as written. */
		public String getOperatorText()
		{
			return fText;
		}
	}

	/** The operator. */
	OperatorType getOperator();
}
