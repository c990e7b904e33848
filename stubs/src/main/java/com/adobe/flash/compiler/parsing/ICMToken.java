package com.adobe.flash.compiler.parsing;

/**
 * Stand-in for the ActionScript compiler's token, as the partition scanners return them (see
 * IPartitionScanner). The plug-ins only pass tokens on to the language plug-ins that read them.
 */
public interface ICMToken
{
}
