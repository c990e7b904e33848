/*
 * Holds the command id string for the CSS toggle-comment action.
 */
package com.adobe.flexide.css.core.ui;

public class ICSSDefinitionIds
{
	public static final String TOGGLE_COMMENT = "com.adobe.flexide.css.core.toggle.comment"; //$NON-NLS-1$
}
