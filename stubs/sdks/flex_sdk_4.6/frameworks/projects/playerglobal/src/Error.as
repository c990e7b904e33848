package
{
	/**
	 * The Error class contains information about an error that occurred in a script.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public dynamic class Error
	{
		/**
		 * The message of the error.
		 */
		public var message:String;

		/**
		 * The name of the error.
		 */
		public var name:String;

		/**
		 * Creates an Error with the message.
		 *
		 * @param message The message of the error.
		 * @param id A number for the error.
		 */
		public function Error(message:String = "", id:int = 0)
		{
		}
	}
}
