package mx.styles
{
	/**
	 * Stand-in for the SDK's IStyleClient: an object whose look is set by styles (CSS rules and
	 * [Style] metadata).
	 */
	public interface IStyleClient
	{
		/**
		 * Gets a style property that has been set anywhere in this component's style lookup chain.
		 */
		function getStyle(styleProp:String):*;

		/**
		 * Sets a style property on this component instance.
		 */
		function setStyle(styleProp:String, newValue:*):void;
	}
}
