package flash.display
{
	/**
	 * Dispatched when a user presses and releases the main button of the user's pointing device over
	 * the same InteractiveObject.
	 */
	[Event(name="click", type="flash.events.MouseEvent")]

	/**
	 * Dispatched when a user presses the pointing device button over an InteractiveObject instance.
	 */
	[Event(name="mouseDown", type="flash.events.MouseEvent")]

	/**
	 * The InteractiveObject class is the abstract base class for all display objects with which the
	 * user can interact, using the mouse, keyboard, or other user input device.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public class InteractiveObject extends DisplayObject
	{
		/**
		 * Specifies whether the object receives mouse, or other user input, messages.
		 */
		public var mouseEnabled:Boolean;

		/**
		 * Specifies whether this object receives double-click events.
		 */
		public var doubleClickEnabled:Boolean;
	}
}
