package com.adobe.flash.compiler.parsing;

/**
 * Stand-in for the ActionScript compiler's MXML token, as the "mxml" partition scanner returns them (see
 * MXMLToken for the types).
 */
public interface IMXMLToken extends ICMToken
{
}
