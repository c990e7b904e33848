/*
 * Keeps the default text double-click word selection unchanged for CSS editors.
 */
package com.adobe.flexide.css.core.code;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;

public class CSSDoubleClickStrategy extends DefaultTextDoubleClickStrategy {

}
