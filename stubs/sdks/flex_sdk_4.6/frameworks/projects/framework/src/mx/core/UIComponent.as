package mx.core
{
	import flash.display.Sprite;
	import mx.styles.IStyleClient;

	/**
	 * Color of text in the component.
	 */
	[Style(name="color", type="uint", format="Color", inherit="yes")]

	/**
	 * Color of the component's background.
	 */
	[Style(name="backgroundColor", type="uint", format="Color", inherit="no")]

	/**
	 * Name of the font to use.
	 */
	[Style(name="fontFamily", type="String", inherit="yes")]

	/**
	 * Height of the text, in pixels.
	 */
	[Style(name="fontSize", type="Number", format="Length", inherit="yes")]

	/**
	 * Whether the text is bold.
	 */
	[Style(name="fontWeight", type="String", enumeration="normal,bold", inherit="yes")]

	/**
	 * Stand-in for the SDK's UIComponent: the base class of the visual components, with a few of its
	 * styles.
	 */
	public class UIComponent extends Sprite implements IStyleClient
	{
		/**
		 * Constructor.
		 */
		public function UIComponent()
		{
			super();
		}

		/**
		 * Gets a style property that has been set anywhere in this component's style lookup chain.
		 */
		public function getStyle(styleProp:String):*
		{
			return undefined;
		}

		/**
		 * Sets a style property on this component instance.
		 */
		public function setStyle(styleProp:String, newValue:*):void
		{
		}
	}
}
