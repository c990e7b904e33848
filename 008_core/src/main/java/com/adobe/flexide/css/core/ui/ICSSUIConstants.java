package com.adobe.flexide.css.core.ui;

/**
 * Various constants used in the CSS editor UI 
 *
 */

public interface ICSSUIConstants
{
	public static final String ID_PREF_PAGE = "com.adobe.flexide.css.core.main.preferences";
	/**
	 * The leading '#' follows the Eclipse ruler context menu id style.
	 */
	public static final String CSS_EDITOR_RULER_CONTEXT_MENU_ID = "#com.adobe.flexide.css.core.RulerContext";
}
