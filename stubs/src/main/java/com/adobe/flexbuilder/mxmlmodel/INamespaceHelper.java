package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flash.compiler.common.XMLName;

/**
 * Stand-in for the MXML model's namespace helper of a project (NamespaceUtils.createHelper).
 */
public interface INamespaceHelper
{
	/**
	 * The tag name of the class of that qualified name: in a framework namespace whose manifest lists
	 * it, else in its package's namespace ("a.b.*", or "*" for the top-level package). Null if the name
	 * is no class name.
	 */
	XMLName getTagForClass(String qualifiedName);
}
