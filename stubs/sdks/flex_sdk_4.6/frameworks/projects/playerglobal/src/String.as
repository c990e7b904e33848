package
{
	/**
	 * The String class is a data type that represents a string of characters.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public final class String
	{
		/**
		 * Creates a String of the value's characters.
		 *
		 * @param val The value to convert to a String.
		 */
		public function String(val:String = "")
		{
		}

		/**
		 * The number of characters in the string.
		 */
		public function get length():int
		{
			return 0;
		}

		/**
		 * Returns the character at the index.
		 *
		 * @param index The index of the character, from 0.
		 * @return The character, or an empty string if the index is out of range.
		 */
		public function charAt(index:Number = 0):String
		{
			return null;
		}

		/**
		 * Returns the index of the first occurrence of the value, searching from startIndex.
		 *
		 * @param val The substring to search for.
		 * @param startIndex Where to start the search.
		 * @return The index of the first occurrence, or -1 if there is none.
		 */
		public function indexOf(val:String, startIndex:Number = 0):int
		{
			return -1;
		}

		/**
		 * Returns the characters from startIndex up to, but not including, endIndex.
		 *
		 * @param startIndex The index of the first character.
		 * @param endIndex The index after the last character.
		 * @return The substring.
		 */
		public function substring(startIndex:Number = 0, endIndex:Number = 0x7fffffff):String
		{
			return null;
		}

		/**
		 * Returns a copy of the string with all its characters in lower case.
		 *
		 * @return The string in lower case.
		 */
		public function toLowerCase():String
		{
			return null;
		}

		/**
		 * Returns a copy of the string with all its characters in upper case.
		 *
		 * @return The string in upper case.
		 */
		public function toUpperCase():String
		{
			return null;
		}

		/**
		 * Splits the string into an array of substrings at each occurrence of the delimiter.
		 *
		 * @param delimiter The text the string is split at.
		 * @param limit The most substrings returned.
		 * @return The substrings.
		 */
		public function split(delimiter:String, limit:Number = 0x7fffffff):Array
		{
			return null;
		}
	}
}
