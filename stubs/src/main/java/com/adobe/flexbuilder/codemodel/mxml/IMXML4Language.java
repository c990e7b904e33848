package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.common.XMLName;

/**
 * Stand-in for the code model's MXML 2009 language: the core language and the tags MXML 2009 added.
 */
public interface IMXML4Language extends IMXMLCoreLanguage
{
	/** The Declarations tag. */
	XMLName resolveDeclarations();

	/** The Library tag. */
	XMLName resolveLibrary();

	/** The Definition tag (inside Library). */
	XMLName resolveDefinition();

	/** The Private tag. */
	XMLName resolvePrivate();

	/** The Vector tag. */
	XMLName resolveVector();
}
