package com.adobe.flash.compiler.tree.as;

/**
 * Stand-in for the ActionScript compiler's language identifier node: this, super, void or *.
 */
public interface ILanguageIdentifierNode extends IIdentifierNode
{
}
