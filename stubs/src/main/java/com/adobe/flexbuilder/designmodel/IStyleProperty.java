package com.adobe.flexbuilder.designmodel;

import java.util.List;

/**
 * Stand-in for the design model's style property: a property of a style rule (name: value), as a
 * design item whose parent is the rule; its getName() is the property's name, such as fontFamily.
 * Only the members the plug-ins call.
 */
public interface IStyleProperty extends IDesignItem
{
	/** The property's value, a String for a plain value. */
	Object getValue();

	/** Whether the value is a function call, such as url("a.ttf") or Embed(source="a.png"). */
	boolean isFunctionCall();

	/** The name of the function the value calls, such as url. */
	String getFunctionName();

	/** The parameters of the function the value calls, as written. */
	List<String> getFunctionParameters();
}
