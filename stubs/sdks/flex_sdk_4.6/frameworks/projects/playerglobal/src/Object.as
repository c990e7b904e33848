package
{
	/**
	 * The Object class is at the root of the ActionScript class hierarchy.
	 * Every class extends Object, directly or through its base classes.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public dynamic class Object
	{
		/**
		 * Creates an Object.
		 */
		public function Object()
		{
		}

		/**
		 * Indicates whether an object has a property of that name.
		 *
		 * @param name The name of the property.
		 * @return true if the object has the property; false otherwise.
		 */
		public function hasOwnProperty(name:String):Boolean
		{
			return false;
		}

		/**
		 * Returns the string representation of the object.
		 *
		 * @return The string representation of the object.
		 */
		public function toString():String
		{
			return null;
		}

		/**
		 * Returns the primitive value of the object.
		 *
		 * @return The primitive value of the object.
		 */
		public function valueOf():Object
		{
			return this;
		}
	}
}
