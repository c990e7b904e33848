package com.adobe.flexbuilder.designmodel;

/**
 * Stand-in for the design model's change event: what one change of a design model did, as a list of
 * item events (an item added, deleted, made valid or invalid...). Only the members the plug-ins call.
 */
public class DesignModelEvent
{
	/** What happened to an item. */
	public enum Type
	{
		ADD, DELETE, VALID, INVALID
	}

	/** What happened to one item of the model. */
	public static class ItemEvent
	{
		/** What happened. */
		public Type type;

		/** A finer kind of the change, as the model numbers it; 0 when there is none. */
		public int subtype;

		/** The item the change concerns. */
		public IDesignItem item;

		public ItemEvent(Type type, int subtype, IDesignItem item)
		{
			this.type = type;
			this.subtype = subtype;
			this.item = item;
		}
	}

	private final ItemEvent[] items;

	public DesignModelEvent(ItemEvent[] items)
	{
		this.items = items;
	}

	/** What happened to each item, in the order it happened. */
	public ItemEvent[] getItems()
	{
		return items;
	}
}
