package flash.events
{
	/**
	 * A MouseEvent object is dispatched into the event flow whenever mouse events occur.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 * @see flash.events.Event
	 */
	public class MouseEvent extends Event
	{
		/**
		 * Defines the value of the type property of a click event object.
		 */
		public static const CLICK:String = "click";

		/**
		 * Defines the value of the type property of a doubleClick event object.
		 */
		public static const DOUBLE_CLICK:String = "doubleClick";

		/**
		 * Defines the value of the type property of a mouseDown event object.
		 */
		public static const MOUSE_DOWN:String = "mouseDown";

		/**
		 * Defines the value of the type property of a mouseMove event object.
		 */
		public static const MOUSE_MOVE:String = "mouseMove";

		/**
		 * Defines the value of the type property of a mouseUp event object.
		 */
		public static const MOUSE_UP:String = "mouseUp";

		/**
		 * Creates an Event object that contains information about mouse events.
		 *
		 * @param type The type of the event.
		 * @param bubbles Whether the event participates in the bubbling phase of the event flow.
		 * @param cancelable Whether the Event object can be canceled.
		 * @param localX The horizontal coordinate at which the event occurred relative to the sprite.
		 * @param localY The vertical coordinate at which the event occurred relative to the sprite.
		 */
		public function MouseEvent(type:String, bubbles:Boolean = true, cancelable:Boolean = false, localX:Number = 0, localY:Number = 0)
		{
			super(type, bubbles, cancelable);
		}

		/**
		 * The horizontal coordinate at which the event occurred relative to the containing sprite.
		 */
		public function get localX():Number
		{
			return 0;
		}

		/**
		 * The vertical coordinate at which the event occurred relative to the containing sprite.
		 */
		public function get localY():Number
		{
			return 0;
		}

		/**
		 * The horizontal coordinate at which the event occurred in global Stage coordinates.
		 */
		public function get stageX():Number
		{
			return 0;
		}

		/**
		 * The vertical coordinate at which the event occurred in global Stage coordinates.
		 */
		public function get stageY():Number
		{
			return 0;
		}

		/**
		 * Whether the Shift key is active.
		 */
		public function get shiftKey():Boolean
		{
			return false;
		}
	}
}
