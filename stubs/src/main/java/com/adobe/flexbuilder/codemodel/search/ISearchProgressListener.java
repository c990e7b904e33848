package com.adobe.flexbuilder.codemodel.search;

/**
 * Stand-in for the code model's listener to a search's progress. A collector handed to
 * ISearchIndex.getOccurrences that is one hears of the search's start, of each file searched and of
 * its end, and may cancel it.
 */
public interface ISearchProgressListener
{
	void searchAboutToBegin();

	void indexLoading(String indexName);

	void loading(String filePath);

	void phaseStart(int phase);

	void phaseEnd(int phase);

	void progress(int percentage);

	void searchStarted(int numFiles);

	void fileIndexed(int fileNumber);

	void fileSearched(int fileNumber);

	void searchFinished();

	/** Whether the search is to stop. */
	boolean isCancelled();
}
