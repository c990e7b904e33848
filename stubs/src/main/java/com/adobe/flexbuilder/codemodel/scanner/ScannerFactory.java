package com.adobe.flexbuilder.codemodel.scanner;

import com.adobe.flash.compiler.parsing.ASTokenizer;
import com.adobe.flash.compiler.parsing.IASTokenizer;

/**
 * Stand-in for the code model's scanner factory: hands out the ActionScript tokenizers and the CSS scanner.
 */
public class ScannerFactory
{
	/** A new tokenizer of ActionScript text, which leaves out comments unless told otherwise. */
	public static IASTokenizer getScanner()
	{
		return new ASTokenizer();
	}

	/**
	 * A new tokenizer for text that may be incomplete. The stand-in's tokenizer never fails on incomplete
	 * text, so this is the same as getScanner.
	 *
	 * @param collectComments whether comments are returned as tokens
	 * @param sourcePath the path of the file the text comes from
	 */
	public static IASTokenizer getRepairingScanner(boolean collectComments, String sourcePath)
	{
		IASTokenizer tokenizer = new ASTokenizer();
		tokenizer.setCollectComments(collectComments);
		return tokenizer;
	}

	/** A new scanner of CSS text. */
	public static CSSScanner getCSSScanner()
	{
		return new CSSScanner();
	}

	/** The scanner that counts braces. */
	public static BalancingScanner getBalancingScanner()
	{
		return new BalancingScanner();
	}
}
