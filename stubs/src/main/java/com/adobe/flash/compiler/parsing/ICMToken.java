package com.adobe.flash.compiler.parsing;

/**
 * Stand-in for the ActionScript compiler's token, as the scanners return them (see IPartitionScanner and
 * IASTokenizer). The tokens are antlr tokens (ASToken), so a caller may change their type.
 */
public interface ICMToken
{
	/**
	 * The token type. For comments, strings and regular expressions these are the numbers the partitioners
	 * map to content types: 5 line comment, 8 block comment, 18 string, 28 ASDoc comment, 123 regular
	 * expression (see ASToken).
	 */
	int getType();

	/** The offset of the token's first character in the scanned text. */
	int getStart();

	/** The offset one past the token's last character in the scanned text. */
	int getEnd();

	/** The token's text as written. */
	String getText();
}
