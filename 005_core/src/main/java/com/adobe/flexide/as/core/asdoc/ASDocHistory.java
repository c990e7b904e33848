package com.adobe.flexide.as.core.asdoc;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages an ASDoc browser has shown, with the one shown now. Adding a page drops the pages
 * ahead of the current one, as a web browser does.
 */
public class ASDocHistory
{
	private List<IHTMLInput> fEntries = new ArrayList<IHTMLInput>();
	/**
	 * Index of the current entry; -1 when the history is empty.
	 */
	private int fCurrent = -1;
	private List<IASDocHistoryListener> fListeners = new ArrayList<IASDocHistoryListener>();

	public void addIASDocHistoryListener(IASDocHistoryListener listener)
	{
		if (!fListeners.contains(listener))
			fListeners.add(listener);
	}

	public void removeIASDocHistoryListener(IASDocHistoryListener listener)
	{
		fListeners.remove(listener);
	}

	/**
	 * Makes the input the current entry, after the one current so far.
	 */
	public void addEntry(IHTMLInput input)
	{
		while (fEntries.size() > fCurrent + 1)
			fEntries.remove(fEntries.size() - 1);
		fEntries.add(input);
		fCurrent = fEntries.size() - 1;
		fireHistoryChanged(input);
	}

	/**
	 * Empties the history.
	 */
	public void clear()
	{
		fEntries.clear();
		fCurrent = -1;
		fireHistoryChanged(null);
	}

	public boolean canNavigateBack()
	{
		return fCurrent > 0;
	}

	public boolean canNavigateForward()
	{
		return fCurrent >= 0 && fCurrent < fEntries.size() - 1;
	}

	/**
	 * @return the entry before the current one, which becomes current; null if there is none
	 */
	public IHTMLInput back()
	{
		if (!canNavigateBack())
			return null;
		fCurrent--;
		fireHistoryTraversed();
		return fEntries.get(fCurrent);
	}

	/**
	 * @return the entry after the current one, which becomes current; null if there is none
	 */
	public IHTMLInput forward()
	{
		if (!canNavigateForward())
			return null;
		fCurrent++;
		fireHistoryTraversed();
		return fEntries.get(fCurrent);
	}

	/**
	 * @return the current entry; null if the history is empty
	 */
	public IHTMLInput getCurrentInput()
	{
		return fCurrent >= 0 ? fEntries.get(fCurrent) : null;
	}

	private void fireHistoryChanged(IHTMLInput input)
	{
		// A copy, so a listener may remove itself while being told.
		for (IASDocHistoryListener listener : new ArrayList<IASDocHistoryListener>(fListeners))
			listener.historyChanged(input, this);
	}

	private void fireHistoryTraversed()
	{
		for (IASDocHistoryListener listener : new ArrayList<IASDocHistoryListener>(fListeners))
			listener.historyTraversed(this);
	}
}
