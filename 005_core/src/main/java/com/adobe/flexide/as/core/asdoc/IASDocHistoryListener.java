package com.adobe.flexide.as.core.asdoc;

/**
 * Told when an ASDoc history changes.
 */
public interface IASDocHistoryListener
{
	/**
	 * An entry was added, or the history was cleared (then newItem is null).
	 */
	void historyChanged(IHTMLInput newItem, ASDocHistory history);

	/**
	 * The history moved back or forward.
	 */
	void historyTraversed(ASDocHistory history);
}
