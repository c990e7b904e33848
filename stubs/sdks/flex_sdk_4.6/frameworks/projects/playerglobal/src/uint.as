package
{
	/**
	 * The uint class represents a 32-bit unsigned integer.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public final class uint
	{
		/**
		 * The largest value of the type.
		 */
		public static const MAX_VALUE:uint = 0;

		/**
		 * The smallest value of the type.
		 */
		public static const MIN_VALUE:uint = 0;

		/**
		 * Creates a uint of the value.
		 *
		 * @param num The value to convert.
		 */
		public function uint(num:Object = 0)
		{
		}

		/**
		 * Returns the string representation of the number in the radix.
		 *
		 * @param radix The base, from 2 to 36.
		 * @return The number as a string.
		 */
		public function toString(radix:* = 10):String
		{
			return null;
		}

		/**
		 * Returns the string representation of the number with that many digits after the point.
		 *
		 * @param fractionDigits The number of digits after the decimal point.
		 * @return The number as a string.
		 */
		public function toFixed(fractionDigits:uint = 0):String
		{
			return null;
		}
	}
}
