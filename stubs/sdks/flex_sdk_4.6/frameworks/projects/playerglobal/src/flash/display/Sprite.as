package flash.display
{
	/**
	 * The Sprite class is a basic display list building block: a display list node that can display
	 * graphics and can also contain children.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public class Sprite extends DisplayObjectContainer
	{
		/**
		 * Creates a new Sprite instance.
		 */
		public function Sprite()
		{
			super();
		}

		/**
		 * Specifies the button mode of this sprite.
		 */
		public var buttonMode:Boolean;

		/**
		 * Lets the user drag the specified sprite.
		 *
		 * @param lockCenter Whether the draggable sprite is locked to the center of the pointer position.
		 */
		public function startDrag(lockCenter:Boolean = false):void
		{
		}

		/**
		 * Ends the startDrag() method.
		 */
		public function stopDrag():void
		{
		}
	}
}
