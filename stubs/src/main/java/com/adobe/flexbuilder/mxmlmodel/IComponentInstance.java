package com.adobe.flexbuilder.mxmlmodel;

/**
 * Stand-in for the MXML model's component instance: only the members the plug-ins call. The MXML design
 * view, which hands instances in, is not in the tree.
 */
public interface IComponentInstance {

	/** The name of the instance's ActionScript class. */
	String getAsClass();

	/** Whether the instance's class is, or extends, the class of that qualified name. */
	boolean isInstanceOf(String qualifiedClassName);

	/** The attribute of that name of the instance's tag; null if the tag has none. */
	IMXMLTextRange getProperty(String name);

	/** The span of the instance's tag. */
	IMXMLTextRange getTag();
}
