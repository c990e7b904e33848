/*
 * Registers auto-inserters for content types and finds one by content type and typed character,
 * using the inherited add and get.
 */
package com.adobe.flexide.editorcore.inserters;

import com.adobe.flexide.editorcore.processor.AbstractContextBasedProcessor;

public class AutoInsertProcessor extends AbstractContextBasedProcessor implements IAutoInsertProcessor
{
	public void addAutoInserter(IAutoInserter inserter, String[] contentTypes) {
		add(inserter, contentTypes);
	}

	public IAutoInserter getAutoInserter(String ROI, char c) {
		return (IAutoInserter)get(ROI, c);
	}
}
