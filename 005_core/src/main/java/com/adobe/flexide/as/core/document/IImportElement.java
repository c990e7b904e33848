package com.adobe.flexide.as.core.document;

/**
 * One or more import statements to be generated into a document.
 */
public interface IImportElement extends IElement
{
	/**
	 * Sets a single name to import, such as "flash.events.Event" or "flash.events.".
	 */
	void setImportName(String name);

	/**
	 * Sets the names to import, one statement each.
	 */
	void setImportNames(String[] names);
}
