package flash.display
{
	import flash.events.EventDispatcher;

	/**
	 * Dispatched when a display object is added to the display list.
	 */
	[Event(name="added", type="flash.events.Event")]

	/**
	 * Dispatched when a display object is about to be removed from the display list.
	 */
	[Event(name="removed", type="flash.events.Event")]

	/**
	 * The DisplayObject class is the base class for all objects that can be placed on the display
	 * list.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public class DisplayObject extends EventDispatcher
	{
		/**
		 * Indicates the x coordinate of the DisplayObject instance relative to the local coordinates of
		 * the parent DisplayObjectContainer.
		 */
		public var x:Number;

		/**
		 * Indicates the y coordinate of the DisplayObject instance relative to the local coordinates of
		 * the parent DisplayObjectContainer.
		 */
		public var y:Number;

		/**
		 * Indicates the width of the display object, in pixels.
		 */
		public var width:Number;

		/**
		 * Indicates the height of the display object, in pixels.
		 */
		public var height:Number;

		/**
		 * Indicates the alpha transparency value of the object, from 0 to 1.
		 */
		public var alpha:Number;

		/**
		 * Whether or not the display object is visible.
		 */
		public var visible:Boolean;

		/**
		 * Indicates the instance name of the DisplayObject.
		 */
		public var name:String;

		/**
		 * The DisplayObjectContainer object that contains this display object.
		 */
		public function get parent():DisplayObjectContainer
		{
			return null;
		}
	}
}
