package mx.events
{
	import flash.events.Event;

	/**
	 * Stand-in for the SDK's FlexEvent: the events of a component's life cycle.
	 */
	public class FlexEvent extends Event
	{
		/**
		 * The FlexEvent.CREATION_COMPLETE constant defines the value of the type property of a
		 * creationComplete event object.
		 */
		public static const CREATION_COMPLETE:String = "creationComplete";

		/**
		 * The FlexEvent.APPLICATION_COMPLETE constant defines the value of the type property of an
		 * applicationComplete event object.
		 */
		public static const APPLICATION_COMPLETE:String = "applicationComplete";
	}
}
