package
{
	/**
	 * A Boolean object is a data type that can have one of two values, true or false.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public final class Boolean
	{
		/**
		 * Creates a Boolean of the value.
		 *
		 * @param expression The value to convert.
		 */
		public function Boolean(expression:Object = false)
		{
		}

		/**
		 * Returns "true" or "false".
		 *
		 * @return The string representation of the value.
		 */
		public function toString():String
		{
			return null;
		}
	}
}
