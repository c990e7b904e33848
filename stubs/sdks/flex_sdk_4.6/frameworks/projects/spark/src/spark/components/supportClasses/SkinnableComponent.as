package spark.components.supportClasses
{
	import mx.core.UIComponent;

	/**
	 * Stand-in for the SDK's SkinnableComponent: the base class of the Spark components whose look
	 * comes from a skin class.
	 */
	public class SkinnableComponent extends UIComponent
	{
		/**
		 * The instance of the skin class of the component.
		 */
		public var skin:UIComponent;
	}
}
