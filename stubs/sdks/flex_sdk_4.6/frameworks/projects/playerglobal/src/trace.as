package
{
	/**
	 * Displays the expressions in the debugger's console.
	 *
	 * @param args The expressions to show, separated by spaces.
	 */
	public function trace(... args):void
	{
	}
}
