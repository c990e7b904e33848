package com.adobe.flexide.css.core.code;

/**
 * This is the color config object related to CSS.
 *
 */
public class CSSColorConfig
{
}
