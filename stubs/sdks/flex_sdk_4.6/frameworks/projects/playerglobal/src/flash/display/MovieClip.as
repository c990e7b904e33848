package flash.display
{
	/**
	 * The MovieClip class inherits from the Sprite class and adds a timeline.
	 *
	 * @langversion 3.0
	 * @playerversion Flash 9
	 */
	public dynamic class MovieClip extends Sprite
	{
		/**
		 * Creates a new MovieClip instance.
		 */
		public function MovieClip()
		{
			super();
		}

		/**
		 * Specifies the number of the frame in which the playhead is located in the timeline.
		 */
		public function get currentFrame():int
		{
			return 0;
		}

		/**
		 * The total number of frames in the MovieClip instance.
		 */
		public function get totalFrames():int
		{
			return 0;
		}

		/**
		 * Moves the playhead in the timeline of the movie clip.
		 */
		public function play():void
		{
		}

		/**
		 * Stops the playhead in the movie clip.
		 */
		public function stop():void
		{
		}

		/**
		 * Starts playing the SWF file at the specified frame.
		 *
		 * @param frame A number representing the frame number, or a string representing the label.
		 * @param scene The name of the scene to play.
		 */
		public function gotoAndPlay(frame:Object, scene:String = null):void
		{
		}
	}
}
