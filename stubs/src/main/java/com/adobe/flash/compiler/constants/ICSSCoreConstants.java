package com.adobe.flash.compiler.constants;

/**
 * Stand-in for the ActionScript compiler's CSS constants: the words of CSS media queries
 * (@media type and (feature: value)) the compiler understands, as content assist offers them.
 */
public interface ICSSCoreConstants
{
	/** The media types. */
	String[] mediaTypes = { "all", "screen" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** The media features. */
	String[] mediaFeatureNames = { "application-dpi", "os-platform" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** The values of the application-dpi feature. */
	String[] featuresDpis = { "160", "240", "320" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** The values of the os-platform feature. */
	String[] featurePlatforms = { "Android", "IOS", "Macintosh", "Linux", "QNX", "Windows" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
}
