package com.adobe.flexide.editorcore.dvswfbuilder;

import com.adobe.flexbuilder.designmodel.IDesignItem;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.Path;

/**
 * Helpers for the references of embedded assets.
 */
public class AssetUtils
{
	/**
	 * The key of an embedded asset: its reference, with its extra arguments.
	 */
	public static class AssetKey
	{
		private final String fKey;

		public AssetKey(String key)
		{
			fKey = key;
		}

		public String getKey()
		{
			return fKey;
		}

		@Override
		public int hashCode()
		{
			return fKey == null ? 0 : fKey.hashCode();
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof AssetKey && (fKey == null ? ((AssetKey) o).fKey == null : fKey.equals(((AssetKey) o).fKey));
		}
	}

	/**
	 * Turns a path relative to the item's document into one relative to where the document's file name
	 * is relative to. A path that starts with '/' is already so, without the '/'.
	 */
	public static String docToAppRelative(IDesignItem item, String path)
	{
		if (path.startsWith("/")) //$NON-NLS-1$
		{
			return path.substring(1);
		}
		String document = item.getDesignModel().getTextProvider().getFileName();
		return new Path(document).removeLastSegments(1).append(path).toString();
	}

	/**
	 * @return ",name=value" for each argument, in name order, to append to a reference.
	 */
	public static String makeReferenceExtraArgs(Map<String, String> args)
	{
		StringBuilder extra = new StringBuilder();
		for (Map.Entry<String, String> arg : new TreeMap<String, String>(args).entrySet())
		{
			extra.append(',').append(arg.getKey()).append('=').append(arg.getValue());
		}
		return extra.toString();
	}
}
