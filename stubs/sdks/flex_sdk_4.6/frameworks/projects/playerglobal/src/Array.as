package
{
	/**
	 * The Array class lets you access and manipulate arrays: ordered lists of values of any type,
	 * indexed from 0.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public dynamic class Array
	{
		/**
		 * Creates an array of the given elements.
		 *
		 * @param values The elements.
		 */
		public function Array(... values)
		{
		}

		/**
		 * The number of elements in the array.
		 */
		public function get length():uint
		{
			return 0;
		}

		/**
		 * @private
		 */
		public function set length(value:uint):void
		{
		}

		/**
		 * Adds one or more elements to the end of the array.
		 *
		 * @param args The values to add.
		 * @return The new length of the array.
		 */
		public function push(... args):uint
		{
			return 0;
		}

		/**
		 * Removes the last element of the array.
		 *
		 * @return The element removed.
		 */
		public function pop():*
		{
			return null;
		}

		/**
		 * Converts the elements to strings and joins them with the separator.
		 *
		 * @param sep The text between the elements.
		 * @return The joined string.
		 */
		public function join(sep:* = ","):String
		{
			return null;
		}

		/**
		 * Returns the index of the first element equal to the value, searching from fromIndex.
		 *
		 * @param searchElement The value to look for.
		 * @param fromIndex Where to start.
		 * @return The index, or -1 if there is none.
		 */
		public function indexOf(searchElement:*, fromIndex:int = 0):int
		{
			return -1;
		}
	}
}
