package flash.events
{
	/**
	 * The Event class is used as the base class for the creation of Event objects, which are passed
	 * as parameters to event listeners when an event occurs.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 * @see flash.events.EventDispatcher
	 */
	public class Event
	{
		/**
		 * The Event.ADDED_TO_STAGE constant defines the value of the type property of an addedToStage
		 * event object.
		 */
		public static const ADDED_TO_STAGE:String = "addedToStage";

		/**
		 * The Event.CHANGE constant defines the value of the type property of a change event object.
		 */
		public static const CHANGE:String = "change";

		/**
		 * The Event.COMPLETE constant defines the value of the type property of a complete event
		 * object.
		 */
		public static const COMPLETE:String = "complete";

		/**
		 * The Event.ENTER_FRAME constant defines the value of the type property of an enterFrame
		 * event object.
		 */
		public static const ENTER_FRAME:String = "enterFrame";

		/**
		 * Creates an Event object to pass as a parameter to event listeners.
		 *
		 * @param type The type of the event.
		 * @param bubbles Whether the event participates in the bubbling stage of the event flow.
		 * @param cancelable Whether the Event object can be canceled.
		 */
		public function Event(type:String, bubbles:Boolean = false, cancelable:Boolean = false)
		{
		}

		/**
		 * The type of event.
		 */
		public function get type():String
		{
			return null;
		}

		/**
		 * Whether the event is a bubbling event.
		 */
		public function get bubbles():Boolean
		{
			return false;
		}

		/**
		 * The event target.
		 */
		public function get target():Object
		{
			return null;
		}

		/**
		 * The object that is actively processing the Event object with an event listener.
		 */
		public function get currentTarget():Object
		{
			return null;
		}

		/**
		 * Cancels an event's default behavior if that behavior can be canceled.
		 */
		public function preventDefault():void
		{
		}

		/**
		 * Prevents processing of any event listeners in nodes subsequent to the current node in the
		 * event flow.
		 */
		public function stopPropagation():void
		{
		}

		/**
		 * Duplicates an instance of an Event subclass.
		 *
		 * @return A new Event object that is identical to the original.
		 */
		public function clone():Event
		{
			return null;
		}
	}
}
