package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flash.compiler.definitions.IDefinition;

/**
 * Stand-in for the code model's definition of an MXML language tag (Script, Style, Declarations...):
 * its base name is the tag's name.
 */
public interface IMXMLLanguageTagDefinition extends IDefinition
{
	/** The MXML version whose language the tag belongs to. */
	MXMLVersion getVersion();
}
