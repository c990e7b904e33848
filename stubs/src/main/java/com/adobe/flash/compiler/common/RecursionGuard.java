package com.adobe.flash.compiler.common;

/**
 * Stand-in for the ActionScript compiler's recursion guard: a token handed to a lookup that may follow
 * references (such as an ASDoc comment's @inheritDoc) so a cycle is followed once. The plug-ins only
 * create one and hand it on.
 */
public final class RecursionGuard
{
}
