package spark.components
{
	/**
	 * Stand-in for the SDK's View: a screen of a mobile application, shown by a view navigator.
	 */
	public class View extends SkinnableContainer
	{
		/**
		 * The title of the view, shown in the action bar.
		 */
		public var title:String;

		/**
		 * The data the view shows.
		 */
		public var data:Object;
	}
}
