package spark.components.supportClasses
{
	import spark.components.Group;

	/**
	 * Stand-in for the SDK's Skin: the base class of the skins of skinnable components.
	 */
	public class Skin extends Group
	{
	}
}
