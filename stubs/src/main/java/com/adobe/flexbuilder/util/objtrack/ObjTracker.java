package com.adobe.flexbuilder.util.objtrack;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the IDE's object tracker, which watches objects for leaks.
 * Keeps weak references to the objects handed in, so tracking never keeps one alive.
 */
public class ObjTracker
{
	private static final Map<Object, Boolean> s_tracked = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

	/** Starts tracking obj. */
	public static void track(Object obj)
	{
		s_tracked.put(obj, Boolean.TRUE);
	}
}
