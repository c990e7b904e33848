package com.adobe.flexide.editorcore.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps items by the content types (partition types) they were added for, and finds the one that a
 * typed character triggers in a content type.
 */
public abstract class AbstractContextBasedProcessor
{
	private final Map<String, List<IContextBasedItem>> fItems = new HashMap<String, List<IContextBasedItem>>();

	protected void add(IContextBasedItem item, String[] contentTypes)
	{
		for (String contentType : contentTypes)
		{
			List<IContextBasedItem> items = fItems.get(contentType);
			if (items == null)
			{
				items = new ArrayList<IContextBasedItem>();
				fItems.put(contentType, items);
			}
			items.add(item);
		}
	}

	/**
	 * @return the first item added for the content type that the character triggers, or null.
	 */
	protected IContextBasedItem get(String contentType, char c)
	{
		List<IContextBasedItem> items = fItems.get(contentType);
		if (items != null)
		{
			for (IContextBasedItem item : items)
			{
				for (char trigger : item.getTriggerCharacters())
				{
					if (trigger == c)
					{
						return item;
					}
				}
			}
		}
		return null;
	}
}
