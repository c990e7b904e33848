package com.adobe.flexide.editorcore;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Text compare viewer for the Flex source files. Subclasses give the document partitioner
 * (getDocumentPartitioner) and the coloring of each side (configureTextViewer).
 */
public class FlexCompareViewer extends TextMergeViewer
{
	public FlexCompareViewer(Composite parent, CompareConfiguration configuration)
	{
		super(parent, configuration);
	}

	public FlexCompareViewer(Composite parent, int style, CompareConfiguration configuration)
	{
		super(parent, style, configuration);
	}
}
