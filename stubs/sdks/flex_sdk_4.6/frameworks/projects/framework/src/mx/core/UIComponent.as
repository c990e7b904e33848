package mx.core
{
	import flash.display.Sprite;
	import mx.styles.IStyleClient;

	/**
	 * Dispatched when the component has finished its construction, property processing, measuring,
	 * layout and drawing.
	 */
	[Event(name="creationComplete", type="mx.events.FlexEvent")]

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
	 * properties, events and styles.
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
		 * Whether the component can accept user interaction.
		 */
		public var enabled:Boolean;

		/**
		 * The text of the component's tool tip.
		 */
		public var toolTip:String;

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
