package flash.display
{
	/**
	 * The DisplayObjectContainer class is the base class for all objects that can serve as display
	 * object containers on the display list.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public class DisplayObjectContainer extends InteractiveObject
	{
		/**
		 * Returns the number of children of this object.
		 */
		public function get numChildren():int
		{
			return 0;
		}

		/**
		 * Adds a child DisplayObject instance to this DisplayObjectContainer instance.
		 *
		 * @param child The DisplayObject instance to add as a child of this instance.
		 * @return The DisplayObject instance that you pass in the child parameter.
		 */
		public function addChild(child:DisplayObject):DisplayObject
		{
			return child;
		}

		/**
		 * Removes the specified child DisplayObject instance from the child list of the
		 * DisplayObjectContainer instance.
		 *
		 * @param child The DisplayObject instance to remove.
		 * @return The DisplayObject instance that you pass in the child parameter.
		 */
		public function removeChild(child:DisplayObject):DisplayObject
		{
			return child;
		}

		/**
		 * Returns the child display object instance that exists at the specified index.
		 *
		 * @param index The index position of the child object.
		 * @return The child display object at the specified index position.
		 */
		public function getChildAt(index:int):DisplayObject
		{
			return null;
		}
	}
}
