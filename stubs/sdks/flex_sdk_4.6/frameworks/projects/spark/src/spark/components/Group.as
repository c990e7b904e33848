package spark.components
{
	import spark.components.supportClasses.GroupBase;

	/**
	 * Stand-in for the SDK's Group: the container of visual elements, laid out by its layout.
	 */
	[DefaultProperty("mxmlContent")]
	public class Group extends GroupBase
	{
		/**
		 * The visual elements of the group.
		 */
		public var mxmlContent:Array;
	}
}
