package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IClassDefinition;

/**
 * Stand-in for the code model's index of the visible components of a project
 * (IProject.getIndex("visibleComponent")): the classes that extend flash.display.DisplayObject.
 */
public interface IVisibleComponentIndex
{
	/** The classes of the project that extend flash.display.DisplayObject. */
	IClassDefinition[] getComponentClasses();
}
