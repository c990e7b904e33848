package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

/**
 * A document that can tell what ActionScript lies at an offset.
 */
public interface IASDataProvider
{
	/**
	 * @return the information at the offset; null if there is none
	 */
	ASOffsetInformation getOffsetInformation(int offset);

	/**
	 * @param actualOffset the offset asked about, such as the caret's
	 * @param adjustedOffset the offset the node is looked up at, such as the start of the word
	 *        being completed
	 * @return the information; null if there is none
	 */
	ASOffsetInformation getOffsetInformation(int actualOffset, int adjustedOffset);
}
