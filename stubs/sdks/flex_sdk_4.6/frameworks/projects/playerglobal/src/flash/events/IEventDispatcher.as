package flash.events
{
	/**
	 * The IEventDispatcher interface defines methods for adding or removing event listeners, checking
	 * whether specific types of event listeners are registered, and dispatching events.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public interface IEventDispatcher
	{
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
		function addEventListener(type:String, listener:Function, useCapture:Boolean = false, priority:int = 0, useWeakReference:Boolean = false):void;

		/**
		 * Removes a listener from the EventDispatcher object.
		 *
		 * @param type The type of event.
		 * @param listener The listener object to remove.
		 * @param useCapture Whether the listener was registered for the capture phase.
		 */
		function removeEventListener(type:String, listener:Function, useCapture:Boolean = false):void;

		/**
		 * Dispatches an event into the event flow.
		 *
		 * @param event The event object dispatched into the event flow.
		 * @return true unless preventDefault() was called on the event.
		 */
		function dispatchEvent(event:Event):Boolean;

		/**
		 * Checks whether the EventDispatcher object has any listeners registered for a specific type of
		 * event.
		 *
		 * @param type The type of event.
		 * @return true if a listener of the type is registered; false otherwise.
		 */
		function hasEventListener(type:String):Boolean;
	}
}
