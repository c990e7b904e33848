package com.adobe.flexbuilder.project.themes;

/**
 * Stand-in for the project model's theme: a look of the components (Spark, Halo, Mobile, or one made on
 * one of these). A plain value.
 */
public interface IFlexTheme
{
	/** The theme's name. */
	String getName();

	/** The name of the built-in theme it is made on: Spark, Halo or Mobile. */
	String getBaseTheme();
}
