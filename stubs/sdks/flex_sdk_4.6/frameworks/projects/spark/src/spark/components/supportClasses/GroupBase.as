package spark.components.supportClasses
{
	import mx.core.UIComponent;
	import spark.layouts.supportClasses.LayoutBase;

	/**
	 * Stand-in for the SDK's GroupBase: the base class of the Spark containers that lay out their
	 * elements themselves.
	 */
	public class GroupBase extends UIComponent
	{
		/**
		 * The layout object of the container.
		 */
		public var layout:LayoutBase;
	}
}
