package com.adobe.flexide.css.core;

/**
 * The different parsing 'hint' types that the CSS lexer may return
 * after a read has been performed. Used with the CSSLexer 
 * (see 'com.adobe.flexbuilder.codemodel.internal.css.CSSLexer')
 * 
 */
public enum CSSHintType
{
	/**
	 * Declaration order fixes ordinal() and compareTo for these constants.
	 */
	COMPONENT,
	PROPERTY,
	VALUE,
	TEMPLATES
}
