package com.adobe.flexbuilder.project.themes;

/**
 * Stand-in for the project model's theme fetcher: the built-in themes of an SDK (IFlexSDK.getThemeFetcher).
 */
public interface IFlexThemeFetcher
{
	/** The Spark theme. */
	IFlexTheme getSparkTheme();

	/** The Halo theme. */
	IFlexTheme getHaloTheme();

	/** The Mobile theme. */
	IFlexTheme getMobileTheme();
}
