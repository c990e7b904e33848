package com.adobe.flexbuilder.codemodel.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.filespecs.IFileSpecification;
import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the code model's occurrence of a definition found by a search (see ISearchIndex): the
 * name's node in its file's tree, and the definitions around it.
 */
public interface IDefinitionOccurrence extends IDefinitionRelativeLocation
{
	/**
	 * The node of the occurrence: the identifier (or definition's name) node; null for an occurrence in
	 * MXML markup (a tag, an attribute, a namespace) or CSS.
	 */
	@Override
	IASNode getNode();

	/** The file the occurrence is in. */
	IFileSpecification getFileSpecification();

	/** The definition whose node holds the occurrence (function, class, package ...); null if none. */
	@Override
	IDefinition getContainingDefinition();

	/** The definition that was searched for and that the occurrence names. */
	IDefinition getContainer();

	/** The definition the occurrence names (the one searched for). */
	default IDefinition getDefinition()
	{
		return getContainer();
	}

	/** Whether the occurrence is only a same-named member of an instance whose type does not resolve to the definition's. */
	boolean isInstance();

	/** Whether the occurrence names the getter or setter paired with the definition searched for. */
	boolean isAccessorMatch();
}
