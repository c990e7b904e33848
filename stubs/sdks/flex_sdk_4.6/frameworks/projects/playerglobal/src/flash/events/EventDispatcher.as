package flash.events
{
	/**
	 * The EventDispatcher class is the base class for all classes that dispatch events.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 * @see flash.events.Event
	 */
	public class EventDispatcher implements IEventDispatcher
	{
		/**
		 * Aggregates an instance of the EventDispatcher class.
		 *
		 * @param target The target object for events dispatched to the EventDispatcher object.
		 */
		public function EventDispatcher(target:IEventDispatcher = null)
		{
		}

		/**
		 * Registers an event listener object with an EventDispatcher object so that the listener
		 * receives notification of an event.
		 *
		 * @param type The type of event.
		 * @param listener The listener function that processes the event.
		 * @param useCapture Whether the listener works in the capture phase.
		 * @param priority The priority level of the event listener.
		 * @param useWeakReference Whether the reference to the listener is strong or weak.
		 */
		public function addEventListener(type:String, listener:Function, useCapture:Boolean = false, priority:int = 0, useWeakReference:Boolean = false):void
		{
		}

		/**
		 * Removes a listener from the EventDispatcher object.
		 *
		 * @param type The type of event.
		 * @param listener The listener object to remove.
		 * @param useCapture Whether the listener was registered for the capture phase.
		 */
		public function removeEventListener(type:String, listener:Function, useCapture:Boolean = false):void
		{
		}

		/**
		 * Dispatches an event into the event flow.
		 *
		 * @param event The event object dispatched into the event flow.
		 * @return true unless preventDefault() was called on the event.
		 */
		public function dispatchEvent(event:Event):Boolean
		{
			return true;
		}

		/**
		 * Checks whether the EventDispatcher object has any listeners registered for a specific type of
		 * event.
		 *
		 * @param type The type of event.
		 * @return true if a listener of the type is registered; false otherwise.
		 */
		public function hasEventListener(type:String):Boolean
		{
			return false;
		}
	}
}
