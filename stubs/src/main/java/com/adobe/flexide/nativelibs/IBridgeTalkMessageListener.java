package com.adobe.flexide.nativelibs;

/**
 * Stand-in for the BridgeTalk bridge's listener (see BridgeTalkInterface).
 */
public interface IBridgeTalkMessageListener {

	/** Receives a message that an application sent through BridgeTalk. */
	void handleBridgeTalkMessage(String sender, String message);
}
