package com.adobe.flexbuilder.designmodel.cssmodel;

/**
 * Stand-in for the design model's CSS root: the item of the whole style sheet, whose children are its
 * rule sets (IStyleRule) in text order.
 */
public interface ICSSRoot extends ICSSItem
{
}
