package spark.components
{
	import spark.components.supportClasses.SkinnableComponent;

	/**
	 * Alignment of the label's text.
	 */
	[Style(name="textAlign", type="String", enumeration="left,center,right", inherit="yes")]

	/**
	 * Radius of the button's corners.
	 */
	[Style(name="cornerRadius", type="Number", format="Length", inherit="no", theme="spark")]

	/**
	 * The class of the button's skin.
	 */
	[Style(name="skinClass", type="Class")]

	/**
	 * Whether the button shows its emphasized look.
	 */
	[Style(name="emphasized", type="Boolean", theme="spark, mobile")]

	/**
	 * Stand-in for the SDK's Spark Button: a push button, with a few of its styles.
	 */
	public class Button extends SkinnableComponent
	{
		/**
		 * Constructor.
		 */
		public function Button()
		{
			super();
		}

		/**
		 * Text to appear on the Button control.
		 */
		public var label:String;
	}
}
