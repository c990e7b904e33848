package spark.layouts.supportClasses
{
	import flash.events.EventDispatcher;

	/**
	 * Stand-in for the SDK's LayoutBase: the base class of the Spark layouts, which size and place
	 * the elements of a group.
	 */
	public class LayoutBase extends EventDispatcher
	{
	}
}
