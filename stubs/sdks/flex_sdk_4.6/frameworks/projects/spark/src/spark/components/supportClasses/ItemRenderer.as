package spark.components.supportClasses
{
	import spark.components.Group;

	/**
	 * Stand-in for the SDK's ItemRenderer: the base class of the renderers of the items of a list.
	 */
	public class ItemRenderer extends Group
	{
		/**
		 * The item the renderer shows.
		 */
		public var data:Object;

		/**
		 * The text of the item.
		 */
		public var label:String;

		/**
		 * Whether the item is selected.
		 */
		public var selected:Boolean;
	}
}
