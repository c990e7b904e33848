package spark.components
{
	import spark.components.supportClasses.SkinnableComponent;
	import spark.layouts.supportClasses.LayoutBase;

	/**
	 * Stand-in for the SDK's SkinnableContainer: a skinnable component that holds visual elements.
	 */
	[DefaultProperty("mxmlContent")]
	public class SkinnableContainer extends SkinnableComponent
	{
		/**
		 * The visual elements of the container.
		 */
		public var mxmlContent:Array;

		/**
		 * The layout object of the container.
		 */
		public var layout:LayoutBase;
	}
}
