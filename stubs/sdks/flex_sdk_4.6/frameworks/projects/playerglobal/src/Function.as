package
{
	/**
	 * A function is the basic unit of code that can be invoked in ActionScript.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public final class Function
	{
		/**
		 * Calls the function with the object as this and the arguments as an array.
		 *
		 * @param thisArg The object the function is applied to.
		 * @param argArray The arguments.
		 * @return The function's result.
		 */
		public function apply(thisArg:* = null, argArray:* = null):*
		{
			return null;
		}

		/**
		 * Calls the function with the object as this.
		 *
		 * @param thisArg The object the function is applied to.
		 * @param args The arguments.
		 * @return The function's result.
		 */
		public function call(thisArg:* = null, ... args):*
		{
			return null;
		}
	}
}
