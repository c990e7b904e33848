package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IStyleDefinition;

/**
 * Stand-in for the code model's style index of a project (IProject.getIndex("styleProperties")): the
 * styles the [Style] metadata of the project's and its SDK's classes declare. A style name may be
 * given as written in CSS, "font-size" standing for "fontSize".
 */
public interface IStyleAttributeIndex
{
	/** One definition per style name (the first class's that declares it), sorted by name. */
	IStyleDefinition[] getAllStyles();

	/**
	 * The values the style may take: those of its enumeration attribute, or true and false for a
	 * Boolean style; empty if the style is unknown or lists none.
	 */
	String[] getStyleValues(String styleName);

	/** The [Style] metadata of that style name; null if no class declares it. */
	IStyleDefinition getStyleMetaTag(String styleName);
}
