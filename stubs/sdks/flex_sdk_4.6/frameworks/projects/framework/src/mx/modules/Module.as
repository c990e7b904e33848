package mx.modules
{
	import mx.core.UIComponent;

	/**
	 * Stand-in for the SDK's MX Module: the base class of MXML modules that an application loads
	 * at run time.
	 */
	public class Module extends UIComponent
	{
		/**
		 * The layout of the module's children: absolute, horizontal or vertical.
		 */
		public var layout:String;
	}
}
