/*
 * Shared string constants for locating help content: the plug-in toc path and the
 * language-reference page paths that ActionScriptHelpManager matches against topic hrefs, anchor
 * names appended to page links, base addresses of the online reference, and pieces used to build
 * identifiers. Keeping them in one interface lets the manager and resource classes refer to the
 * same values.
 */
package com.adobe.flexide.as.core.help;

public interface IFlexHelpConstants {

	/**
	 * Paths here are compared with lower-cased topic hrefs, so they must stay in lower case to
	 * match.
	 */
	public static final String HELP_TOC_HREF = "/com.adobe.flexbuilder.help/toc.xml"; //$NON-NLS-1$
	
	public static final String HELP_API_TOPIC = "Flex ActionScript and MXML Language Reference"; //$NON-NLS-1$
	public static final String HELP_API_SUMMARY = "/com.adobe.flexbuilder.help/langref/class-summary.html"; //$NON-NLS-1$
	public static final String HELP_API_OVERVIEW = "/com.adobe.flexbuilder.help/langref/index.html"; //$NON-NLS-1$
	public static final String HELP_API_CONTEXT = "flexAPIContextId"; //$NON-NLS-1$
	
	public static final String HELP_PACKAGE_SUMMARY = "/com.adobe.flexbuilder.help/langref/package-summary.html"; //$NON-NLS-1$
	public static final String HELP_MXML_ONLY_SUMMARY = "/com.adobe.flexbuilder.help/langref/mxml-tag-detail.html"; //$NON-NLS-1$
	public static final String HELP_APPENDICES = "/com.adobe.flexbuilder.help/langref/appendixes.html"; //$NON-NLS-1$
	
	/**
	 * Anchor names that getURLForDefinition appends after a # for styles, events and effects.
	 */
	public static final String HELP_STYLE_ANCHOR = "styleSummary"; //$NON-NLS-1$
	public static final String HELP_EVENT_ANCHOR = "eventSummary"; //$NON-NLS-1$
	public static final String HELP_EFFECT_ANCHOR = "effectSummary"; //$NON-NLS-1$
	
	public static final String HELP_PLUGIN_PATH = "/com.adobe.flexbuilder.help"; //$NON-NLS-1$

	/**
	 * Base addresses of the online language reference; the later ones differ only by a locale
	 * suffix.
	 */
	public static final String FLEX_3_HELP = "http://livedocs.adobe.com/flex/3/langref/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_EN = "http://www.adobe.com/go/fb4lr/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_JP = "http://www.adobe.com/go/fb4lr_jp/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_FR = "http://www.adobe.com/go/fb4lr_fr/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_DE = "http://www.adobe.com/go/fb4lr_de/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_ZH_CN = "http://www.adobe.com/go/fb4lr_zh_cn/"; //$NON-NLS-1$
	public static final String FLEX_4_HELP_RU = "http://www.adobe.com/go/fb4lr_ru/"; //$NON-NLS-1$
	
	/**
	 * GLOBAL_QUALIFIER carries a {0} placeholder to be filled with a value; the rest are fixed
	 * prefixes, a separator and the get and set accessor keywords.
	 */
	public static final String GLOBAL_QUALIFIER			 = "globalClassifier_{0}"; //$NON-NLS-1$
	public static final String GLOBAL_OPERATION_PREFIX   = "globalOperation"; //$NON-NLS-1$
	public static final String GLOBAL_VALUE_PREFIX   = "globalValue"; //$NON-NLS-1$
	public static final String PAGEID_SEPARATOR          = "_"; //$NON-NLS-1$
	public static final String GETTER_TYPE               = "get"; //$NON-NLS-1$
	public static final String SETTER_TYPE               = "set"; //$NON-NLS-1$
}
