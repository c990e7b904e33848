package com.adobe.flash.compiler.tree;

/**
 * Stand-in for the ActionScript compiler's syntax tree node kinds: the kinds of the nodes the stand-in parser
 * builds (see com.adobe.flash.compiler.parsing.ASParser).
 */
public enum ASTNodeID
{
	FileID,
	PackageID,
	ImportID,
	ClassID,
	InterfaceID,
	FunctionID,
	GetterID,
	SetterID,
	VariableID,
	ParameterID,
	NamespaceID,
	UseID,
	MetaTagID,
	MetaTagsID,
	BlockID,
	ScopedBlockID,
	IfStatementID,
	ConditionalID,
	ElseID,
	ReturnStatementID,
	StatementID,
	IdentifierID,
	FullNameID,
	NamespaceIdentifierID,
	LanguageIdentifierID,
	KeywordID,
	LiteralID,
	MemberAccessExpressionID,
	ArrayIndexExpressionID,
	FunctionCallID,
	TypedExpressionID,
	BinaryOperatorID,
	UnaryOperatorID,
	FunctionObjectID
}
