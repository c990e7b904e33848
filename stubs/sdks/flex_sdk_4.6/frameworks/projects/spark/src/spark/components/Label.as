package spark.components
{
	import mx.core.UIComponent;

	/**
	 * Leading, the distance between the baselines of two lines of text.
	 */
	[Style(name="lineHeight", type="Object", inherit="yes")]

	/**
	 * Whether the text is underlined.
	 */
	[Style(name="textDecoration", type="String", enumeration="none,underline", inherit="yes")]

	/**
	 * Stand-in for the SDK's Spark Label: a block of text that cannot be edited.
	 */
	public class Label extends UIComponent
	{
		/**
		 * The text the label shows.
		 */
		public var text:String;

		/**
		 * The largest number of lines shown; 0 for no limit.
		 */
		public var maxDisplayedLines:int;
	}
}
