package
{
	/**
	 * A Class object is created for each class definition in a program.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public dynamic class Class
	{
	}
}
