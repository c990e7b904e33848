package com.adobe.flexide.as.core.asdoc;

/**
 * Something shown as an HTML page in an ASDoc browser.
 */
public interface IHTMLInput
{
	/**
	 * @param resize whether the page is shown in a control the user can resize
	 * @return the whole HTML page
	 */
	String getHTML(boolean resize);

	/**
	 * @return true if the page has a body to show
	 */
	boolean hasContent();

	/**
	 * @return the width in pixels taken by the image at the start of the page, or -1 if none
	 */
	int getLeadingImageWidth();
}
