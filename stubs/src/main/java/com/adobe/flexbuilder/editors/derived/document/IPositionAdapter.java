package com.adobe.flexbuilder.editors.derived.document;

/**
 * Stand-in for the editors' position adapter: a document position (a partition) that can stand for a
 * position of another class.
 */
public interface IPositionAdapter
{
	/** The position of that class this one stands for; null if none. */
	Object getAdapter(Class<?> adapterClass);
}
