package mx.states
{
	/**
	 * Stand-in for the SDK's State: a view state of a component, named by the includeIn and
	 * excludeFrom attributes of its children.
	 */
	[DefaultProperty("overrides")]
	public class State
	{
		/**
		 * The name of the view state.
		 */
		public var name:String;

		/**
		 * The state groups the view state belongs to.
		 */
		public var stateGroups:Array;

		/**
		 * The overrides of the view state.
		 */
		public var overrides:Array;
	}
}
