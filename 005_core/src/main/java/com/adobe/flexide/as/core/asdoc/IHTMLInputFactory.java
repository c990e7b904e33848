package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Builds the HTML inputs an ASDoc browser shows.
 */
public interface IHTMLInputFactory
{
	/**
	 * @return the input for a definition's comment, as when a link in a page is followed
	 */
	IHTMLInput build(IDefinitionComment comment);

	/**
	 * @return the input for the definition at the offset of the document, or null if there is none
	 */
	IHTMLInput build(IFlexDocument document, int offset);

	/**
	 * Sets whether the built inputs carry the comment's text, or only the title.
	 */
	void setBuildFullHTML(boolean buildFull);
}
