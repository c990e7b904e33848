package spark.components
{
	/**
	 * Dispatched after the application has been initialized, processed by the layout manager and
	 * attached to the display list.
	 */
	[Event(name="applicationComplete", type="mx.events.FlexEvent")]

	/**
	 * Stand-in for the SDK's Spark Application: the root container of a Flex application.
	 */
	public class Application extends SkinnableContainer
	{
		/**
		 * The title that appears in the window of the application's HTML page.
		 */
		public var pageTitle:String;

		/**
		 * The frame rate of the application, in frames per second.
		 */
		public var frameRate:Number;
	}
}
