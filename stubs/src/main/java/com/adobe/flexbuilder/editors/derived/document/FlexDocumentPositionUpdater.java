package com.adobe.flexbuilder.editors.derived.document;

import org.eclipse.jface.text.DefaultPositionUpdater;

/**
 * Stand-in for the editors' position updater of the Flex documents: on each document change it moves
 * and resizes the positions of its category (the partitions) to follow the text, as
 * DefaultPositionUpdater does: text inserted before a position moves it, text inserted in it or removed
 * from it changes its length, and a position whose text is removed altogether is removed from the
 * document.
 */
public class FlexDocumentPositionUpdater extends DefaultPositionUpdater
{
	public FlexDocumentPositionUpdater(String category)
	{
		super(category);
	}
}
