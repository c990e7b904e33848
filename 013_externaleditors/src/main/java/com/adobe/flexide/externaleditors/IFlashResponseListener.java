package com.adobe.flexide.externaleditors;

/**
 * Flash response listener that gets notified when a Flash object (movie or
 * component) is closed (completed its editing).
 */
public interface IFlashResponseListener
{
	/**
	 * Any other result value is a BridgeTalk error code, passed through unchanged.
	 */
	public static final int resultSuccess = 0;
	
	/**
	 * Handles Flash response.
	 */
	void handleFlashResponse(int result, String flaFilePath, String className, String mxmlFilePath);
}
