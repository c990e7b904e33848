package com.adobe.flexbuilder.codemodel.search;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Stand-in for the code model's occurrence placed relative to the definitions of its file (see
 * ISearchIndex): its node (null for an occurrence in MXML markup or CSS, which has no ActionScript node),
 * the package it is written in and the definition around it.
 */
public interface IDefinitionRelativeLocation extends IOccurrence
{
	/** The node of the occurrence; null if it is not in ActionScript code. */
	IASNode getNode();

	/**
	 * The package of the file the occurrence is written in: the package block around it in a .as file,
	 * the file's folder package for an .mxml file; null for a CSS file or when unknown.
	 */
	String getPackage();

	/** The definition whose declaration holds the occurrence (function, class, package ...); null if none. */
	IDefinition getContainingDefinition();
}
