package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's style rule: a CSS rule (selector and properties) as a design item.
 */
public interface IStyleRule extends IDesignItem
{
}
