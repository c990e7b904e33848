package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's parameter pair: one parameter of a function call in a style value,
 * such as source="a.png" in Embed(source="a.png"). The attribute is "" (or null) for a parameter
 * without a name.
 */
public class ParameterPair
{
	public String attribute;
	public String value;
}
