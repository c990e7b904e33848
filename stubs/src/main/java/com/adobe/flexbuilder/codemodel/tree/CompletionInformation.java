package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.definitions.INamespaceDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the code model's completion information at an offset (see
 * ASOffsetInformation.getCompletionInfo): what kind of name is being typed there, where it starts,
 * the node it is typed in and the definitions that can stand there. A plain value.
 */
public class CompletionInformation
{
	/** The kinds of place a name is typed in. */
	public enum CompletionCategory
	{
		/** A name in a statement or expression: whatever is in scope. */
		LOCAL,
		/** A member after "expression.": the definitions are the members of the expression's type. */
		MEMBER_ACCESS,
		/** A package name after "package". */
		PACKAGE_NAME,
		/** A name after "import": the definitions are the packages and the package-level definitions. */
		IMPORTED_PACKAGE,
		/** A type after ':' or "as"/"is": the definitions are the classes and interfaces. */
		TYPE,
		/** A class after "new": the definitions are the classes. */
		CONSTRUCTOR_NAME,
		/** A class after "extends": the definitions are the classes. */
		BASE_CLASS_NAME,
		/** An interface after "implements" (or an interface's "extends"): the definitions are the interfaces. */
		IMPLEMENTED_INTERFACE_NAME,
		/** A type after "Vector.&lt;": the definitions are the classes and interfaces. */
		TYPED_COLLECTION_TYPE,
		/** A function after "override function": the definitions are the functions of the base classes. */
		OVERRIDE_FUNCTION_NAME,
		/** The value after "return". */
		RETURN_VALUE,
		/** An argument of a call: the context node is the call. */
		FUNCTION_CALL_ARGUMENT,
		/** The event type argument of addEventListener: the definitions are the target's class. */
		EVENT_LISTENERS,
		/** The listener argument of addEventListener: the context node is the call. */
		EVENT_HANDLER,
		/** The style name argument of setStyle/getStyle: the definitions are the target's class. */
		STYLES,
		/** A namespace after "use namespace" or before "::": the definitions are the namespaces. */
		NAMESPACES,
		/** A metadata tag's name after '[': the context node is the definition it decorates. */
		METADATA_NAME,
		/** An attribute in a metadata tag's parentheses: the context node is the metadata tag. */
		METADATA_ATTRIBUTE
	}

	private final CompletionCategory fCategory;
	private final int fReplacementOffset;
	private final IASNode fContextNode;
	private final IDefinition[] fDefinitions;
	private final boolean fStaticContext;
	private final INamespaceDefinition fNamespace;

	public CompletionInformation(CompletionCategory category, int replacementOffset, IASNode contextNode,
			IDefinition[] definitions, boolean staticContext, INamespaceDefinition namespace)
	{
		fCategory = category;
		fReplacementOffset = replacementOffset;
		fContextNode = contextNode;
		fDefinitions = definitions == null ? new IDefinition[0] : definitions;
		fStaticContext = staticContext;
		fNamespace = namespace;
	}

	public CompletionCategory getCategory()
	{
		return fCategory;
	}

	/** Where the name being typed starts: the text from there to the offset is replaced by a proposal. */
	public int getReplacementOffset()
	{
		return fReplacementOffset;
	}

	/** The node the name is typed in (see the categories). */
	public IASNode getContextNode()
	{
		return fContextNode;
	}

	/** The definitions that can stand there (see the categories); empty if the category has none. */
	public IDefinition[] getDefinitions()
	{
		return fDefinitions;
	}

	/** Whether only static definitions can stand there (in a static function, or after "ClassName."). */
	public boolean isStaticContext()
	{
		return fStaticContext;
	}

	/** The namespace the name is qualified with ("ns::name"); null if none. */
	public INamespaceDefinition getNamespace()
	{
		return fNamespace;
	}
}
