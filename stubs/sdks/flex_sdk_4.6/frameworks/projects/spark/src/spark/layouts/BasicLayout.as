package spark.layouts
{
	import spark.layouts.supportClasses.LayoutBase;

	/**
	 * Stand-in for the SDK's BasicLayout: places each element where its own x, y and constraints
	 * say.
	 */
	public class BasicLayout extends LayoutBase
	{
	}
}
