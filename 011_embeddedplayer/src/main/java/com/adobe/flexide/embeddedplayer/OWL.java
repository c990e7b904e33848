package com.adobe.flexide.embeddedplayer;

import java.util.HashMap;

import org.eclipse.core.runtime.Platform;

public class OWL
{
	///////////////////////////////////////////////////////////////////////////////////////////
	public class OWLError
	{
		public static final int kOWLErrorNone = 0;
		public static final int kOWLErrorUnknownError = 1;
		public static final int kOWLErrorRequireFailure = 3;		// API Contract Violation: bad input by caller
		public static final int kOWLErrorEnsureFailure = 4;		// API Contract Violation: bad output by callee
		public static final int kOWLErrorInvariantFailure = 5;	// API Contract Violation: data in bad state
		public static final int kOWLErrorNotImplemented = 6;

		public static final int kOWLErrorUnsupportedConfiguration = 10;
		public static final int kOWLErrorUnitTestFailure = 20;
		public static final int kOWLErrorLeakedObjects = 21;
		public static final int kOWLErrorGraphic = 30;
		public static final int kOWLErrorFontNotFound = 31;
		public static final int kOWLErrorFlashPlayer = 32;
		public static final int kOWLErrorLayoutSuspended = 40;
		public static final int kOWLErrorFocusCouldNotBeSet = 50;

		public static final int kOWLErrorOutOfMemory = 100;
		public static final int kOWLErrorStdException = 101;

		public static final int kOWLErrorUnknownWindowClass = 1000;
		public static final int kOWLErrorWin32Error = 1001;

		public static final int kOWLErrorOSXError = 2000;
		public static final int kOWLErrorOSXCocoaError = 2001;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	public class Options
	{
		/**
		 * Each flag is a separate bit and can be combined with OR, for example AirEnabled |
		 * EnableDebugging = 0x00000101.
		 */
		public static final int AirEnabled = 0x00000001;
		public static final int Transparent = 0x00000010;
		public static final int EnableDebugging = 0x00000100;
		public static final int EnableTrace = 0x00001000;
		public static final int IsFlashCatalyst = 0x00010000;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	/**
	* These functions must be called early in the lifecycle of the embedding app.
	* "initialize" must be called before "createInstance", and "terminate" must be 
	* called after all instances have been destroyed.
	*/

	static void initialize()
	{
		try
		{
			// Windows loads adbeape before the JNI library. Other systems load one library named
			// for the windowing system, for example EmbeddedPlayerJNILib_gtk.
			if (Platform.getOS().equals("win32")){
				System.loadLibrary("adbeape");
				System.loadLibrary("EmbeddedPlayerJNILib");
			}else{
				System.loadLibrary("EmbeddedPlayerJNILib_" + Platform.getWS());
			}
		}
		catch (Throwable ex)
		{
			System.err.println("Unable to find EmbeddedPlayerJNILib");
			ex.printStackTrace();
			return;
		}

		// A failed native Initialize is only logged, and initialize still returns normally, so
		// callers get no failure signal.
		int errorCode = PlayerNatives.Initialize(0, PlayerNativeCallbacks.class);

		if (errorCode != OWLError.kOWLErrorNone)
		{
			System.err.println("Unable to initialize APE. Error = " + errorCode);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	static void terminate()
	{
		PlayerNatives.Terminate();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	static IPlayerHost getPlayerHost(long inInstanceID)
	{
		// Returns null for an ID that was never registered or has already been removed.
		IPlayerHost playerHost =  ourInstanceToHostMap.get( inInstanceID );
		return playerHost;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	static long createInstance(long inParentWindow, int inOptions, final long[] outStageViewID )
	{
		long outWidgetPlayer[] = new long[1];

		// Single-element arrays act as out parameters that the native call fills. outStageViewID
		// must have at least one element.
		int errorCode = PlayerNatives.CreateFlashPlayerWidget(inParentWindow, inOptions, outStageViewID, outWidgetPlayer);
		
		// On failure both results are forced to 0, so a return of 0 means no player was created.
		if (errorCode != OWLError.kOWLErrorNone)
		{
			System.err.println("Failed to create player instance: error = " + errorCode);
			outWidgetPlayer[0] = 0;
			outStageViewID[0] = 0;
		}
		
		return outWidgetPlayer[0];
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This function is called from the native library when we create stageViews,
	 * in order to keep track of the association between native instances and
	 * Java instances.  Do not call this directly.
	 */
	public static void registerInstance(long inInstanceID, IPlayerHost inHost)
	{
		// ID 0 is never registered, because 0 is the value that marks a failed creation.
		if (inInstanceID != 0)
		{
			ourInstanceToHostMap.put(inInstanceID, inHost);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	static void removeInstance(long inInstanceID)
	{
		ourInstanceToHostMap.remove( inInstanceID );
	}


	/**
	 * Entries stay in the map until removeInstance is called, so each host stays reachable until
	 * then.
	 */
	private static HashMap<Long,IPlayerHost> ourInstanceToHostMap = new HashMap<Long,IPlayerHost>();

}
